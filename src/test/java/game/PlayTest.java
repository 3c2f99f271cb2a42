package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

/**
 * Zone 0, from the start rightwards: the spring under the start, which throws the falling hero
 * back up, an emerald, a heart, a still enemy, a stone thrown past the stone-hit item and the
 * enemy on its path, the jump-through platform with a brilliant on it, then the spawner's walkers
 * and the bomb.
 */
public class PlayTest {

    @Test
    public void walkJumpThrowTakeBonusesAndGetHit() {
        GameSprite spring = Phone.sprite(10);
        Phone.waitFor("the spring's pressed frame", () -> Phone.get(spring, "imageIndex") == 1);
        Phone.waitFor("the spring's throw", () -> Hero.instance.state == -4);
        Phone.hold(Canvas.KEY_NUM6, "the hero off the spring", () -> Phone.heroX() >= 128);
        Phone.waitFor("the hero on the floor", () -> Hero.instance.state == -2 && Phone.heroY() == 504);

        // Two keys tapped between two frames are each taken once, and neither sticks.
        GameCanvas.instance.keyPressed(Canvas.KEY_NUM4);
        GameCanvas.instance.keyReleased(Canvas.KEY_NUM4);
        GameCanvas.instance.keyPressed(Canvas.KEY_NUM6);
        GameCanvas.instance.keyReleased(Canvas.KEY_NUM6);
        Phone.sleep(300);
        int x = Phone.heroX();
        Phone.sleep(300);
        assertEquals(x, Phone.heroX());

        Phone.hold(Canvas.KEY_NUM6, "the emerald's 10 points", () -> ZoneScreen.score == 10);
        assertNotNull(Phone.lastPlayer());
        assertSame(Phone.player(104988782), Phone.lastPlayer());
        Phone.hold(Canvas.KEY_NUM6, "the heart's life", () -> ZoneScreen.lives == 17);

        // The still enemy costs a life; the hero blinks for 3 s and touches nothing meanwhile.
        Phone.hold(Canvas.KEY_NUM6, "the hit", () -> ZoneScreen.lives == 16);
        long hit = System.currentTimeMillis();
        assertTrue(hitTime() > 0);
        Phone.walkTo(220);
        Phone.waitFor("the blinking to end", () -> hitTime() == 0);
        assertTrue(System.currentTimeMillis() - hit > 2500);
        assertEquals(16, ZoneScreen.lives);

        // A stone thrown to the right marks the stone-hit item and freezes the enemy on its path.
        GameSprite item = Phone.sprite(7);
        GameSprite enemy = Phone.sprite(21);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the enemy frozen", () -> ((Long) Phone.field(GameSprite.class, enemy, "frozenSince")) > 0);
        assertEquals(1, Phone.get(item, "imageIndex"));
        Phone.hold(Canvas.KEY_NUM6, "the stone-hit item's 100 points", () -> ZoneScreen.score == 110);

        // Up through the platform, which holds the hero when it comes down on it.
        Phone.walkTo(360);
        Phone.hold(Canvas.KEY_NUM2, "the hero in the air", () -> Hero.instance.state == -4);
        Phone.land();
        assertEquals(456, Phone.heroY());
        Phone.waitFor("the brilliant's 100 points", () -> ZoneScreen.score == 210);

        // The spawner lets out walkers; the bomb destroys them.
        Phone.waitFor("walkers", () -> Phone.sprites(25).size() + Phone.sprites(26).size() > 0, 60000);
        Vector walkers = Phone.sprites(25);
        Vector more = Phone.sprites(26);
        for (int i = 0; i < more.size(); i++) {
            walkers.addElement(more.elementAt(i));
        }
        GameSprite bomb = Phone.sprite(1);
        Phone.walkTo(Phone.get(bomb, "x"));
        Phone.waitFor("the bomb taken", () -> !GameSprite.objects.contains(bomb));
        int tick = GameSprite.tick;
        Phone.waitFor("the bomb's tick to end", () -> GameSprite.tick > tick + 1);
        for (int i = 0; i < walkers.size(); i++) {
            assertFalse(GameSprite.objects.contains(walkers.elementAt(i)));
        }

        // A stone thrown to the left and lying still freezes a walker that walks left into it on
        // the floor, where walkers rest at y 508.
        Phone.press(Canvas.KEY_NUM4);
        Phone.press(Canvas.KEY_NUM5);
        Phone.waitFor("the stone at rest", () -> GameSprite.stone != null && Phone.get(GameSprite.stone, "dx") == 0);
        GameSprite stone = GameSprite.stone;
        GameSprite[] walker = new GameSprite[1];
        Display.getDisplay(GameLet.instance).callSerially(() -> {
            GameSprite.spawn(25, Phone.get(stone, "x") + 8, 508, 512, 512, true, new int[] {-4}, new int[] {0});
            walker[0] = (GameSprite) GameSprite.pendingObjects.lastElement();
        });
        Phone.waitFor("the walker frozen", () -> walker[0] != null
                && ((Long) Phone.field(GameSprite.class, walker[0], "frozenSince")) > 0);
        assertEquals(-4, Phone.get(walker[0], "dx"));
    }

    private static long hitTime() {
        return ((Long) Phone.field(Hero.class, Hero.instance, "hitTime")).longValue();
    }
}
