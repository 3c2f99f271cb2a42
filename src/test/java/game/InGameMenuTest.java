/*
 * Drives the in-game menu during play. Saving the level shows an alert and the game menu again,
 * the pause list resumes the zone, and options and help lead back to the game menu. Each test ends
 * with the game playing so the next one can start from play.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class InGameMenuTest implements GameConstants {

    @Test
    public void saveLevelStoresTheZoneStartAndBackOpensThePauseList() throws Exception {
        int score = ZoneScreen.score;
        // Holding key 6 until the score rises makes the live score differ from the one the zone
        // began with.
        Phone.hold(javax.microedition.lcdui.Canvas.KEY_NUM6, "a bonus", () -> ZoneScreen.score > score);
        MenuScreen menu = Phone.gameMenu();
        for (int i = 0; i < gameMenuItems.length; i++) {
            assertEquals(gameMenuItems[i], menu.getString(i));
        }
        Phone.select(menu, 0);
        Phone.waitFor("the alert", () -> Phone.showing("Alert"));
        assertEquals("Level saved", ((Alert) Phone.current()).getString());
        // The stored level must hold zone 1 with the saved score and lives fields.
        assertArrayEquals(new int[] {1, ZoneScreen.savedScore, ZoneScreen.savedLives}, Phone.savedLevel());
        // The saved score is the one from before the bonus, so saving stores the zone's starting
        // values, not the live score.
        assertEquals(score, ZoneScreen.savedScore);
        Phone.waitFor("the game menu again", () -> Phone.current() == menu);

        List pause = Phone.pauseList(menu);
        for (int i = 0; i < pauseMenuItems.length; i++) {
            assertEquals(pauseMenuItems[i], pause.getString(i));
        }
        Phone.select(pause, 0);
        // Pause entry 0 calls changeScreen(6, false), returning straight to the zone screen.
        Phone.waitFor("play again", () -> Phone.current() == GameCanvas.instance && GameCanvas.currentScreen == 6);
    }

    @Test
    public void optionsAndHelpReturnToTheGameMenu() {
        MenuScreen menu = Phone.gameMenu();
        Phone.select(menu, 1);
        Phone.waitFor("the options", () -> Phone.showing("Settings"));
        Phone.softKey("Back");
        Phone.waitFor("the game menu", () -> Phone.current() == menu);
        Phone.select(menu, 2);
        Phone.waitFor("the help topics", () -> Phone.showing("Help"));
        Phone.select((List) Phone.current(), 3);
        Phone.waitFor("the keys", () -> Phone.showing(helpMenuItems[3]));
        Phone.softKey("Back");
        Phone.waitFor("the help topics", () -> Phone.showing("Help"));
        // Back from the help list sets menuState to 1, since inGameMenu is true for the game menu.
        Phone.softKey("Back");
        Phone.waitFor("the game menu", () -> Phone.current() == menu);
        // Resuming through the pause list leaves the game playing for the tests that follow.
        Phone.select(Phone.pauseList(menu), 0);
        Phone.waitFor("play again", () -> Phone.current() == GameCanvas.instance);
    }
}
