package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the menus and the start rest on.
 */
public class RulesTest {

    @Test
    public void aBankFillsEverySlotItListsAndImageSetsKeepTheirFrames() {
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
        GameLet.clearResource(339937050);
        assertNotSame(icons, GameLet.getImages(339937050));
    }

    @Test
    public void randomStaysBelowItsBoundAndRepeatsAtMostThreeTimes() {
        int[] bounds = {8, 115, 2};
        for (int b = 0; b < bounds.length; b++) {
            int last = -1;
            int run = 0;
            for (int i = 0; i < 2000; i++) {
                int x = GameLet.nextRandom(bounds[b]);
                assertTrue(x >= 0 && x < bounds[b]);
                run = x == last ? run + 1 : 1;
                assertTrue("run of " + run, run <= 3);
                last = x;
            }
        }
    }

    @Test
    public void settingsStayAsTheyAreWhenTheStoreIsEmpty() throws Exception {
        RecordStore.deleteRecordStore("c-set");
        GameLet.playIntro = false;
        game.loadSettings();
        assertFalse(GameLet.playIntro);
        GameLet.playIntro = true;
        game.loadSettings();
        assertTrue(GameLet.playIntro);
    }
}
