package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameSprite implements GameConstants {
	/**
	 * The list of active sprites
	 */
	public static final Vector objects = new Vector();
	/**
	 * The list of pending sprites
	 */
	public static final Vector pendingObjects = new Vector();
	/**
	 * The spawn count for bees
	 */
	public static int spawnCount = 0;
	
	/**
	 * The bonus count
	 */
	public static int bonusCount = 1;
	
	/**
	 * The tick counter
	 */
	public static int tick = 1;
	
	/**
	 * The thrown stone
	 */
	public static GameSprite stone;
	/**
	 * The sprite table
	 * 
	 * TypeId, Width, Height, Image key
	 */
	public static final int[][] spriteTable = new int[][] {
		{1, 16, 16, 289538300},
		{0, 16, 16, 507642301},
		{5, 17, 18, 306315568},
		{6, 16, 16, 4326249},
		{7, 16, 16, 255983884},
		{8, 16, 16, 423756334},
		{9, 16, 16, 524419808},
		{10, 16, 16, 490864973},
		{14, 16, 16, 272761057},
		{15, 16, 21, 457310757},
		{20, 20, 13, 356713258},
		{21, 16, 16, 541196754},
		{25, 16, 16, 474088832},
		{26, 16, 16, 21103447},
		{27, 10, 10, 323092688},
		{28, 16, 16, 440533341},
		{30, 18, 18, 406979716}
	};
	
	// Dynamic Variables
	/**
	 * The image to draw
	 */
	private Image[] image;
	/**
	 * What type of object
	 */
	private int type;
	/**
	 * The X and Y position
	 */
	private int x, y;
	/**
	 * The X and Y speed
	 */
	private int dx, dy;
	/**
	 * The image transform
	 */
	private int flip;
	/**
	 * The image size
	 */
	private int w, h, hw, hh;
	/**
	 * Visible?
	 */
	private boolean visible = true;
	/**
	 * Queued?
	 */
	private boolean queued = false;
	/**
	 * Touched by the thrown stone?
	 */
	private boolean hit = false;
	/**
	 * The collision object size
	 */
	private int collW, collH, colw2, colh2;
	/**
	 * Frozen since?
	 */
	private long frozenSince;
	/**
	 * Flashing since?
	 */
	private long flashingSince;
	/**
	 * The path index
	 */
	private int pathIndex;
	/**
	 * The image index to draw
	 */
	private int imageIndex;
	/**
	 * Reversing path?
	 */
	private boolean pathReverse;
	/**
	 * The path travel x and y deltas
	 */
	private int[] pathX, pathY;
	
	/**
	 * Loads the sprites from data
	 * 
	 * @param data The data to laod from
	 */
	public static void loadObjects(byte[] data) throws IOException {
		// bonusCount counts types 5, 6, 8 and 9 here, and remove() decrements it for the same
		// types, so it drops to zero once all of them are taken. Objects are appended, so clearAll
		// must run before loading a new level.
		bonusCount = 0;
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// Layout: a short count, then per object six shorts (type, x, y, collision w, collision h,
		// path length), then that many x/y short pairs.
		short length = in.readShort();
		for (int x = 0; x < length; x++) {
			short type = in.readShort();
			if (type == 5 || type == 6 || type == 8 || type == 9) bonusCount++;
			short posX = in.readShort();
			short posY = in.readShort();
			short collW = in.readShort();
			short collH = in.readShort();
			// Must be at least 1, since the constructor reads pathX[0]; zero throws
			// ArrayIndexOutOfBoundsException and a negative value throws
			// NegativeArraySizeException.
			short pathLength = in.readShort();
			int[] pathX = new int[pathLength];
			int[] pathY = new int[pathLength];
			for (int y = 0; y < pathLength; y++) {
				pathX[y] = in.readShort();
				pathY[y] = in.readShort();
			}
			// Loaded objects start unqueued and do nothing until updateVisibility marks them.
			GameSprite object = new GameSprite(type, posX, posY, collW, collH, true, pathX, pathY);
			objects.addElement(object);
		}
		spawnCount = 0;
	}
	
	/**
	 * Flushes the pending objects list
	 */
	public static void flushPending() {
		// spawn adds to this list instead of objects, so nothing is inserted into objects while
		// tickAll walks it.
		for (int x = 0; x < pendingObjects.size(); x++) {
			objects.addElement(pendingObjects.elementAt(x));
		}
		pendingObjects.removeAllElements();
	}
	
	/**
	 * Spawns a object
	 * 
	 * @param type The type of object
	 * @param x The X position
	 * @param y The Y position
	 * @param collW The collision object width
	 * @param collH The collision object height
	 * @param visible Is it visble?
	 * @param pathX The X path of object
	 * @param pathY The Y path of object
	 */
	public static void spawn(int type, int x, int y, int collW, int collH, boolean visible, int[] pathX, int[] pathY) {
		GameSprite object = new GameSprite(type, x, y, collW, collH, visible, pathX, pathY);
		// Queued at once so a spawned object updates on the first tick after flushPending, even
		// before updateVisibility runs.
		object.queued = true;
		pendingObjects.addElement(object);
	}
	
	/**
	 * Is the object in view
	 */
	public static boolean isInView(GameSprite object) {
		// Positions are centres, so the sprite rectangle starts half a size up and left. The view
		// is 132x140 pixels at the negated map offset.
		return (ZoneScreen.rectsOverlap(
			object.x - object.hw, object.y - object.hh, object.w, object.h, 
			-ZoneScreen.instance.scrollX, -ZoneScreen.instance.scrollY, 132, 140));
	}
	
	/**
	 * Marks the objects whose collision area touches the hero as queued
	 */
	public static void updateVisibility() {
		for (int x = 0; x < objects.size(); x++) {
			GameSprite object = (GameSprite) objects.elementAt(x);
			// An object is active only while its collision area touches the hero; spawned objects
			// use 512x512 so they stay active over a wide area.
			object.setQueued(Hero.instance.collides(object.x - object.colw2, object.y - object.colh2, object.collW, object.collH, false));
		}
	}
	
	/**
	 * Updates the logic of all the objects
	 */
	public static void tickAll() {
		tick++;
		// Walks a copy, since update can remove objects; a removed object is no longer queued.
		GameSprite[] all = new GameSprite[objects.size()];
		objects.copyInto(all);
		for (int x = 0; x < all.length; x++) {
			GameSprite object = all[x];
			if (object.queued) object.update();
		}
	}
	
	/**
	 * Renders all the objects
	 */
	public static void renderAll(Graphics g) {
		for (int x = 0; x < objects.size(); x++) {
			GameSprite object = (GameSprite) objects.elementAt(x);
			if (object.visible && isInView(object)) object.draw(g);
		}
	}
	
	/**
	 * Clears all objects
	 */
	public static void clearAll() {
		objects.removeAllElements();
		pendingObjects.removeAllElements();
		stone = null;
	}
	
	/**
	 * Constructs a new object
	 * 
	 * @param type The type of object
	 * @param x The X position
	 * @param y The Y position
	 * @param collW The collision object width
	 * @param collH The collision object height
	 * @param visible Is it visble?
	 * @param pathX The X path of object
	 * @param pathY The Y path of object
	 */
	private GameSprite(int type, int x, int y, int collW, int collH, boolean visible, int[] pathX, int[] pathY) {
		this.type = type;
		int imageIndex = 0;
		// An unknown type keeps row 0, so it gets the size and image of type 1.
		for (int i = 0; i < spriteTable.length; i++) {
			if (spriteTable[i][0] == this.type) {
				imageIndex = i;
				break;
			}
		}
		this.w = spriteTable[imageIndex][1];
		this.h = spriteTable[imageIndex][2];
		this.image = GameLet.loadImages(spriteTable[imageIndex][3], w, h, true);
		this.x = x;
		this.y = y;
		this.collW = collW;
		this.collH = collH;
		this.visible = visible;
		this.dx = pathX[0];
		this.dy = pathY[0];
		this.pathX = pathX;
		this.pathY = pathY;
		// Here a positive first x delta means no transform, which is the reverse of the rule in
		// advancePath.
		this.flip = dx > 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
		// Half sizes make x and y the centre; a 17x18 sprite gives hw 8 and hh 9.
		this.hw = w / 2;
		this.hh = h / 2;
		this.colw2 = collW / 2;
		this.colh2 = collH / 2;
		// Only the most recently built type 27 becomes the stone; remove() clears it.
		if (this.type == 27) stone = this;
		// Starts the one-second lifetime checked in update.
		if (this.type == 28) this.flashingSince = System.currentTimeMillis();
	}
	
	/**
	 * Marks the object as queued
	 * 
	 * @param queued Is the object queued?
	 */
	private void setQueued(boolean queued) {
		this.queued = queued;
	}
	
	/**
	 * Updates the state of the object and handles itself
	 */
	private void update() {
		// Revive frozen objects
		if (frozenSince > 0) {
			// While frozen, visibility toggles every 500 ms; after 3000 ms the object thaws and is
			// shown again. flashingSince starts at 0 for most types, so the first frozen tick
			// toggles at once.
			if (System.currentTimeMillis() - flashingSince > 500) {
				flashingSince = System.currentTimeMillis();
				visible = !visible;
			}
			if (System.currentTimeMillis() - frozenSince > 3000) {
				frozenSince = 0;
				visible = true;
			}
		}
		// Type ranges: below 5 pickups, 5 to 13 moveable items, 14 to 21 enemies, 22 to 26 falling
		// walkers, 27 the stone, 28 a timed effect, above 28 a spawner.
		if (type < 5) {
			// Get pickups
			if (Hero.instance.collides(x - hw, y - hh, w, h, true)) {
				remove();
				if (type == 0) {
					ZoneScreen.lives++;
					if (GameLet.soundEnabled) GameLet.getSound(104988782).play(1);
				}
				if (type == 1)  {
					// Backwards, since remove() takes the object out of the list
					for (int i = objects.size() - 1; i >= 0; i--) {
						GameSprite object = (GameSprite) objects.elementAt(i);
						if (object.type == 25 || object.type == 26) {
							// Removing type 25 or 26 spawns a type 28 into pendingObjects, so this
							// loop never sees it.
							object.remove();
						}
					}
					if (GameLet.soundEnabled) GameLet.getSound(121765999).play(1);
				}
			}
		} else if (type < 14) {
			// Moveable items
			boolean touchesHero = Hero.instance.collides(x - hw, y - hh, w, h, true);
			if (type == 5 && touchesHero) {
				ZoneScreen.score += 10;
				remove();
				if (GameLet.soundEnabled) GameLet.getSound(104988782).play(1);
			} else if (type == 6 && touchesHero) {
				ZoneScreen.score += 100;
				remove();
				if (GameLet.soundEnabled) GameLet.getSound(104988782).play(1);
			} else if (type == 7) {
				// Type 7 shows frame 1 and can be collected only after the stone has touched it.
				imageIndex = hit ? 1 : 0;
				if (hit && touchesHero) {
					ZoneScreen.score += 100;
					remove();
					if (GameLet.soundEnabled) GameLet.getSound(121765999).play(1);
				}
				if (stone != null && !hit) {
					hit = ZoneScreen.rectsOverlap(x - hw, y - hh, w, h, stone.x - stone.hw, stone.y - stone.hh, stone.w, stone.h);
				}
			} else if (type < 10) {
				if (pathReverse) {
					x -= pathX[pathIndex];
					y -= pathY[pathIndex];
				} else {
					x += pathX[pathIndex];
					y += pathY[pathIndex];
				}
				advancePath();
				if (touchesHero) {
					ZoneScreen.score += (type == 8 ? 5 : 15);
					remove();
					if (GameLet.soundEnabled) GameLet.getSound(138543234).play(1);
				}
			} else if (type == 10) {
				if (touchesHero) {
					if (Hero.instance.state == -3) {
						Hero.instance.nextKey = 100;
						this.imageIndex = 1;			
					}
				}
			}
		} else if (type < 22) {
			// Enemies
			boolean touchesHero = Hero.instance.collides(x - hw, y - hh, w, h, true);
			boolean touchesStone = false;
			if (stone != null) {
				// Overlap with the stone counts only if the first path delta made dx or dy
				// non-zero.
				touchesStone = dx != 0 || dy != 0 ? ZoneScreen.rectsOverlap(x - hw, y - hh, w, h, stone.x - stone.hw, stone.y - stone.hh, stone.w, stone.h) : false;
			}
			if (type == 14) {
				if (touchesHero && frozenSince == 0) Hero.instance.handleKey(101);
				if (touchesStone) this.frozenSince = System.currentTimeMillis();
			} else if (type == 15) { 
				if (touchesHero && frozenSince == 0) Hero.instance.handleKey(101);
				if (touchesStone) this.frozenSince = System.currentTimeMillis();
			} else if (type < 22) { 
				// Enemies moving along their path
				if (frozenSince == 0) {
					if (pathReverse) {
						x -= pathX[pathIndex];
						y -= pathY[pathIndex];
					} else {
						x += pathX[pathIndex];
						y += pathY[pathIndex];
					}
				}
				// The path index advances even while frozen, so movement resumes from a later step
				// after thawing.
				advancePath();
				if (touchesHero && frozenSince == 0) Hero.instance.handleKey(101);
				if (touchesStone) this.frozenSince = System.currentTimeMillis();
			}
		} else if (type < 27) {
			boolean touchesStone = false;
			if (stone != null) {
				touchesStone = dx != 0 || dy != 0 ? ZoneScreen.rectsOverlap(x - hw, y - hh, w, h, stone.x - stone.hw, stone.y - stone.hh, stone.w, stone.h) : false;
			}
			if (touchesStone) this.frozenSince = System.currentTimeMillis();
			if (Hero.instance.collides(x - hw, y - hh, w, h, true)) {
				if (frozenSince == 0) Hero.instance.handleKey(101);
			}
			boolean ow = ZoneScreen.instance.collides(x + dx - hw, y - hh - 2, w, h - 2) || ZoneScreen.instance.isOutOfBounds(x, y, dx, 0);
			boolean oh = ZoneScreen.instance.collides(x - hw, y + dy - hh, w, h) || ZoneScreen.instance.isOutOfBounds(x, y, 0, dy);
			if (ow && frozenSince == 0) dx = -dx;
			else x += dx;
			if (oh && frozenSince == 0) {
				dy = 0;
				// Rounds y down to a multiple of 4 to match the 4-pixel fall step; 37 becomes 36.
				y = y >> 2 << 2;
			} else {
				dy = 4;
				y += dy;
			}
			// Objects within 24 pixels of the map bottom are dropped.
			if (y >= ZoneScreen.instance.map.pixelHeight - 24) remove();
		} else if (type == 27) {
			if (Hero.instance.collides(x + dx - hw, y - hh, w, h, true)) {
				Hero.instance.canThrow = true;
				remove();
				if (GameLet.soundEnabled) GameLet.getSound(188874869).play(1);
			} else {
				boolean ow = ZoneScreen.instance.collides(x + dx - hw, y - hh - 2, w, h - 2) || ZoneScreen.instance.isOutOfBounds(x, y, dx, 0);
				boolean oh = ZoneScreen.instance.collides(x - hw, y + dy - hh, w, h) || ZoneScreen.instance.isOutOfBounds(x, y, 0, dy);
				if (ow) dx = -dx;
				else x += dx;
				if (oh) {
					dy = 0;
					y = y >> 2 << 2;
				} else {
					dy = 4;
					y += dy;
				}
				// dx moves one step toward zero each tick, so 3 becomes 2, 1, 0; only one of these
				// two lines changes it per tick.
				if (dx > 0) dx--;
				if (dx < 0) dx++;
			}
		} else if (type == 28) {
			// On expiry the matching spawnCount++ is undone, which frees one of the four spawn
			// slots.
			if (System.currentTimeMillis() - this.flashingSince > 1000) {
				remove();
				spawnCount--;
			}
		} else {
			if (pathReverse) {
				x -= pathX[pathIndex];
				y -= pathY[pathIndex];
			} else {
				x += pathX[pathIndex];
				y += pathY[pathIndex];
			}
			advancePath();
			// Spawns only when nothing is pending and fewer than four spawned walkers or their
			// effects remain.
			if (pendingObjects.size() == 0 && spawnCount < 4) {
				int i = GameLet.nextRandom(79);
				int type = -1;
				// Only i above 77 gives type 25 and only i below 1 gives type 26; any other value
				// spawns nothing.
				if (i > 77) {
					type = 25;
				} else if (i < 1) {
					type = 26;
				}
				if (type > 0) {
					spawn(type, x, y, 512, 512, true, new int[] {GameLet.nextRandom(2) < 1 ? -4 : 4}, new int[] {0});
					spawnCount++;
				}
			}
		}
	}
	
	/**
	 * Advances along the path array
	 */
	private void advancePath() {
		// Negative delta means no transform; when reversed the deltas are subtracted, so the flip
		// is inverted.
		flip = pathX[pathIndex] < 0 ? Sprite.TRANS_NONE : Sprite.TRANS_MIRROR;
		if (pathReverse) flip = flip == 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
		pathIndex++;
		// Reaching the end restarts at index 0 in reverse, so the object retraces its net move;
		// the path {2, 2, -1} moves +3, then -3, back to the start.
		if (pathIndex >= pathX.length) {
			pathIndex = 0;
			pathReverse = !pathReverse;
		}
	}
	
	/**
	 * Draws the object
	 * 
	 * @param g The graphics object to use
	 */
	private void draw(Graphics g) {
		int scrollX = ZoneScreen.instance.scrollX;
		int scrollY = ZoneScreen.instance.scrollY;
		// The frame advances only on ticks divisible by frameMod.
		int frameMod = 1;
		switch (type) {
		case 10:
			frameMod = 4;
			break;
		case 21:
			frameMod = 4;
			break;
		case 25:
			frameMod = 2;
			scrollY -= 2;
			break;
		case 26:
			scrollY -= 2;
			break;
		case 28:
			frameMod = 2;
			break;
		}
		if (visible) {
			// Type 7 frames are set by update, and type 10 only drops back from frame 1 to 0 here.
			if (image.length > 0 && tick % frameMod == 0 && type != 7) {
				if (type == 10 && imageIndex == 1) {
					imageIndex = 0;
				}
				if (type != 10) {
					imageIndex++;
				}
				if (imageIndex == image.length) imageIndex = 0;
			}
			// Anchor 3 is HCENTER | VCENTER, matching the centred x and y.
			g.drawRegion(image[imageIndex], 0, 0, image[imageIndex].getWidth(), image[imageIndex].getHeight(), flip, x + scrollX, y + scrollY, 3);
		}
	}
	
	/**
	 * Remove this object
	 */
	public void remove() {
		if (type == 25 || type == 26) {
			// Types 25 and 26 leave a type 28 effect at the same spot.
			spawn(28, x, y, 512, 512, true, new int[] {0}, new int[] {0});
		}
		if (type == 27) {
			stone = null;
		}
		if (type == 5 || type == 6 || type == 8 || type == 9) {
			bonusCount--;
		}
		queued = false;
		objects.removeElement(this);
	}
	
	/**
	 * The current string value
	 * 
	 * @return The type of sprite
	 */
	public String toString() {
		return "type: " + type;
	}
}
