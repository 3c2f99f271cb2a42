/*
 * Builds the LCDUI menus around the game canvas. The main menu and the in-game menu are implicit
 * Lists, and their sub-screens (start list, pause actions, settings form, help list) all route
 * commands back to one commandAction. The static menuState records which of them is showing (0
 * main, 1 game menu, 2 start list, 3 pause actions, 4 help, 5 high scores), and it must be set
 * before the constructor runs, because the constructor uses it to choose which sub-screens to
 * build. Settings are stored as one flag byte in the "c-set" record store. The nested ScoreCanvas
 * keeps a five-entry high-score table in "c-scr", shows it, and inserts new entries after a name
 * prompt.
 */
package game;

import app.screen.ScreenManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

public class MenuScreen extends List implements CommandListener, GameConstants
{

    public static int menuState;
    /**
     * Decides where Back from the help list returns: state 1 if true, state 0 if false.
     */
    public static boolean inGameMenu;
    /**
     * Selects the row of startMenuVariants used for the start list. When it is non-zero, the first
     * start entry tries to restore saved progress.
     */
    public static int selectedLevel = 0;
    /**
     * Command type 2 is BACK and 4 is OK. Every sub-screen and the score canvas share these same
     * two objects, so handlers can compare against them.
     */
    private final Command backCommand = new Command("Back", 2, 1);
    private final Command okCommand = new Command("OK", 4, 1);
    private Form settingsForm;
    private ChoiceGroup optionsGroup;
    private List startList;
    private List actionList;
    private List helpList;

    public static MenuScreen createMainMenu()
    {
        menuState = 0;
        Image icons[] = GameLet.loadImages(339937050, 12, 12, false);
        // The main menu rows use icons 0, 4, 2, 3 and 5; icons 6 and 7 go to the settings
        // checkboxes through selectIcons.
        Image rowIcons[] = new Image[5];
        rowIcons[0] = icons[0];
        rowIcons[1] = icons[4];
        rowIcons[2] = icons[2];
        rowIcons[3] = icons[3];
        rowIcons[4] = icons[5];
        inGameMenu = false;
        return new MenuScreen("Main menu", mainMenuItems, rowIcons, selectIcons(icons));
    }

    public static MenuScreen createGameMenu()
    {
        menuState = 1;
        Image icons[] = GameLet.loadImages(339937050, 12, 12, false);
        Image rowIcons[] = new Image[4];
        rowIcons[0] = icons[1];
        rowIcons[1] = icons[2];
        rowIcons[2] = icons[3];
        rowIcons[3] = icons[5];
        inGameMenu = true;
        return new MenuScreen("Game menu", gameMenuItems, rowIcons, selectIcons(icons));
    }

    private static Image[] selectIcons(Image icons[])
    {
        Image optionIcons[] = new Image[2];
        optionIcons[0] = icons[6];
        optionIcons[1] = icons[7];
        return optionIcons;
    }

    /**
     * List type 3 is IMPLICIT, so choosing a row fires the select command into commandAction. Only
     * state 0 builds the start list and gives the main list a Back command, and only state 1
     * builds the pause action list.
     */
    private MenuScreen(String title, String items[], Image rowIcons[], Image optionIcons[])
    {
        super(title, 3, items, rowIcons);
        if (menuState == 0)
        {
            startList = new List("Start", 3, startMenuVariants[selectedLevel], new Image[startMenuVariants[selectedLevel].length]);
            startList.setCommandListener(this);
            startList.addCommand(backCommand);
            addCommand(backCommand);
        }
        if (menuState == 1)
        {
            actionList = new List("Back", 3, pauseMenuItems, new Image[3]);
            actionList.setCommandListener(this);
            actionList.addCommand(backCommand);
        }
        settingsForm = new Form("Settings");
        // ChoiceGroup type 2 is MULTIPLE: checkbox 0 shows musicEnabled and checkbox 1 shows
        // soundEnabled, and both are read back on Back.
        optionsGroup = new ChoiceGroup("Options", 2, optionMenuItems, optionIcons);
        optionsGroup.setSelectedIndex(0, GameLet.musicEnabled);
        optionsGroup.setSelectedIndex(1, GameLet.soundEnabled);
        settingsForm.append(optionsGroup);
        settingsForm.addCommand(backCommand);
        settingsForm.setCommandListener(this);
        helpList = new List("Help", 3, helpMenuItems, new Image[helpMenuItems.length]);
        helpList.addCommand(backCommand);
        helpList.setCommandListener(this);
        setCommandListener(this);
    }

    /**
     * ScoreCanvas is an inner class that uses this menu's commands, so a bare MenuScreen acts as
     * its enclosing instance. The canvas gets no parent screen, so its Back goes to screen 4
     * unless menuState is 5.
     */
    public static ScoreCanvas createScoreCanvas()
    {
        return new MenuScreen().new ScoreCanvas();
    }

    private MenuScreen()
    {
        super("", 3);
    }

    /**
     * The state checks are separate ifs, so a block that changes menuState can be followed, in the
     * same call, by a later block for the new state. For example, Back in the start list sets
     * state 0 and then reaches the state-0 block, which does nothing because the source is neither
     * this list, the help list nor the settings form.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        if (displayable.equals(settingsForm) && command.equals(backCommand))
        {
            GameLet.musicEnabled = optionsGroup.isSelected(0);
            GameLet.soundEnabled = optionsGroup.isSelected(1);
            // Turning music off also stops the sound loaded under this id; a failure there is
            // ignored.
            if (!GameLet.musicEnabled)
                try
                {
                    GameLet.getSound(54598257).stop();
                }
                catch (Exception exception) { }
            saveSettings();
        }
        if (menuState == 2)
            if (command.equals(backCommand))
            {
                menuState = 0;
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), this);
            }
            else
            {
                // Defaults for a fresh start: no restore and zone 0. These hold for every pick
                // except the saved-level entry.
                GameLet.loadFailed = true;
                ZoneScreen.restoring = false;
                ZoneScreen.zone = 0;
                int i = startList.getSelectedIndex();
                if (selectedLevel != 0 && i == 0)
                {
                    // loadFailed is left true only when the check call fails. That makes a
                    // warning appear, and the user stays in the start list with menuState still 2.
                    GameLet.loadFailed = !ZoneScreen.loadProgress(true);
                    if (GameLet.loadFailed)
                    {
                        Alert alert = new Alert("Warning", "Level wasn't loaded", null, AlertType.WARNING);
                        alert.setTimeout(3000);
                        ScreenManager.showScreen(Display.getDisplay(GameLet.instance), alert);
                        return;
                    }
                    // After the check call succeeds, this call loads the progress and the zone
                    // screen is told it is restoring.
                    ZoneScreen.loadProgress(false);
                    ZoneScreen.restoring = true;
                }
                // Enters the zone screen through the loading screen, then brings the canvas to the
                // front.
                GameCanvas.changeScreen(6, true);
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), GameCanvas.instance);
            }
        if (menuState == 3)
            if (command.equals(backCommand))
            {
                menuState = 1;
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), this);
            }
            else
            {
                // 0 resumes by loading screen 6 at once. 1 restores progress and goes to screen 12
                // through the loading screen. 2 unloads screen 6 and goes to screen 4 through the
                // loading screen.
                switch (actionList.getSelectedIndex())
                {
                case 0:
                    GameCanvas.changeScreen(6, false);
                    break;

                case 1:
                    GameLet.unloadScreen(6);
                    ZoneScreen.restoreProgress();
                    GameCanvas.changeScreen(12, true);
                    break;

                case 2:
                    GameCanvas.nextScreen = 6;
                    GameLet.unloadScreen(6);
                    GameCanvas.changeScreen(4, true);
                    break;
                }
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), GameCanvas.instance);
            }
        if (menuState == 1)
        {
            if (displayable.equals(this))
            {
                // 0 saves progress and confirms it with a 3-second alert. 1 opens settings, 2
                // opens help, and 3 opens the pause action list.
                switch (getSelectedIndex())
                {
                case 0:
                    ZoneScreen.saveProgress(false);
                    Alert alert1 = new Alert("Alert", "Level saved", null, AlertType.ALARM);
                    alert1.setTimeout(3000);
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), alert1);
                    break;

                case 1:
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), settingsForm);
                    break;

                case 2:
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), helpList);
                    menuState = 4;
                    break;

                case 3:
                    menuState = 3;
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), actionList);
                    break;
                }
            }
            else
            if (displayable.equals(helpList) || displayable.equals(settingsForm))
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), this);
        }
        else
        if (menuState == 4)
            if (command.equals(backCommand))
            {
                if (displayable.equals(helpList))
                {
                    // Back from the help list returns to the menu that opened it.
                    menuState = inGameMenu ? 1 : 0;
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), this);
                }
                else
                {
                    // Back from a help text form returns to the help list.
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), helpList);
                }
            }
            else
            {
                // Builds a new form on each pick, taking the title from helpMenuItems and the text
                // from helpTexts at the same index.
                int j = helpList.getSelectedIndex();
                Form form1 = new Form(helpMenuItems[j]);
                form1.append(helpTexts[j]);
                form1.addCommand(backCommand);
                form1.setCommandListener(this);
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), form1);
            }
        if (menuState == 0)
            if (command.equals(backCommand))
            {
                // Back on the main menu drops the sub-screens and returns to the splash screen (3)
                // immediately.
                if (displayable.equals(this))
                {
                    clearForms();
                    GameCanvas.changeScreen(3, false);
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), GameCanvas.instance);
                }
                if (displayable.equals(helpList) || displayable.equals(settingsForm))
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), this);
            }
            else
            {
                switch (getSelectedIndex())
                {
                case 0:
                    menuState = 2;
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), startList);
                    break;

                case 1:
                    menuState = 5;
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), new ScoreCanvas(this));
                    break;

                case 2:
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), settingsForm);
                    break;

                case 3:
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), helpList);
                    menuState = 4;
                    break;

                case 4:
                    GameLet.quit();
                    break;
                }
            }
    }

    /**
     * Drops the sub-screens before leaving the main menu. Afterwards every equals check against
     * them in commandAction is false, and this instance cannot show them again.
     */
    private void clearForms()
    {
        settingsForm = null;
        helpList = null;
        optionsGroup = null;
        actionList = null;
        startList = null;
    }

    /**
     * Record 1 holds one flag byte: bit 0 music, bit 1 sound, bit 2 debug. If the store is empty
     * or cannot be read, the current flags stay as they are.
     */
    public static void loadSettings()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("c-set", true);
            // Only record 1 is read. saveSettings recreates the store, so its single record is the
            // first one and gets id 1.
            if (recordstore.getNumRecords() != 0)
            {
                byte record[] = recordstore.getRecord(1);
                DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(record));
                // The value read here is discarded; the bits are taken from record[0].
                datainputstream.readByte();
                GameLet.musicEnabled = (record[0] & 1) == 1;
                GameLet.soundEnabled = (record[0] & 2) == 2;
                GameLet.debugEnabled = (record[0] & 4) == 4;
            }
            recordstore.closeRecordStore();
        }
        catch (Exception exception) { }
    }

    private void saveSettings()
    {
        try
        {
            try
            {
                // Deleting the store first gives the new record id 1 again, which matches
                // loadSettings. The delete throws when the store does not exist yet, and that
                // exception is ignored.
                RecordStore.deleteRecordStore("c-set");
            }
            catch (Exception exception) { }
            RecordStore recordstore = RecordStore.openRecordStore("c-set", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // Example: music and debug on with sound off gives 1 | 4 = 5.
            byte flags = 0;
            if (GameLet.musicEnabled)
                flags |= 1;
            if (GameLet.soundEnabled)
                flags |= 2;
            if (GameLet.debugEnabled)
                flags |= 4;
            dataoutputstream.writeByte(flags);
            recordstore.addRecord(bytearrayoutputstream.toByteArray(), 0, bytearrayoutputstream.size());
            recordstore.closeRecordStore();
        }
        catch (Exception exception1) { }
    }

    /**
     * Shows the five best scores with their names and records new ones. The insert in
     * commandAction keeps the table highest first, and every write replaces the whole "c-scr"
     * store.
     */
    public class ScoreCanvas extends Canvas implements CommandListener
    {

        private String names[];
        private int scores[];
        /**
         * Set to this canvas by showNameEntry; OK on the name form returns here.
         */
        private Displayable returnScreen;
        private TextField nameField;
        /**
         * Shown for empty slots, and refused as a player name.
         */
        private final String placeholder = ".....";
        private Displayable parentScreen;
        /**
         * Stays -1 until showNameEntry records a score worth entering.
         */
        private int newScore;

        public ScoreCanvas(Displayable displayable)
        {
            this();
            parentScreen = displayable;
        }

        /**
         * Anything other than exactly one record in "c-scr" is treated as no table: the store is
         * recreated with five zero scores under the placeholder name. The record is five pairs of
         * writeInt score then writeUTF name, read back in that same order.
         */
        public ScoreCanvas()
        {
        	newScore = -1;
            names = new String[5];
            scores = new int[5];
            setCommandListener(this);
            addCommand(backCommand);
            try
            {
                RecordStore recordstore = RecordStore.openRecordStore("c-scr", true);
                if (recordstore.getNumRecords() != 1)
                {
                    recordstore.closeRecordStore();
                    try
                    {
                        RecordStore.deleteRecordStore("c-scr");
                    } catch (Exception exception) { }
                    RecordStore recordstore1 = RecordStore.openRecordStore("c-scr", true);
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                    for (int i = 0; i < names.length; i++)
                    {
                        scores[i] = 0;
                        names[i] = placeholder;
                        dataoutputstream.writeInt(scores[i]);
                        dataoutputstream.writeUTF(names[i]);
                    }

                    byte record[] = bytearrayoutputstream.toByteArray();
                    recordstore1.addRecord(record, 0, record.length);
                    recordstore1.closeRecordStore();
                }
                else
                {
                    byte record[] = recordstore.getRecord(1);
                    ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(record);
                    DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
                    for (int j = 0; j < names.length; j++)
                    {
                        scores[j] = datainputstream.readInt();
                        names[j] = datainputstream.readUTF();
                    }

                    recordstore.closeRecordStore();
                }
            }
            catch (Throwable throwable)
            {
                // A failure is only printed and leaves whatever entries were already filled.
                // Unfilled names stay null, which paint replaces with the placeholder.
                throwable.printStackTrace();
            }
        }

        /**
         * Rows are 16 px apart starting at y 6. Names are anchored top-left (20), and scores
         * top-right (24) 5 px from the right edge. Font size 8 is SIZE_SMALL.
         */
        public void paint(Graphics g)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, 132, 140);
            int x = 5;
            int y = 6;
            g.setColor(0);
            g.setFont(Font.getFont(0, 0, 8));
            for (int i = 0; i < names.length; i++)
            {
                String s = names[i];
                g.drawString((i + 1) + ". " + (s == null ? placeholder : s), x, y, 20);
                g.drawString(String.valueOf(scores[i]), getWidth() - x, y, 24);
                y += 16;
            }

        }

        public void commandAction(Command command, Displayable displayable)
        {
            if (command == okCommand)
            {
                try
                {
                    // A blank name or the placeholder skips the insert entirely.
                    if (nameField.getString().trim().length() > 0 && !nameField.getString().equals(placeholder)) {
	                    for (int i = 0; i < names.length; i++)
	                    {
	                        // The new score goes above the first entry it beats, so a tie lands
	                        // below the existing score. With scores 50,40,30,20,10, a score of 35
	                        // stops at index 2. Entries 2 and 3 shift down, the 10 drops off, and
	                        // the table becomes 50,40,35,30,20.
	                        if (newScore <= scores[i])
	                            continue;
	                        // shift lower entries down to make room for the new score
	                        for (int j = names.length - 1; j > i; j--)
	                        {
	                            scores[j] = scores[j - 1];
	                            names[j] = names[j - 1];
	                        }
	
	                        scores[i] = newScore;
	                        names[i] = nameField.getString();
	                        // The whole table is written again into a recreated store, keeping it
	                        // to the single record that the constructor expects.
	                        RecordStore.deleteRecordStore("c-scr");
	                        RecordStore recordstore = RecordStore.openRecordStore("c-scr", true);
	                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
	                        DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
	                        for (int k = 0; k < names.length; k++)
	                        {
	                            dataoutputstream.writeInt(scores[k]);
	                            dataoutputstream.writeUTF(names[k]);
	                        }
	
	                        byte record[] = bytearrayoutputstream.toByteArray();
	                        recordstore.addRecord(record, 0, record.length);
	                        recordstore.closeRecordStore();
	                        break;
	                    }
	                }
                }
                catch (Exception exception) { }
                // Returns to the table whether or not a row was inserted, so a refused name
                // discards the score.
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), returnScreen);
            }
            else
            if (command == backCommand)
                if (menuState == 5)
                {
                    menuState = 0;
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), parentScreen);
                }
                else
                {
                    GameCanvas.changeScreen(4, true);
                    ScreenManager.showScreen(Display.getDisplay(GameLet.instance), GameCanvas.instance);
                }
        }

        /**
         * Finds the slot the score would take, used only for the prompt label. For example, table
         * 50,40,30,20,10 and score 35 give "No.3 Score 35"; commandAction works out the slot again
         * on OK. A score not above any entry returns without showing anything. The text field
         * takes at most 6 characters, and constraint 0 is ANY.
         */
        public void showNameEntry(int score)
        {
            returnScreen = this;
            int pos = -1;
            for (int i = 0; i < names.length; i++)
            {
                if (score <= scores[i])
                    continue;
                pos = i;
                break;
            }

            if (pos < 0)
            {
                return;
            }
            else
            {
                newScore = score;
                Form form = new Form("New high score!\n");
                nameField = new TextField("No." + (pos + 1) + " Score " + newScore, "", 6, 0);
                form.append(nameField);
                form.addCommand(okCommand);
                form.setCommandListener(this);
                ScreenManager.showScreen(Display.getDisplay(GameLet.instance), form);
                return;
            }
        }

        /**
         * True when i is not greater than any stored score, the same case in which showNameEntry
         * shows nothing. With 50,40,30,20,10, a value of 10 gives true and 11 gives false.
         */
        public boolean isBelowAllScores(int i)
        {
            for (int j = 0; j < names.length; j++)
                if (i > scores[j])
                    return false;

            return true;
        }

    }

}
