/*
 * Picks the main menu's fifth entry, then checks that the MIDlet ends and that the screen manager
 * records its clean-up.
 */
package game;

import static org.junit.Assert.assertTrue;

import app.screen.ScreenManager;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        Phone.select(Phone.mainMenu(), 4);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != ScreenManager.midlet);
        assertTrue(ScreenManager.cleanedUp);
    }
}
