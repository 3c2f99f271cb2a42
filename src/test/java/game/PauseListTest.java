/*
 * Uses the pause list's three entries in turn on a zone already in play. Continue resumes the same
 * zone object with the hero and score untouched. The second entry replays the zone from the saved
 * score and lives. The third entry returns to the main menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseListTest {

    @Test
    public void continueRestartLevelAndGotoMainMenu() {
        Phone.land();
        // A bonus is taken first so that the score differs from the saved one, which makes the
        // restart's reset visible.
        Phone.hold(Canvas.KEY_NUM6, "a bonus", () -> ZoneScreen.score > ZoneScreen.savedScore);
        ZoneScreen zone = ZoneScreen.instance;
        int x = Phone.heroX();
        int score = ZoneScreen.score;

        Phone.select(Phone.pauseList(), 0);
        Phone.waitFor("play again", () -> Phone.current() == GameCanvas.instance && ZoneScreen.state == 10);
        assertSame(zone, ZoneScreen.instance);
        assertEquals(x, Phone.heroX());
        assertEquals(score, ZoneScreen.score);

        Phone.select(Phone.pauseList(), 1);
        Phone.waitForPlay(ZoneScreen.zone);
        assertEquals(ZoneScreen.savedScore, ZoneScreen.score);
        assertEquals(ZoneScreen.savedLives, ZoneScreen.lives);
        assertEquals(2, GameSprite.bonusCount);
        assertEquals(GameConstants.heroStarts[ZoneScreen.zone][0], Phone.heroX());

        Phone.select(Phone.pauseList(), 2);
        Phone.mainMenu();
    }
}
