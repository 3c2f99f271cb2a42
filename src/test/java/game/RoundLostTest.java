/*
 * Forces a time out in zone 1 by moving the deadline to now, and checks that the replay costs one
 * life and restores the saved score. It then clears the replayed zone. Last, it forces a second
 * time out on the last life to reach Game Over and the name entry.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RoundLostTest {

    @Test
    public void timeOutReplaysTheZoneFromItsStartAndNoLivesLeftEndsTheGame() {
        int lives = ZoneScreen.lives;
        Phone.hold(Canvas.KEY_NUM6, "a bonus", () -> ZoneScreen.score > ZoneScreen.savedScore);
        // A deadline of now leaves no time on the clock.
        ZoneScreen.deadline = System.currentTimeMillis();
        Phone.waitFor("the round's end", () -> ZoneScreen.state == 11);
        Phone.assertMessage("Time out", "Try Again!");
        Phone.waitForPlay(1);
        assertEquals(ZoneScreen.savedScore, ZoneScreen.score);
        assertEquals(lives - 1, ZoneScreen.lives);
        assertEquals(2, GameSprite.bonusCount);

        // The zone played again is cleared as any other.
        Phone.land();
        Phone.hold(Canvas.KEY_NUM6, "the zone's end", () -> ZoneScreen.state == 11);
        Phone.assertMessage("Congratulation!", "Zone 1 complet");
        Phone.waitForPlay(2);

        // With one life left, losing the round leaves none and ends the game.
        ZoneScreen.lives = 1;
        ZoneScreen.deadline = System.currentTimeMillis();
        Phone.waitFor("the round's end", () -> ZoneScreen.state == 11);
        Phone.assertMessage("Player RIP", "Game Over!");
        assertEquals(0, ZoneScreen.lives);
        Phone.waitFor("the name entry", () -> Phone.showing("New high score!\n"));
    }
}
