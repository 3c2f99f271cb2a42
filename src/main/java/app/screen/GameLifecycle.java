package app.screen;

/**
 * The services ScreenManager starts and ends: init launches the game, finish ends the MIDlet.
 */
public class GameLifecycle {

    public static void init() {
        ScreenManager.instance.launchGame();
    }

    /**
     * ScreenManager.start calls this straight after init, so it leaves the running game alone.
     */
    public static void stop() {
    }

    public static void finish() {
        ScreenManager.midlet.notifyDestroyed();
    }
}
