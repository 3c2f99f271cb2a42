/*
 * Runs the game's display loop on an LCDUI canvas. run() repaints and then re-queues itself
 * through Display.callSerially while the canvas is visible, and paint() renders the current screen
 * and pads each frame to about 65 ms. Screens are tracked by number in the static currentScreen,
 * previousScreen and nextScreen fields. changeScreen either swaps screens at once through
 * GameLet.unloadScreen/loadScreen, or parks on the loading screen (1), whose first paint sets
 * loadDone so the next run() does the swap. Screens 2 and 3 draw a fading splash with bouncing
 * sprites, while screen 6 hands both drawing and keys to the shared ZoneScreen.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable, GameConstants
{

    public static GameCanvas instance;
    public static int previousScreen;
    public static int currentScreen;
    public static int nextScreen;
    /**
     * Gates the loop: run() re-queues only while this is true, and hideNotify clears it. paint
     * holds it false during a render, so a run() that executes mid-frame returns without queuing
     * anything.
     */
    private static boolean visible = false;
    /**
     * Set by the first paint of the loading screen and cleared by changeScreen. run() swaps
     * screens only once it is true, so the loading text is already on screen before the load
     * starts.
     */
    private static boolean loadDone = false;
    /**
     * Holds the last key pressed outside screen 6. renderScreen clears it after every frame, so
     * only a press made since the previous frame counts.
     */
    private static int lastKey;
    public static Image splashImages[];
    public static Image spriteFrames[];
    /**
     * ARGB colour laid over the whole screen by screens 2 and 3. Each frame lowers its top (alpha)
     * byte by 0x11, and the fade ends only when the value is exactly zero.
     */
    public static int flashColor = 0;
    private static long lastTime = 0L;
    private static boolean blink;
    /**
     * Position, velocity and animation frame of the three splash sprites; the five arrays are
     * indexed together.
     */
    public static int spriteX[] = new int[3];
    public static int spriteY[] = new int[3];
    public static int spriteDX[] = new int[3];
    public static int spriteDY[] = new int[3];
    public static int spriteFrame[] = new int[3];
    public static ZoneScreen gameLogic;

    /**
     * Gives each sprite a random start position, a speed on each axis of nextRandom(4) plus 2, and
     * a random first frame. All speeds start positive, and renderScreen flips their sign at the
     * edges.
     */
    public static void initSprites()
    {
        for (int i = 0; i < 3; i++)
        {
            spriteX[i] = GameLet.nextRandom(115);
            spriteY[i] = GameLet.nextRandom(121);
            spriteDX[i] = GameLet.nextRandom(4) + 2;
            spriteDY[i] = GameLet.nextRandom(4) + 2;
            spriteFrame[i] = GameLet.nextRandom(3);
        }

    }

    /**
     * Starts on the loading screen with previous 0 and next 2. The first run() after the loading
     * text is painted therefore unloads screen 0 and loads screen 2.
     */
    public GameCanvas()
    {
        instance = this;
        currentScreen = 1;
        previousScreen = 0;
        nextScreen = 2;
        setFullScreenMode(false);
    }

    /**
     * Restarts the loop when the canvas is shown. In ZoneScreen state 10 the deadline is rebuilt
     * from the seconds left, e.g. secondsLeft 5 gives now + 6000 ms, so time spent hidden is not
     * counted.
     */
    public final void showNotify()
    {
        visible = true;
        if (ZoneScreen.state == 10)
            ZoneScreen.deadline = (ZoneScreen.secondsLeft + 1) * 1000 + System.currentTimeMillis();
        run();
    }

    public final void hideNotify()
    {
        visible = false;
    }

    public void keyPressed(int i)
    {
        if (currentScreen == 6)
            gameLogic.queueKey(i);
        else
            lastKey = i;
    }

    public void keyReleased(int i)
    {
        if (currentScreen == 6)
            gameLogic.addPending(i);
    }

    /**
     * With flag true the switch is deferred: the loading screen is shown, and run() does the
     * unload and load after it has painted. With flag false the load happens inside this call.
     */
    public static void changeScreen(int i, boolean flag)
    {
        nextScreen = i; 
        previousScreen = currentScreen; 
        loadDone = false;
        if (flag)
            currentScreen = 1;
        else
        if (i == 5 && currentScreen == 6)
        {
            GameLet.loadScreen(nextScreen);
            currentScreen = nextScreen;
        }
        else
        {
            GameLet.unloadScreen(previousScreen);
            GameLet.loadScreen(nextScreen);
            currentScreen = nextScreen;
        }
    }

    /**
     * Each pass is queued by callSerially, which runs after pending repaints are serviced, so the
     * loop repeats once per painted frame until visible is false.
     */
    public void run()
    {
        if (currentScreen == 1 && loadDone)
        {
            GameLet.unloadScreen(previousScreen);
            boolean flag = GameLet.loadScreen(nextScreen);
            currentScreen = nextScreen;
            // When loadScreen returns true, this pass ends without a repaint and without
            // re-queuing the loop.
            if (flag)
                return;
        }
        if (!visible)
            return;
        visible = true;
        repaint();
        Display.getDisplay(GameLet.instance).callSerially(this);
    }

    /**
     * Render time is measured and the rest of 65 ms is slept, e.g. a 20 ms render sleeps 45 ms.
     * Slower frames only yield.
     */
    public final void paint(Graphics g)
    {
        if (visible)
        {
            visible = false;
            try
            {
                long l = System.currentTimeMillis();
                renderScreen(g);
                MidiPlayer.warmUp();
                long l2 = System.currentTimeMillis();
                long delay = l2 - l;
                if (delay < 65)
                    Thread.sleep(65L - delay);
                else
                    Thread.yield();
            }
            catch (Exception exception) { exception.printStackTrace(); }
            visible = true;
        }
    }

    public void renderScreen(Graphics g)
    {
        switch (currentScreen)
        {
        case 1: //loading screen
            g.setColor(0);
            g.fillRect(0, 0, 132, 140);
            g.setColor(0xffffff);
            g.drawString("Loading ...", 66, 56, 17);
            g.drawString("Please wait", 66, 77, 17);
            loadDone = true;
            break;

        case 2: //logo with fade-in
        	g.drawImage(splashImages[0], 66, 70, 3);
            if (flashColor != 0)
            {
                // 18480 = 132 * 140, one ARGB pixel for each pixel of the 132x140 area that
                // drawRGB blends using alpha.
                int[] overlay = new int[18480];
                for (int i = 0; i < overlay.length; i++)
                    overlay[i] = flashColor;

                g.drawRGB(overlay, 0, 132, 0, 0, 132, 140, true);
                // 285212672 is 0x11000000, one alpha step: a start value of 0xFF000000 reaches
                // zero after 15 frames.
                flashColor -= 285212672;
                // Stamped on every fade frame, so the 3-second hold below counts from the last
                // fade step.
                lastTime = System.currentTimeMillis();
            }
            else
            {
                g.drawImage(splashImages[0], 66, 70, 3);
                if (System.currentTimeMillis() - lastTime > 3000L)
                    changeScreen(3, true);
            }
            break;

        case 3: //splash with bouncing sprites, any key continues
            g.drawImage(splashImages[0], 0, 0, 20);
            if (flashColor != 0)
            {
                int[] overlay = new int[18480];
                for (int j = 0; j < overlay.length; j++)
                    overlay[j] = flashColor;

                g.drawRGB(overlay, 0, 132, 0, 0, 132, 140, true);
                flashColor -= 285212672;
            }
            else
            {
                // Toggles the prompt image every 500 ms.
                if (System.currentTimeMillis() - lastTime > 500L)
                {
                    lastTime = System.currentTimeMillis();
                    blink = !blink;
                }
                for (int k = 0; k < 3; k++)
                {
                    // Speed flips once a sprite is outside 8..124 horizontally or 8..132
                    // vertically. The check runs before the move, so a sprite can overshoot by one
                    // step: x 123 with dx 3 moves to 126, then the next frame flips dx and moves
                    // it back to 123.
                    spriteDX[k] = spriteX[k] >= 8 && spriteX[k] <= 124 ? spriteDX[k] : -spriteDX[k];
                    spriteDY[k] = spriteY[k] >= 8 && spriteY[k] <= 132 ? spriteDY[k] : -spriteDY[k];
                    spriteX[k] += spriteDX[k];
                    spriteY[k] += spriteDY[k];
                    spriteFrame[k]++;
                    if (spriteFrame[k] > 2)
                        spriteFrame[k] = 0;
                    // Transform 2 is Sprite.TRANS_MIRROR, so sprites moving right are drawn
                    // mirrored.
                    int transform = spriteDX[k] > 0 ? 2 : 0;
                    g.drawRegion(spriteFrames[spriteFrame[k]], 0, 0, spriteFrames[spriteFrame[k]].getWidth(), spriteFrames[spriteFrame[k]].getHeight(), transform, spriteX[k], spriteY[k], 17);
                }

                if (blink)
                    g.drawImage(splashImages[1], 66, 112, 17);
            }
            // Any key pressed since the last frame moves on to screen 4 through the loading
            // screen; this check also runs during the fade.
            if (lastKey != 0)
                changeScreen(4, true);
            break;

        case 6: //zone screen
            gameLogic.render(g);
            break;

        default:
            break;
        }
        lastKey = 0;
    }
}
