/*
 * Runs the game as a MIDlet. The constructor registers it with ScreenManager, and startGame builds
 * the GameCanvas once, then shows whichever screen is current, or the canvas. loadScreen and
 * unloadScreen switch on screen ids to set up and release each screen's menus, images and sounds.
 * All resources sit in one cache indexed by the top byte of a resource id, read from a single file
 * or from a bank file that fills several slots. Raw bytes are converted in place into images or
 * sound players on first use.
 */
package game;

import app.screen.ScreenManager;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameLet extends MIDlet implements GameConstants {

	/**
	 * Each slot holds null, raw bytes, a decoded Image[] or a MidiPlayer. The slot number is bits
	 * 24-31 of the resource id, so that byte must stay below 108.
	 */
	private static final Object[] resourceCache = new Object[108];

	private static long randomSeed;

	private static int lastRandom;

	private static int repeatCount;

	public static GameLet instance;

	public static boolean loadFailed;

	public static boolean musicEnabled = true;

	public static boolean soundEnabled = true;

	public static boolean debugEnabled;

	private boolean initialized;

	public void initGame() {
		instance = this;
		new GameCanvas();
	}

	public void startGame() throws MIDletStateChangeException {
		// Because initGame runs only on the first start, resuming after a pause keeps the existing
		// canvas.
		if (!initialized) {
			initialized = true;
			initGame();
		}

		Displayable currentScreen = ScreenManager.getCurrentScreen(Display
				.getDisplay(this));
		if (currentScreen == null) {
			ScreenManager.showScreen(Display.getDisplay(this),
					GameCanvas.instance);
		} else {
			ScreenManager.showScreen(Display.getDisplay(this), currentScreen);
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		pauseApp();
		ScreenManager.shutdown();
	}

	public static void quit() {
		// destroyApp already calls shutdown, so this second call stops at ScreenManager's
		// cleanedUp guard.
		instance.destroyApp(true);
		ScreenManager.shutdown();
	}

	public static boolean loadScreen(int screenId) {
		boolean result = false;
		switch (screenId) {
		case 4:
			// The main menu starts at level 1 when saved progress loads, and at 0 otherwise.
			MenuScreen.selectedLevel = ZoneScreen.loadProgress(true) ? 1 : 0;
			ScreenManager
					.showScreen(Display.getDisplay(instance), MenuScreen.createMainMenu());
			break;
		case 5:
			ScreenManager.showScreen(Display.getDisplay(instance),
					MenuScreen.createGameMenu());
			break;
		case 2:
			GameCanvas.splashImages = new Image[] { loadImage(205522774) };
			GameCanvas.flashColor = 0xFF000000;
			break;
		case 3:
			MenuScreen.loadSettings();
			GameCanvas.flashColor = 0xFF000000;
			GameCanvas.splashImages = new Image[2];
			GameCanvas.splashImages[0] = loadImage(222370994);
			GameCanvas.splashImages[1] = loadImage(239141050);
			GameCanvas.spriteFrames = loadImages(356713258, 20, 13, true);
			GameCanvas.initSprites();
			if (musicEnabled) {
				try {
					getSound(54598257).play(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 6:
			// Returning from screen 5 keeps the running ZoneScreen; any other entry builds a new
			// one.
			if (GameCanvas.previousScreen != 5) {
				GameCanvas.gameLogic = new ZoneScreen();
			}
			break;
		case 12:
			ZoneScreen.instance.loadLevel();
			GameCanvas.nextScreen = 6;
			break;
		case 7:
			MenuScreen.createScoreCanvas().showNameEntry(ZoneScreen.score);
			break;
		case 8:
			ScreenManager.showScreen(Display.getDisplay(instance),
					MenuScreen.createScoreCanvas());
			break;
		default:
			break;
		}
		return result;
	}

	public static void unloadScreen(int screenId) {
		switch (screenId) {
		case 6:
			// Leaving for screen 12 or 5 frees only the sounds and keeps the slots listed in
			// mapIds, solidIds, hazardIds, objectIds and spriteKeys cached. Any other exit clears
			// all of them and disposes the logic with true.
			if (GameCanvas.nextScreen == 12 || GameCanvas.nextScreen == 5) {
				GameCanvas.gameLogic.dispose(false);
				releaseSounds(soundIds);
			} else {
				clearResources(mapIds);
				clearResources(solidIds);
				clearResources(hazardIds);
				clearResources(objectIds);
				clearResources(spriteKeys);
				releaseSounds(soundIds);
				GameCanvas.gameLogic.dispose(true);
			}
			break;
		case 2:
			GameCanvas.spriteFrames = null;
			GameCanvas.splashImages = null;
			clearResource(205522774);
			break;
		case 4:
			GameCanvas.spriteFrames = null;
			GameCanvas.splashImages = null;
			clearResource(222370994);
			clearResource(239141050);
			clearResource(356713258);
			try {
				// The music is stopped through its player before the slot is cleared. A getSound
				// call after clearResource would build a new player instead.
				getSound(54598257).stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			clearResource(54598257);
			break;
		default:
			break;
		}
	}

	private static void releaseSounds(int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			releaseSound(ids[i]);
		}
	}

	private static void clearResources(int[] resourceIds) {
		for (int i = 0; i < resourceIds.length; i++) {
			clearResource(resourceIds[i]);
		}
	}

	public static Image loadImage(int resourceId) {
		byte[] data = loadBytes(resourceId);
		return Image.createImage(data, 0, data.length);
	}

	public static Image[] loadImages(int resourceId, int frameWidth, int frameHeight, boolean cached) {
		return getImages(resourceId);
	}

	public static MidiPlayer getSound(int resourceId) {
		// A slot that holds bytes or nothing is replaced by a player built from loadBytes. That
		// player is then reused until releaseSound or clearResource empties the slot.
		int index = resourceId >> 24 & 255;
		if (resourceCache[index] == null
				|| (resourceCache[index] instanceof byte[])) {
			try {
				resourceCache[index] = new MidiPlayer(resourceId,
						loadBytes(resourceId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (MidiPlayer) resourceCache[index];
	}

	public static void releaseSound(int resourceId) {
		int index = resourceId >> 24 & 255;
		// Only a slot holding a player is stopped and emptied; raw bytes are left in place.
		if (resourceCache[index] != null
				&& !(resourceCache[index] instanceof byte[])) {
			((MidiPlayer) resourceCache[index]).stopAll();
			resourceCache[index] = null;
		}
	}

	public static Image[] getImages(int resourceId) {
		ensureLoaded(resourceId);
		int index = resourceId >> 24 & 255;
		// Decoded frames replace the raw bytes, so later calls return the same array until the
		// slot is cleared.
		if (resourceCache[index] instanceof byte[]) {
			resourceCache[index] = parseImages((byte[]) resourceCache[index], 0);
		}
		return (Image[]) resourceCache[index];
	}

	private static Image[] parseImages(byte[] data, int offset) {
		// The layout is one count byte, then for each image a two-byte big-endian length and that
		// many encoded bytes. For example, length bytes 0x01 and 0x2C give 300.
		int count = data[offset++] & 255;
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			int length = ((data[offset++] << 8) & 65280)
					+ (data[offset++] & 255);
			images[i] = Image.createImage(data, offset, length);
			offset += length;
		}
		return images;
	}

	public static byte[] loadBytes(int resourceId) {
		ensureLoaded(resourceId);
		// The slot must still hold raw bytes; after conversion to images or a player, this cast no
		// longer matches.
		return (byte[]) resourceCache[resourceId >> 24 & 255];
	}

	public static void clearResource(int resourceId) {
		resourceCache[resourceId >> 24 & 255] = null;
	}

	private static void ensureLoaded(int resourceId) {
		int index = resourceId >> 24 & 255;
		if (resourceCache[index] == null) {
			// Bits 16-23 select a bank and bits 0-15 give a length. For example, 0x03000100 is
			// slot 3, bank 0, read as 256 bytes from the file /3. A non-zero bank loads the whole
			// bank file instead.
			int bank = resourceId >> 16 & 255;
			if (bank == 0) {
				resourceCache[index] = readResource(index, resourceId & 65535);
			} else {
				loadResourceGroup(bank);
			}
		}
	}

	private static byte[] readResource(int id, int length) {
		byte[] data = new byte[length];
		try {
			DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(
					"/" + id));
			// If the file is missing or short, the error is printed and the zero-filled or partly
			// filled array is still cached.
			in.readFully(data);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	private static void loadResourceGroup(int bank) {
		try {
			DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(
					"/" + bank));
			// The layout is a count byte, then for each entry a slot byte, a two-byte big-endian
			// length and the data. Each entry overwrites its slot, even one already converted to
			// images or a player.
			int count = in.read() & 255;
			for (int i = 0; i < count; i++) {
				int id = in.read() & 255;
				int length = ((in.read() << 8) & 65280) + (in.read() & 255);
				byte[] data = new byte[length];
				in.readFully(data);
				resourceCache[id] = data;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int randomBits(int n) {
		// This is a 48-bit linear congruential step with java.util.Random's multiplier and
		// increment; it returns the top n of the 48 bits.
		randomSeed = (randomSeed * 25214903917L + 11L) & 281474976710655L;
		return (int) (randomSeed >>> 48 - n);
	}

	public static int nextRandom(int bound) {
		int x = 0;
		// A power-of-two bound scales 31 bits down by multiply and shift; bound 8, for example,
		// keeps the top 3 bits. Bound 0 also passes this test and yields 0. Other bounds reject
		// draws that fall in the incomplete last block, so every value from 0 to bound-1 is
		// equally likely.
		if ((bound & -bound) == bound) {
			x = (int) ((bound * (long) randomBits(31)) >> 31);
		} else {
			int bits, val;
			do {
				bits = randomBits(31);
				val = bits % bound;
			} while (bits - val + (bound - 1) < 0);
			x = val;
		}
		// avoid returning the same value more than a few times in a row
		if (x == lastRandom && repeatCount < 2) {
			repeatCount++;
			x = nextRandom(bound);
		} else {
			repeatCount = 0;
		}
		lastRandom = x;
		return x;
	}

	public GameLet() {
		ScreenManager.midlet = this;
	}

	public void startApp() {
		ScreenManager.instance.start();
	}
}
