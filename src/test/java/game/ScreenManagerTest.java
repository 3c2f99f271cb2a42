/*
 * Calls the screen manager's helpers directly from the main menu. These are showing and reading
 * the current screen, a goBack with nothing pushed, the full-screen and platform-URL requests, the
 * error alert, the data stream with its skip, and the Base64 tables. The finally block resets the
 * manager and shows the main menu again so that later tests start there.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screen.ScreenManager;

import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

public class ScreenManagerTest {

    /**
     * Read when the class loads, so the MIDlet must already have been booted by an earlier test.
     */
    private static final Display display = Display.getDisplay(ScreenManager.midlet);

    @Test
    public void callsForOtherCode() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        try {
            Form form = new Form("form");
            ScreenManager.showScreen(display, form);
            Phone.waitFor("the form", () -> Phone.current() == form);
            assertSame(form, ScreenManager.getCurrentScreen(display));

            // A goBack with nothing pushed leaves the screens shown after it shown at once.
            ScreenManager.goBack();
            Form next = new Form("next");
            ScreenManager.showScreen(display, next);
            // Checked before waiting, because the manager reports the new screen even while the
            // display may not have switched yet.
            assertSame(next, ScreenManager.getCurrentScreen(display));
            Phone.waitFor("the next form", () -> Phone.current() == next);

            Canvas canvas = new Canvas() {
                protected void paint(Graphics g) {
                }
            };
            assertTrue(ScreenManager.enableFullScreen(canvas));
            assertTrue(ScreenManager.openPlatformUrl("http://localhost/help"));

            ScreenManager.showError("broken", null);
            Phone.waitFor("the error", () -> Phone.showing("error"));
            assertEquals("broken", ((Alert) Phone.current()).getString());
            assertEquals(Alert.FOREVER, ((Alert) Phone.current()).getTimeout());

            byte[] data = new byte[100];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) i;
            }
            // The stream starts at offset 10, so skipping 70 lands on data[80], whose value is 80.
            DataInputStream in = ScreenManager.openDataStream(data, 10, 80);
            ScreenManager.skipBytes(in, 70);
            assertEquals(80, in.readByte());
            // Skips of 0 and -5 leave the position where it is, so the next byte read is 81.
            ScreenManager.skipBytes(in, 0);
            ScreenManager.skipBytes(in, -5);
            assertEquals(81, in.readByte());

            assertEquals('A', ScreenManager.base64Chars[0]);
            assertEquals('a', ScreenManager.base64Chars[26]);
            assertEquals('0', ScreenManager.base64Chars[52]);
            assertEquals('/', ScreenManager.base64Chars[63]);
            for (int i = 0; i < 64; i++) {
                assertEquals(i, ScreenManager.base64Values[ScreenManager.base64Chars[i]]);
            }
            // '=' has no value in the decode table, so it maps to -1.
            assertEquals(-1, ScreenManager.base64Values['=']);
        } finally {
            ScreenManager.reset();
            ScreenManager.showScreen(display, menu);
        }
        assertSame(menu, Phone.mainMenu());
    }
}
