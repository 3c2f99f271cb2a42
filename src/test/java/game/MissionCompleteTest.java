/*
 * Starts a game from progress saved at zone 17, walks right until the zone ends, and checks the
 * closing messages. It then checks that an empty name on the high-score entry leaves the table as
 * it was. The saved record goes straight into the c-lvl store before the start list opens, so the
 * game finds it on selection.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MissionCompleteTest {

    @Test
    public void clearingZoneSeventeenEndsTheMissionAndAnEmptyNameStoresNothing() throws Exception {
        // Taken before play so that the table after the empty name can be compared with it.
        String table = HighScoreEntryTest.table();
        // Progress saved at the last zone.
        RecordStore.deleteRecordStore("c-lvl");
        RecordStore store = RecordStore.openRecordStore("c-lvl", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The zone comes first as a byte, then two ints, the layout Phone.savedLevel reads back.
        out.writeByte(17);
        out.writeInt(1000);
        out.writeInt(3);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        Phone.select(Phone.startList(), 0);
        Phone.waitForPlay(17);
        Phone.land();
        Phone.hold(Canvas.KEY_NUM6, "the zone's end", () -> ZoneScreen.state == 11);
        Phone.assertMessage("Mission Complet", "Game Over!");
        Phone.waitFor("the name entry", () -> Phone.showing("New high score!\n"));
        ((TextField) ((Form) Phone.current()).get(0)).setString("");
        Phone.softKey("OK");
        Phone.waitFor("the table", () -> Phone.current() instanceof MenuScreen.ScoreCanvas);
        assertEquals(table, HighScoreEntryTest.table());
        Phone.softKey("Back");
        Phone.mainMenu();
    }
}
