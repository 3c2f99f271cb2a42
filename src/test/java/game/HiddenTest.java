/*
 * Checks that covering the game canvas with another screen pauses play. Frame ticks stall, the
 * zone clock loses at most one second, and frames resume once the canvas is current again.
 */
package game;

import static org.junit.Assert.assertTrue;

import app.screen.ScreenManager;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class HiddenTest {

    @Test
    public void theClockStopsWhileAnotherScreenShowsAndFramesGoOnAfter() {
        Display display = Display.getDisplay(ScreenManager.midlet);
        long left = ZoneScreen.secondsLeft;
        display.setCurrent(new Form("Incoming call"));
        Phone.waitFor("the call", () -> Phone.showing("Incoming call"));
        int tick = GameSprite.tick;
        Phone.sleep(2500);
        // At most one tick may pass in the 2.5 s the form is shown.
        assertTrue(GameSprite.tick - tick <= 1);
        display.setCurrent(GameCanvas.instance);
        Phone.waitFor("frames again", () -> GameSprite.tick > tick + 5);
        assertTrue(ZoneScreen.secondsLeft >= left - 1);
    }
}
