/*
 * Enters a name in the new-high-score form and then reads the score record to check where the
 * entry was stored.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreEntryTest {

    @Test
    public void aHighScoreAsksForANameAndIsStoredInOrder() throws Exception {
        Phone.waitFor("the name entry", () -> Phone.showing("New high score!\n"));
        TextField name = (TextField) ((Form) Phone.current()).get(0);
        // Position 1 is shown because the score beats every stored entry, and the label is built
        // as "No." plus position plus " Score " plus the score.
        assertEquals("No.1 Score " + ZoneScreen.score, name.getLabel());
        // The limit of 6 characters comes from the TextField that showNameEntry builds.
        assertEquals(6, name.getMaxSize());
        name.setString("ACE");
        Phone.softKey("OK");
        Phone.waitFor("the table", () -> Phone.current() instanceof MenuScreen.ScoreCanvas);
        // Only the first row changed; the other four keep the "....." name and zero score of a
        // rebuilt table.
        assertEquals("ACE " + ZoneScreen.score + " ..... 0 ..... 0 ..... 0 ..... 0 ", table());
        Phone.softKey("Back");
        Phone.mainMenu();
    }

    /** The stored table, as "name score " per entry. */
    static String table() throws Exception {
        RecordStore store = RecordStore.openRecordStore("c-scr", false);
        // The rewrite must keep exactly one record, or the next ScoreCanvas rebuilds the table.
        assertEquals(1, store.getNumRecords());
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        StringBuffer table = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            // Each entry is stored score first, then name, so the reads must follow that order.
            int score = in.readInt();
            table.append(in.readUTF()).append(' ').append(score).append(' ');
        }
        return table.toString();
    }
}
