package game;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * One emulator, one game: the tests run in the order a player goes, and Quit comes last.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({StartTest.class, MainMenuTest.class, NewGameTest.class, PlayTest.class,
        ZoneClearedTest.class, HiddenTest.class, InGameMenuTest.class,
        RoundLostTest.class, HighScoreEntryTest.class, ContinueTest.class,
        PauseListTest.class, MissionCompleteTest.class, ScreenManagerTest.class, RulesTest.class,
        QuitTest.class})
public class GameSuite {
}
