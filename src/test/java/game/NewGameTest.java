/*
 * Checks that a fresh start offers only New Game, and that it opens zone 0 with no score, 16 lives
 * and a clock near three minutes.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void newGameStartsZoneZeroWithSixteenLivesAndThreeMinutes() {
        List start = Phone.startList();
        assertEquals(1, start.size());
        assertEquals("New Game", start.getString(0));
        Phone.select(start, 0);
        Phone.waitForPlay(0);
        assertEquals(0, ZoneScreen.score);
        assertEquals(16, ZoneScreen.lives);
        // A range, because a second or two may pass between play starting and this check.
        assertTrue(ZoneScreen.secondsLeft >= 178 && ZoneScreen.secondsLeft <= 180);
    }
}
