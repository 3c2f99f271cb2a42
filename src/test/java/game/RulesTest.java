/*
 * Calls game helpers directly rather than through play: image banks and their cache, the bounded
 * random draw, settings loading, high-score insertion and storage, tile-map loading, big-endian
 * shorts and rectangle overlap. The score test puts back the screen it found when it is done.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.screen.ScreenManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the jobs rest on: banks, randomness, settings, the high-score table and the zone data.
 */
public class RulesTest {

    @Test
    public void aBankFillsEverySlotItListsAndImageSetsKeepTheirFrames() {
        // Both ids are cleared so that the load below parses the bank afresh instead of returning
        // a cached set.
        GameLet.clearResource(339937050);
        GameLet.clearResource(356713258);
        Image[] icons = GameLet.loadImages(339937050, 12, 12, false);
        assertEquals(8, icons.length);
        assertEquals(12, icons[7].getWidth());
        // The same bank's other slot came in with it, and a second call reuses the parsed set.
        Image[] sprites = GameLet.getImages(356713258);
        assertEquals(3, sprites.length);
        assertEquals(13, sprites[0].getHeight());
        assertSame(icons, GameLet.getImages(339937050));
        // Clearing drops the cached set, so the next get builds a new array.
        GameLet.clearResource(339937050);
        assertNotSame(icons, GameLet.getImages(339937050));
    }

    @Test
    public void randomStaysBelowItsBoundAndRepeatsAtMostThreeTimes() {
        int[] bounds = {8, 115};
        for (int b = 0; b < bounds.length; b++) {
            int last = -1;
            int run = 0;
            for (int i = 0; i < 2000; i++) {
                int x = GameLet.nextRandom(bounds[b]);
                assertTrue(x >= 0 && x < bounds[b]);
                // The run counts consecutive equal draws and restarts at 1 on any change.
                run = x == last ? run + 1 : 1;
                assertTrue("run of " + run, run <= 3);
                last = x;
            }
        }
        // With one value to draw, the redraws stop and that value comes back.
        assertEquals(0, GameLet.nextRandom(1));
    }

    @Test
    public void settingsStayAsTheyAreWhenTheStoreIsEmpty() throws Exception {
        RecordStore.deleteRecordStore("c-set");
        GameLet.musicEnabled = false;
        // The c-set store was just deleted, so both loads find nothing and must leave the flag as
        // it was set.
        MenuScreen.loadSettings();
        assertFalse(GameLet.musicEnabled);
        GameLet.musicEnabled = true;
        MenuScreen.loadSettings();
        assertTrue(GameLet.musicEnabled);
    }

    @Test
    public void aNewScoreGoesAboveTheFirstEntryItBeatsAndATieBelow() throws Exception {
        Displayable shown = Phone.current();
        storeTable(new int[] {500, 300, 300, 100, 0}, "A B C D E");
        MenuScreen.ScoreCanvas table = MenuScreen.createScoreCanvas();
        // A score of 0 only ties the last entry, which counts as below all; a score of 1 beats it.
        assertTrue(table.isBelowAllScores(0));
        assertFalse(table.isBelowAllScores(1));

        table.showNameEntry(300);
        Phone.waitFor("the name entry", () -> Phone.showing("New high score!\n"));
        TextField name = (TextField) ((Form) Phone.current()).get(0);
        // 300 ties B and C and goes below both, so it is fourth, and E's 0 drops off the
        // five-entry table.
        assertEquals("No.4 Score 300", name.getLabel());
        name.setString("TIE");
        Phone.softKey("OK");
        Phone.waitFor("the table", () -> Phone.current() == table);
        assertEquals("A 500 B 300 C 300 TIE 300 D 100 ", HighScoreEntryTest.table());

        // A score that beats no entry asks for nothing.
        table.showNameEntry(100);
        // After the insert the table ends at D 100, which 100 only ties, so no form may appear;
        // the pause gives one time to show.
        Phone.sleep(200);
        assertSame(table, Phone.current());

        // Any record count but one starts the table afresh.
        RecordStore store = RecordStore.openRecordStore("c-scr", false);
        // A second record makes the count two.
        store.addRecord(new byte[1], 0, 1);
        store.closeRecordStore();
        MenuScreen.createScoreCanvas();
        assertEquals("..... 0 ..... 0 ..... 0 ..... 0 ..... 0 ", HighScoreEntryTest.table());
        // Restores the screen shown before the test so that later tests find it.
        ScreenManager.showScreen(Display.getDisplay(ScreenManager.midlet), shown);
    }

    /**
     * Writes one record of score and name pairs, each an int followed by a UTF string, after
     * deleting the earlier store.
     */
    private static void storeTable(int[] scores, String names) throws Exception {
        RecordStore.deleteRecordStore("c-scr");
        RecordStore store = RecordStore.openRecordStore("c-scr", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] name = names.split(" ");
        for (int i = 0; i < scores.length; i++) {
            out.writeInt(scores[i]);
            out.writeUTF(name[i]);
        }
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    @Test
    public void mapsAreReadColumnByColumnAndRectanglesOnlyOverlapWhenTheyCross() {
        // The expected arrays show that tiles[i] holds column i from top to bottom: two columns of
        // three tiles, hence 32 by 48 pixels with 16-pixel tiles.
        byte[] map = {0, 2, 0, 3, 0, 0, 1, 0, 2, 0, 1, 0};
        TileLayer layer = TileLayer.load(GameConstants.tileImageIds[0], map, 16, 16);
        assertArrayEquals(new byte[] {1, 0, 2}, layer.tiles[0]);
        assertArrayEquals(new byte[] {0, 1, 0}, layer.tiles[1]);
        assertEquals(32, layer.pixelWidth);
        assertEquals(48, layer.pixelHeight);
        // Each size has its own shift: 16-pixel rows under 32-pixel columns.
        assertEquals(48, TileLayer.load(GameConstants.tileImageIds[0], map, 32, 16).pixelHeight);

        // 0xFF38 read big-endian as a signed short is 65336 minus 65536, which is -200.
        assertEquals(-200, ZoneScreen.readShort(new byte[] {(byte) 0xFF, 0x38}, 0));
        assertTrue(ZoneScreen.rectsOverlap(0, 0, 10, 10, 9, 9, 5, 5));
        assertTrue(ZoneScreen.rectsOverlap(9, 9, 5, 5, 0, 0, 10, 10));
        // Rectangles whose edges only meet at x 10 or y 10 do not overlap, so the far edge is
        // exclusive; sharing pixel 9 does count as overlap.
        assertFalse(ZoneScreen.rectsOverlap(0, 0, 10, 10, 10, 0, 5, 5));
        assertFalse(ZoneScreen.rectsOverlap(0, 0, 10, 10, 0, 10, 5, 5));
    }
}
