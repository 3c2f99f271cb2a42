/*
 * Holds the MIDlet-wide screen state: which Displayable is current, a stack of screens for goBack
 * to restore, a one-time start and shutdown of the game lifecycle, and small platform helpers.
 * GameLet's constructor stores itself in midlet, and every Display lookup here depends on that.
 * startApp then calls start. Static initializers detect the platform once and build Base64 lookup
 * tables.
 */
package app.screen;

import game.GameCanvas;
import game.GameLet;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class ScreenManager {

    public static MIDlet midlet;
    public static int portNumber = 8097;
    public static GameCanvas gameLoop;

    private static Stack screenStack = new Stack();
    public static ScreenManager instance = new ScreenManager();
    public static boolean started = false;
    public static boolean cleanedUp = false;

    private static Displayable currentScreen;
    private static int pushDepth;
    private static boolean screenShown;

    private static byte[] skipBuffer = new byte[32];
    private static boolean isSonyEricsson;

    public static void startServices() {
        GameLifecycle.init();
    }

    public static void stopServices() {
        GameLifecycle.stop();
    }

    public static synchronized void shutdown() {
        if (!started) return;
        if (cleanedUp) return;
        cleanedUp = true;
        GameLifecycle.finish();
    }

    public static Displayable getCurrentScreen(Display display) {
        // Returns null until showScreen has run at least once. GameLet.startGame reads null as a
        // signal to show the game canvas.
        if (screenShown) return currentScreen;
        return null;
    }

    public static void showScreen(Display display, Displayable screen) {
        screenShown = true;
        // With nothing pushed, the screen becomes current at once. Otherwise it is stacked for a
        // later goBack to restore.
        if (pushDepth == 0) {
            currentScreen = screen;
            Display.getDisplay(midlet).setCurrent(screen);
        } else {
            screenStack.push(screen);
        }
    }

    public static void reset() {
        pushDepth = 0;
        currentScreen = null;
        screenStack.removeAllElements();
    }

    public static void goBack() {
        Display display = Display.getDisplay(midlet);
        currentScreen = null;
        if (!screenStack.empty()) {
            currentScreen = (Displayable) screenStack.pop();
            // An Alert on top is shown over the screen popped beneath it, and the display returns
            // to that screen when the alert is dismissed. The stack must therefore hold that
            // screen under every queued alert.
            if (currentScreen instanceof Alert) {
                Alert alert = (Alert) currentScreen;
                currentScreen = (Displayable) screenStack.pop();
                display.setCurrent(alert, currentScreen);
            } else {
                display.setCurrent(currentScreen);
            }
        }
        // Never below zero, so a goBack with nothing pushed leaves showScreen showing at once.
        if (pushDepth > 0) pushDepth--;
    }

    public static boolean enableFullScreen(Canvas canvas) {
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.indexOf("Nokia6600") != -1) {
            return false;
        }
        try {
            // Any Throwable from the call becomes false, so callers learn that full-screen mode
            // was not set instead of receiving an error.
            canvas.setFullScreenMode(true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean openPlatformUrl(String url) {
        try {
            // platformRequest returns true when the MIDlet must exit before the request can be
            // served, so the MIDlet destroys itself then. True is still returned in that case;
            // only an exception yields false.
            if (midlet.platformRequest(url) || isSonyEricsson) {
                // SonyEricsson devices always exit after the request
                midlet.notifyDestroyed();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void showError(String message, Throwable t) {
        Alert alert = new Alert("error", message, null, AlertType.ERROR);
        alert.setTimeout(Alert.FOREVER);
        Display.getDisplay(midlet).setCurrent(alert);
    }

    public static DataInputStream openDataStream(byte[] data, int offset, int length) {
        return new DataInputStream(new ByteArrayInputStream(data, offset, length));
    }

    public void start() {
        // The body runs only on the first call, so a startApp after a pause does not start the
        // services again. Setting started is also what lets shutdown do its work.
        if (!started) {
            started = true;
            ScreenManager.startServices();
            ScreenManager.stopServices();
        }
    }

    public void launchGame() {
        GameLet midlet = (GameLet) ScreenManager.midlet;
        try {
            midlet.startGame();
        } catch (Throwable t) {
            showError(t.getMessage(), t);
        }
    }

    public static final void skipBytes(DataInput in, int amount)
            throws IOException {
        // Reads into the shared 32-byte buffer and discards the data. For example, 70 bytes are
        // read as 32, 32 and 6. An amount of zero or less reads nothing, and a stream that ends
        // early raises EOFException from readFully.
        while (amount > 0) {
            int chunk = Math.min(amount, skipBuffer.length);
            in.readFully(skipBuffer, 0, chunk);
            amount -= chunk;
        }
    }

    static {
        String platform = System.getProperty("microedition.platform");
        if (platform != null && platform.startsWith("SonyEricsson")) {
            isSonyEricsson = true;
        }
    }

    public static final char[] base64Chars = new char[64];

    public static final byte[] base64Values;

    static {
        // Fills the alphabet A-Z, a-z, 0-9, '+', '/' in order, so each char's position is its
        // 6-bit value. The reverse table is indexed by ASCII code: 'a' gives 26, '0' gives 52, and
        // every other code below 128 gives -1.
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) base64Chars[i++] = c;
        for (char c = 'a'; c <= 'z'; c++) base64Chars[i++] = c;
        for (char c = '0'; c <= '9'; c++) base64Chars[i++] = c;
        base64Chars[i++] = '+';
        base64Chars[i++] = '/';

        base64Values = new byte[128];
        for (i = 0; i < base64Values.length; i++) base64Values[i] = -1;
        for (i = 0; i < 64; i++) base64Values[base64Chars[i]] = (byte) i;
    }
}
