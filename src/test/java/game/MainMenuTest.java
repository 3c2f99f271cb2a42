/*
 * Checks the main menu's entries and each of its sub-screens: Back to the splash, the high-score
 * table, the stored settings and the help topics. The options test follows the music flag through
 * the one-byte settings record and back in through the splash.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest implements GameConstants {

    @Test
    public void menuListsItsEntriesAndBackReturnsToTheSplash() {
        MenuScreen menu = Phone.mainMenu();
        for (int i = 0; i < mainMenuItems.length; i++) {
            assertEquals(mainMenuItems[i], menu.getString(i));
        }
        // Back on the main list clears its sub-screens and shows splash screen 3.
        Phone.softKey("Back");
        Phone.waitFor("the splash", () -> GameCanvas.currentScreen == 3 && Phone.current() == GameCanvas.instance);
        Phone.press(Canvas.KEY_POUND);
        // The old menu was emptied by clearForms, so after # on the splash a different menu object
        // is shown.
        assertNotEquals(menu, Phone.mainMenu());
    }

    @Test
    public void highScoreShowsTheTableAndBackReturns() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        Phone.select(menu, 1);
        Phone.waitFor("the table", () -> Phone.current() instanceof MenuScreen.ScoreCanvas);
        RecordStore store = RecordStore.openRecordStore("c-scr", false);
        // Opening the table leaves the store with exactly one record, whether it was read or
        // rebuilt.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        Phone.softKey("Back");
        // Back in state 5 returns to parentScreen, which is this same menu.
        assertSame(menu, Phone.mainMenu());
    }

    @Test
    public void optionsAreStoredAndReadBackAndMusicOffStopsTheIntro() throws Exception {
        Phone.select(Phone.mainMenu(), 2);
        Phone.waitFor("the options", () -> Phone.showing("Settings"));
        ChoiceGroup options = (ChoiceGroup) ((Form) Phone.current()).get(0);
        assertTrue(options.isSelected(0));
        options.setSelectedIndex(0, false);
        Phone.softKey("Back");
        MenuScreen menu = Phone.mainMenu();
        assertFalse(GameLet.musicEnabled);
        assertTrue(GameLet.soundEnabled);
        // Music off and sound on give flag byte 2: bit 0 clear, bit 1 set, bit 2 clear.
        assertEquals(2, settingsByte());
        // The Back handler stops player 54598257 when music is turned off.
        assertNotEquals(Player.STARTED, Phone.player(54598257).getState());

        // A new start begins with Music on; the splash reads the stored setting back.
        GameLet.musicEnabled = true;
        Phone.softKey("Back");
        Phone.waitFor("the splash", () -> GameCanvas.currentScreen == 3);
        // musicEnabled is false again after the splash, which shows the stored byte was read back
        // over the true set above.
        assertFalse(GameLet.musicEnabled);
        // The player is realized but was not started, because the setting read back has music off.
        assertEquals(Player.REALIZED, Phone.player(54598257).getState());

        Phone.press(Canvas.KEY_NUM1);
        Phone.select(Phone.mainMenu(), 2);
        Phone.waitFor("the options", () -> Phone.showing("Settings"));
        options = (ChoiceGroup) ((Form) Phone.current()).get(0);
        options.setSelectedIndex(0, true);
        Phone.softKey("Back");
        Phone.mainMenu();
        assertTrue(GameLet.musicEnabled);
        // Music and sound both on give 1 | 2 = 3.
        assertEquals(3, settingsByte());
    }

    private static int settingsByte() throws Exception {
        RecordStore store = RecordStore.openRecordStore("c-set", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // saveSettings writes a single flag byte, so record[0] holds all the settings.
        return record[0];
    }

    @Test
    public void helpOpensEachTopicAndBackReturns() {
        MenuScreen menu = Phone.mainMenu();
        Phone.select(menu, 3);
        Phone.waitFor("the help topics", () -> Phone.showing("Help"));
        List topics = (List) Phone.current();
        assertEquals(helpMenuItems.length, topics.size());
        for (int i = 0; i < helpMenuItems.length; i++) {
            // Each topic opens a new form titled with the topic name, holding its text as the
            // first item. Back from that form returns to the same help list.
            Phone.select(topics, i);
            Phone.waitFor("topic " + i, () -> Phone.current() instanceof Form);
            Form text = (Form) Phone.current();
            assertEquals(helpMenuItems[i], text.getTitle());
            assertEquals(helpTexts[i], ((StringItem) text.get(0)).getText());
            Phone.softKey("Back");
            Phone.waitFor("the topics again", () -> Phone.current() == topics);
        }
        Phone.softKey("Back");
        // Back from the help list sets menuState to 0, since inGameMenu is false, and shows this
        // same menu.
        assertSame(menu, Phone.mainMenu());
    }
}
