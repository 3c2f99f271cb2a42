/*
 * Starting in zone 0 during play, walks right until the zone ends. It then checks that the 20
 * points gained become the saved score and that the lives are saved on entering zone 1.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ZoneClearedTest {

    @Test
    public void takingEveryBonusClearsTheZoneAndOpensTheNext() {
        int score = ZoneScreen.score;
        Phone.hold(Canvas.KEY_NUM6, "the cup's 5 points", () -> ZoneScreen.score == score + 5);
        Phone.hold(Canvas.KEY_NUM6, "the zone's end", () -> ZoneScreen.state == 11);
        assertEquals(score + 20, ZoneScreen.score);
        Phone.assertMessage("Congratulation!", "Zone 0 complet");
        int lives = ZoneScreen.lives;
        Phone.waitForPlay(1);
        assertEquals(score + 20, ZoneScreen.savedScore);
        assertEquals(lives, ZoneScreen.savedLives);
        assertEquals(score + 20, ZoneScreen.score);
        Phone.land();
    }
}
