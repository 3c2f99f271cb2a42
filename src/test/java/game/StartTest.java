/*
 * Boots the emulator, which later tests in this package depend on, and follows the opening
 * sequence. It waits on the logo screen until its fade ends, then on the splash with its bouncing
 * sprites and intro music. Finally a key press leads to the main menu.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoFadesInThenSplashWithMusicThenAnyKeyOpensTheMenu() {
        Phone.boot();
        Phone.waitFor("the logo", () -> GameCanvas.currentScreen == 2);
        assertSame(GameCanvas.instance, Phone.current());
        assertNotNull(GameCanvas.splashImages[0]);
        Phone.waitFor("the fade", () -> GameCanvas.flashColor == 0);
        long faded = System.currentTimeMillis();

        Phone.waitFor("the splash", () -> GameCanvas.currentScreen == 3);
        // The logo stays for more than 2.5 seconds after the fade reaches colour 0, and only then
        // does the splash show.
        assertTrue(System.currentTimeMillis() - faded > 2500);
        assertEquals(3, GameCanvas.spriteFrames.length);
        int x = GameCanvas.spriteX[0];
        Phone.waitFor("the sprites to bounce", () -> GameCanvas.spriteX[0] != x);
        // Started: playing still, or closed by the host at the end of its one note.
        Player intro = Phone.player(54598257);
        assertNotNull(intro);
        assertSame(intro, Phone.lastPlayer());
        // REALIZED would mean the player was built but never started.
        assertNotEquals(Player.REALIZED, intro.getState());

        Phone.press(Canvas.KEY_NUM7);
        MenuScreen menu = Phone.mainMenu();
        assertEquals(5, menu.size());
    }
}
