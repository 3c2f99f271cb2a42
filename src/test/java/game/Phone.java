package game;

import static org.junit.Assert.assertEquals;

import app.screen.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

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

    /** A key press, and the pause a player's finger takes before the next one. */
    static void press(int key) {
        GameCanvas.instance.keyPressed(key);
        sleep(150);
        GameCanvas.instance.keyReleased(key);
        sleep(150);
    }

    /** Holds a key down until the condition holds. */
    static void hold(int key, String what, BooleanSupplier until) {
        GameCanvas.instance.keyPressed(key);
        try {
            waitFor(what, until);
        } finally {
            GameCanvas.instance.keyReleased(key);
            sleep(150);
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
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The player that sounded last. */
    static Player lastPlayer() {
        return (Player) field(MidiPlayer.class, null, "currentPlayer");
    }

    static Player player(int soundId) {
        return (Player) field(MidiPlayer.class, GameLet.getSound(soundId), "player");
    }

    static int heroX() {
        return ((Integer) field(Hero.class, null, "originX")).intValue();
    }

    static int heroY() {
        return ((Integer) field(Hero.class, null, "originY")).intValue();
    }

    static int get(GameSprite sprite, String name) {
        return ((Number) field(GameSprite.class, sprite, name)).intValue();
    }

    /** The first object of this type in the zone, or null. */
    static GameSprite sprite(int type) {
        Vector all = sprites(type);
        return all.isEmpty() ? null : (GameSprite) all.elementAt(0);
    }

    static Vector sprites(int type) {
        Vector found = new Vector();
        Vector objects = (Vector) GameSprite.objects.clone();
        for (int i = 0; i < objects.size(); i++) {
            if (get((GameSprite) objects.elementAt(i), "type") == type) {
                found.addElement(objects.elementAt(i));
            }
        }
        return found;
    }

    /** Walks the hero, with 4 and 6, until it stands at x. */
    static void walkTo(int x) {
        hold(x > heroX() ? Canvas.KEY_NUM6 : Canvas.KEY_NUM4,
                "the hero at x " + x, () -> Math.abs(heroX() - x) < 4);
    }

    /** Waits for the zone's "Get Ready" and then for play. */
    static void waitForPlay(int zone) {
        waitFor("Get Ready for zone " + zone, () -> ZoneScreen.state == 9 && ZoneScreen.zone == zone
                && GameCanvas.currentScreen == 6);
        assertMessage("Get Ready!", "Game zone " + zone);
        waitFor("play", () -> ZoneScreen.state == 10);
    }

    static void land() {
        waitFor("the hero on the ground", () -> Hero.instance.state == -2);
    }

    static void assertMessage(String first, String second) {
        String[] messages = (String[]) field(ZoneScreen.class, ZoneScreen.instance, "messages");
        assertEquals(first, messages[0]);
        assertEquals(second, messages[1]);
    }

    static int[] savedLevel() throws Exception {
        RecordStore store = RecordStore.openRecordStore("c-lvl", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return new int[] {in.readByte(), in.readInt(), in.readInt()};
    }

    /** Opens the in-game menu with #. */
    static MenuScreen gameMenu() {
        press(Canvas.KEY_POUND);
        waitFor("the game menu", () -> showing("Game menu"));
        return (MenuScreen) current();
    }

    /** The in-game menu's Back entry opens the pause list. */
    static List pauseList() {
        return pauseList(gameMenu());
    }

    static List pauseList(MenuScreen menu) {
        select(menu, 3);
        waitFor("the pause list", () -> showing("Back"));
        return (List) current();
    }

    /** Start game's list: New Game, and Continue Game where progress is saved. */
    static List startList() {
        select(mainMenu(), 0);
        waitFor("the start list", () -> showing("Start"));
        return (List) current();
    }

    /** The main menu, once it shows. */
    static MenuScreen mainMenu() {
        waitFor("the main menu", () -> showing("Main menu"));
        return (MenuScreen) current();
    }

    static boolean showing(String title) {
        Displayable screen = current();
        return screen != null && title.equals(screen.getTitle());
    }
}
