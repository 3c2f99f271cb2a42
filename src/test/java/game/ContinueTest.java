/*
 * Checks the Continue Game entry of the start list. If the level store has been damaged, a warning
 * appears and the player stays in the start list. Once the store is repaired, the saved zone
 * resumes with its saved score and lives.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueGamePlaysTheSavedZoneWithItsScoreAndLives() throws Exception {
        int[] saved = Phone.savedLevel();
        List start = Phone.startList();
        assertEquals("Continue Game", start.getString(0));

        // A store that no longer holds one record can't be read.
        RecordStore store = RecordStore.openRecordStore("c-lvl", false);
        byte[] record = store.getRecord(1);
        // Appending a copy of record 1 leaves the store with two records, so the check call in the
        // start handler fails.
        store.addRecord(record, 0, record.length);
        store.closeRecordStore();
        Phone.select(start, 0);
        Phone.waitFor("the warning", () -> Phone.current() instanceof Alert);
        assertEquals("Level wasn't loaded", ((Alert) Phone.current()).getString());
        // The handler returned before touching menuState, so state 2 still handles the start list.
        Phone.waitFor("the start list again", () -> Phone.current() == start);
        store = RecordStore.openRecordStore("c-lvl", false);
        // Deleting the copy leaves only record 1, so the next selection passes the check and
        // restores the save.
        store.deleteRecord(2);
        store.closeRecordStore();

        Phone.select(start, 0);
        Phone.waitForPlay(saved[0]);
        assertEquals(saved[1], ZoneScreen.score);
        assertEquals(saved[2], ZoneScreen.lives);
    }
}
