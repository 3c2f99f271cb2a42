package game;

import app.screen.ScreenManager;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/**
 * The phone the tests hold: boots MicroEmulator once in this JVM with the game in it, then
 * presses keys and soft keys the way a player does.
 */
final class Phone {

    private static boolean booted;

    static synchronized void boot() {
        if (!booted) {
            booted = true;
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.GameLet"});
        }
    }

    static Displayable current() {
        return Display.getDisplay(ScreenManager.midlet).getCurrent();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, condition, 20000);
    }

    static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        sleep(150);
        GameCanvas.instance.keyReleased(key);
    }

    /** Holds a key down until the condition holds. */
    static void hold(int key, String what, BooleanSupplier until) {
        GameCanvas.instance.keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            GameCanvas.instance.keyReleased(key);
        }
    }

    /** Picks a list entry, as the select key does. */
    static void select(List list, int index) {
        list.setSelectedIndex(index, true);
        command(list, List.SELECT_COMMAND);
    }

    /** Presses the soft key with this label on the screen shown now. */
    static void softKey(String label) {
        Displayable screen = current();
        Vector commands = (Vector) call(screen, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(label)) {
                command(screen, command);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + screen);
    }

    static void command(Displayable screen, Command command) {
        ((CommandListener) call(screen, "getCommandListener")).commandAction(command, screen);
    }

    private static Object call(Displayable screen, String name) {
        try {
            Method method = Displayable.class.getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a field the game keeps to itself. */
    static Object field(Class owner, Object target, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The player that sounded last. */
    static javax.microedition.media.Player lastPlayer() {
        return (javax.microedition.media.Player) field(MidiPlayer.class, null, "currentPlayer");
    }

    static javax.microedition.media.Player player(int soundId) {
        return (javax.microedition.media.Player) field(MidiPlayer.class, GameLet.getSound(soundId), "player");
    }

    /** The main menu, once it shows. */
    static game mainMenu() {
        waitFor("the main menu", () -> showing("Main menu"));
        return (game) current();
    }

    static boolean showing(String title) {
        Displayable screen = current();
        return screen != null && title.equals(screen.getTitle());
    }
}
