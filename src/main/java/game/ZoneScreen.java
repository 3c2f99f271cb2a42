/*
 * Runs one game zone. It loads the zone's tile map, solid and hazard rectangles, objects and hero
 * start, then drives a state machine from render: state 9 slides in a "Get Ready" banner, 10 is
 * play against a 180-second countdown, and 11 slides in a result banner and then retries, moves to
 * the next zone or leaves for the score screens. Zone, score and lives are static, so they carry
 * over from one ZoneScreen to the next. savedScore and savedLives are checkpoints taken when a
 * zone is cleared, and saveProgress and loadProgress keep them, with the zone, in a record store.
 * Key presses come in through queueKey and reach the hero during render.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class ZoneScreen implements GameConstants {
   public static ZoneScreen instance;
   /**
    * Scroll offsets are zero or negative; scrollView clamps them to at most 0.
    */
   public int scrollX;
   public int scrollY;
   public int screenWidth = 132;
   public int screenHeight = 140;
   public static int state;
   public static int zone;
   public static int savedScore;
   public static int savedLives;
   public static int score;
   public static int lives;
   public static long secondsLeft;
   /**
    * Absolute time in milliseconds at which the countdown reaches zero; secondsLeft is recomputed
    * from it every play frame.
    */
   public static long deadline;
   private Image[] icons;
   private Image[] digits;
   /**
    * Two-slot key buffer: pendingKey is the key applied this frame, and queuedKey holds one
    * further key pressed while it was still pending.
    */
   private static int pendingKey;
   private static int pendingKeyValid;
   /**
    * Raised by addPending; while above zero, each play frame shifts the queued key into the
    * pending slot.
    */
   private static int pendingCount;
   private static int queuedKey;
   private static int queuedValid;
   private long stateStartTime;
   public boolean lifeLost;
   private int introOffset;
   private String[] messages;
   public TileLayer map;
   public int limitX;
   public int limitY;
   /**
    * Each row is x, y, width, height in map pixels, as read by loadLevel.
    */
   public int[][] solids = null;
   public int[][] hazards = null;
   public int floorY;
   public int floorTop;
   public static boolean restoring;

   public ZoneScreen() {
      if(restoring) {
         score = savedScore;
         lives = savedLives;
      }

      // Zone 0 starts a new game with 16 lives, overriding any restored values.
      if(zone == 0) {
         score = savedScore = 0;
         savedLives = lives = 16;
      }

      this.icons = GameLet.loadImages(373424917, 12, 12, true);
      this.digits = GameLet.loadImages(390202635, 8, 8, true);
      // loadLevel ends with setState(9), so every zone opens with the intro banner.
      this.loadLevel();
      instance = this;
      // Clears the key buffer so no key from the previous screen reaches the hero.
      pendingKey = pendingKeyValid = pendingCount = queuedKey = queuedValid = 0;
   }

   private boolean checkInput() {
      if(state == 10) {
         // Key code 35 (the pound key in MIDP) leaves for screen 5; returning false makes render
         // skip the rest of the frame.
         if(pendingKey == 35) {
            GameCanvas.changeScreen(5, false);
            pendingKey = pendingKeyValid = pendingCount = queuedKey = queuedValid = 0;
            return false;
         }

         Hero.instance.handleKey(pendingKey);
         // With no count pending, pendingKey stays put and is handed to the hero again every
         // frame.
         if(pendingCount > 0) {
            // A queued key equal to the pending one is dropped, so the pending slot empties
            // instead of repeating it.
            if(pendingKey == queuedKey) {
               queuedKey = queuedValid = 0;
            }

            pendingKey = queuedKey;
            pendingKeyValid = queuedValid;
            queuedKey = queuedValid = 0;
            if(pendingCount > 1) {
               --pendingCount;
            } else {
               pendingCount = 0;
            }
         }
      }

      return true;
   }

   /**
    * Only one key can wait: a second press while the pending slot is in use overwrites queuedKey.
    */
   public void queueKey(int k) {
      if(pendingKey == 0 || pendingKeyValid == 0) {
         pendingKey = k;
         pendingKeyValid = 1;
      } else {
         queuedKey = k;
         queuedValid = 1;
      }

   }

   public void addPending(int k) {
      ++pendingCount;
   }

   /**
    * Overlap is strict on both axes, so rectangles that only touch do not count: (0,0,10,10)
    * against (10,0,5,5) gives 0+10 > 10, which is false.
    */
   public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      return y1 < y2?(y1 + h1 > y2?(x1 < x2?x1 + w1 > x2:x2 + w2 > x1):false):(y2 + h2 > y1?(x1 < x2?x1 + w1 > x2:x2 + w2 > x1):false);
   }

   public static void loseLife() {
      // Lives never drop below 0; lifeLost marks the round as failed.
      if(lives > 0) {
         --lives;
      }

      instance.lifeLost = true;
   }

   public void render(Graphics g) {
      GameSprite.flushPending();
      if(this.checkInput()) {
         this.updateTimer();
         this.renderState(g);
         // Within 6 px of the deepest position, or past it, the view snaps to floorY.
         if(this.scrollY < -this.floorTop) {
            this.scrollY = -this.floorY;
         }
      }

   }

   private void renderState(Graphics g) {
      switch(state) {
      case 9:
      case 11:
         g.setColor(0);
         g.fillRect(0, 0, 132, 140);
         this.drawMessage(g, this.introOffset, this.messages[0], this.messages[1]);
         // introOffset climbs from -66 to 66 by 4 a frame, 33 frames in all; stateStartTime keeps
         // resetting while it slides, so the 2.5-second hold counts from arrival.
         if(this.introOffset == 66) {
            if(System.currentTimeMillis() - this.stateStartTime > 2500L) {
               if(state == 9) {
                  // The extra second makes the first computed value 180 rather than 179, because
                  // (deadline - now) / 1000 truncates a value just under 181000.
                  deadline = (secondsLeft + 1L) * 1000L + System.currentTimeMillis();
                  this.setState(10);
               } else if(!this.advanceStage()) {
                  this.checkHighScore();
               } else {
                  GameCanvas.changeScreen(12, true);
               }
            }
         } else {
            this.introOffset += 4;
            this.stateStartTime = System.currentTimeMillis();
         }
         break;
      case 10:
         // Bands 21 pixels high are painted from y 119 upward, one per colour, behind the map.
         int i = 119;

         for(int x = 0; x < highlightColors.length; ++x) {
            g.setColor(highlightColors[x]);
            g.fillRect(0, i, 132, 21);
            i -= 21;
         }

         this.map.draw(g);
         GameSprite.renderAll(g);
         Hero.instance.paint(g);
         break;
      }

      // status bar: score, time left, lives
      int iconY = 1;
      // The status bar is drawn in every state, over the scene; anchor 20 is TOP|LEFT.
      g.drawImage(this.icons[1], 4, iconY, 20);
      this.drawNumber(g, 18, 3, score, 5);
      g.drawImage(this.icons[2], 55, iconY, 20);
      this.drawNumber(g, 67, 3, (int)secondsLeft, 3);
      g.drawImage(this.icons[0], 94, iconY, 20);
      this.drawNumber(g, 108, 3, lives, 3);
   }

   public void setState(int s) {
      if(s == 9) {
         // Both banner states restart the slide-in; any other state is only stored.
         this.introOffset = -66;
         this.stateStartTime = 0L;
         this.messages = new String[]{"Get Ready!", "Game zone " + zone};
      } else if(s == 11) {
         this.introOffset = -66;
         this.stateStartTime = 0L;
         // loseLife() sets lifeLost, so true here means the round failed (lives gone or time out)
         // rather than the zone being cleared.
         if(this.lifeLost) {
            if(GameLet.musicEnabled) {
               GameLet.getSound(88211961).play(1);
            }

            if(lives == 0) {
               this.messages = new String[]{"Player RIP", "Game Over!"};
            } else {
               this.messages = new String[]{"Time out", "Try Again!"};
            }
         } else {
            if(GameLet.musicEnabled) {
               GameLet.getSound(71436723).play(1);
            }

            // Zone 17 is the last, because advanceStage ends the game once zone reaches 18.
            if(zone == 17) {
               this.messages = new String[]{"Mission Complet", "Game Over!"};
            } else {
               this.messages = new String[]{"Congratulation!", "Zone " + zone + " complet"};
            }
         }
      }

      state = s;
   }

   private boolean updateTimer() {
      if(state == 10) {
         // Time-out is caught one frame after secondsLeft hits 0, since the clamp below leaves it
         // at 0 for the next call.
         if(secondsLeft <= 0L) {
            loseLife();
            instance.setState(11);
         } else {
            secondsLeft = (deadline - System.currentTimeMillis()) / 1000L;
            if(secondsLeft < 0L) {
               secondsLeft = 0L;
            }

            // Collecting every bonus ends the round with lifeLost still false, which counts as a
            // cleared zone.
            boolean over = lives == 0 || GameSprite.bonusCount == 0;
            if(over) {
               this.setState(11);
            } else {
               if(Hero.instance.nextKey != 0) {
                  Hero.instance.handleKey(Hero.instance.nextKey);
                  Hero.instance.nextKey = 0;
               }

               // After any buffered nextKey, the hero gets a key-0 call every frame, followed by
               // the tick of every sprite.
               Hero.instance.handleKey(0);
               GameSprite.tickAll();
            }
         }
      }

      return false;
   }

   public void loadLevel() {
      byte[] mapData = GameLet.loadBytes(mapIds[zone]);
      byte[] solidData = GameLet.loadBytes(solidIds[zone]);
      byte[] hazardData = GameLet.loadBytes(hazardIds[zone]);
      byte[] objectData = GameLet.loadBytes(objectIds[zone]);
      this.map = TileLayer.load(tileImageIds[zone], mapData, 16, 16);
      secondsLeft = 180L;
      // A zone played again after a lost round starts with no failure.
      this.lifeLost = false;
      // Each rectangle file skips byte 0, holds a 16-bit count at offset 1, then four shorts (8
      // bytes) per rectangle; a count of 2 fills bytes 3 to 18.
      int offset = 1;
      this.solids = new int[readShort(solidData, offset)][4];
      offset += 2;

      int i;
      for(i = 0; i < this.solids.length; ++i) {
         this.solids[i] = new int[]{readShort(solidData, offset), readShort(solidData, offset + 2), readShort(solidData, offset + 4), readShort(solidData, offset + 6)};
         offset += 8;
      }

      offset = 1;
      this.hazards = new int[readShort(hazardData, offset)][4];
      offset += 2;

      for(i = 0; i < this.hazards.length; ++i) {
         this.hazards[i] = new int[]{readShort(hazardData, offset), readShort(hazardData, offset + 2), readShort(hazardData, offset + 4), readShort(hazardData, offset + 6)};
         offset += 8;
      }

      // A failure while loading objects is printed, and the zone still loads.
      try {
         GameSprite.loadObjects(objectData);
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      Hero.create(heroStarts[zone]);
      // Horizontal scrolling stops within half a screen (66 px) of the edges; a 512-pixel map
      // gives limitX 446.
      this.limitX = this.map.pixelWidth - 66;
      this.limitY = this.map.pixelHeight - 70;
      // Centres the hero when it starts beyond half a screen: a start x of 200 gives scrollX -134.
      this.scrollX = heroStarts[zone][0] > 66?66 - heroStarts[zone][0]:0;
      this.scrollY = heroStarts[zone][1] > 70?70 - heroStarts[zone][1]:0;
      this.scrollY -= 16;
      // floorY is the scroll at which the bottom of the map meets the bottom of the 140-pixel
      // screen: a 480-pixel map gives 340, and floorTop 334.
      this.floorY = this.map.pixelHeight - 140;
      this.floorTop = this.floorY - 6;
      this.setState(9);
   }

   // big-endian signed 16-bit value
   public static short readShort(byte[] b, int offset) {
      // The high byte keeps its sign: bytes 0xFF, 0x38 give -256 + 56 = -200.
      return (short)((b[offset] << 8) + (255 & b[offset + 1]));
   }

   public static void restoreProgress() {
      lives = savedLives;
      score = savedScore;
   }

   private boolean advanceStage() {
      // A failed round with lives left retries the same zone with score put back to the
      // checkpoint; lives keep the loss.
      if(this.lifeLost) {
         if(lives != 0) {
            score = savedScore;
            return true;
         }
      } else {
         // A cleared zone becomes the new checkpoint before zone advances.
         savedScore = score;
         savedLives = lives;
         ++zone;
         if(zone != 18) {
            return true;
         }
      }

      this.lifeLost = false;
      return false;
   }

   private void checkHighScore() {
      // Screen 8 when the score beats no stored entry, otherwise screen 7.
      if(MenuScreen.createScoreCanvas().isBelowAllScores(score)) {
         GameCanvas.changeScreen(8, true);
      } else {
         GameCanvas.changeScreen(7, true);
      }

   }

   private final void drawNumber(Graphics g, int x, int y, int value, int count) {
      // Pads on the left with zeros and steps 6 pixels per digit: 42 in 5 places draws 00042. A
      // value longer than count shows only its first count digits (1234 in 3 places shows 123).
      char[] chars = Integer.toString(value).toCharArray();
      int pad = count - chars.length;
      int charIndex = 0;

      for(int i = 0; i < count; ++i) {
         int digit = i < pad?0:chars[charIndex++] - 48;
         g.drawImage(this.digits[digit], x, y, 20);
         x += 6;
      }

   }

   /**
    * Row 1 slides in from the left, centred on factor (anchor 17 is TOP|HCENTER); row 2 mirrors it
    * from the right at 132 - factor. At factor 66 both boxes span x 2 to 130.
    */
   private final void drawMessage(Graphics g, int factor, String row1, String row2) {
      g.setColor(192, 162, 90);
      g.fillRect(factor - 64, 56, 128, 17);
      g.setColor(16777215);
      g.drawString(row1, factor, 57, 17);
      g.setColor(90, 89, 82);
      g.fillRect(68 - factor, 77, 128, 17);
      g.setColor(16777215);
      g.drawString(row2, 132 - factor, 78, 17);
   }

   /**
    * Returns true only when the store holds exactly one record. A true flag only checks that the
    * save exists; otherwise it loads the zone, score and savedLives, while lives is left for
    * restoreProgress.
    */
   public static final boolean loadProgress(boolean flag) {
      boolean flag2 = true;
      RecordStore rs = null;

      try {
         rs = RecordStore.openRecordStore("c-lvl", true);
         if(rs.getNumRecords() == 1) {
            // saveProgress recreates the store holding a single record, so that record has id 1.
            byte[] record = rs.getRecord(1);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            if(!flag) {
               zone = in.readByte();
               score = savedScore = in.readInt();
               savedLives = in.readInt();
            }
         } else {
            flag2 = false;
         }
      } catch (Exception ex) {
         flag2 = false;
      } finally {
         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception ex) {
            ;
         }

      }

      return flag2;
   }

   /**
    * Always deletes the store; a true flag leaves it deleted, otherwise it writes one 9-byte
    * record (zone byte, then two ints).
    */
   public static final void saveProgress(boolean flag) {
      RecordStore rs = null;

      try {
         try {
            RecordStore.deleteRecordStore("c-lvl");
         } catch (Exception ex) {
            ;
         }

         if(!flag) {
            rs = RecordStore.openRecordStore("c-lvl", true);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeByte(zone);
            dos.writeInt(savedScore);
            dos.writeInt(savedLives);
            byte[] b = bos.toByteArray();
            rs.addRecord(b, 0, b.length);
         }
      } catch (Exception ex) {
         ;
      } finally {
         try {
            if(rs != null) {
               rs.closeRecordStore();
            }
         } catch (Exception ex) {
            ;
         }

      }

   }

   public boolean collides(int x, int y, int w, int h) {
      return this.collidesSolid(x, y, w, h) || this.collidesHazard(x, y, w, h);
   }

   public boolean collidesSolid(int x, int y, int w, int h) {
      for(int i = 0; i < this.solids.length; ++i) {
         if(rectsOverlap(x, y, w, h, this.solids[i][0], this.solids[i][1], this.solids[i][2], this.solids[i][3])) {
            return true;
         }
      }

      return false;
   }

   public boolean collidesHazard(int x, int y, int w, int h) {
      for(int i = 0; i < this.hazards.length; ++i) {
         if(rectsOverlap(x, y, w, h, this.hazards[i][0], this.hazards[i][1], this.hazards[i][2], this.hazards[i][3])) {
            return true;
         }
      }

      return false;
   }

   public void scrollView(int x, int y, int dx, int dy) {
      // The view follows the hero only while x lies strictly inside 66..limitX, or sits on a bound
      // and moves inward: x 66 with dx +2 scrolls, while dx -2 does not.
      if((x > 66 || x >= 66 & dx > 0) && (x < this.limitX || x <= this.limitX && dx < 0)) {
         this.scrollX -= dx;
         if(this.scrollX > 0) {
            this.scrollX = 0;
         }
      }

      // The vertical bound is limitY - 16, matching the 16-pixel shift loadLevel applies to
      // scrollY.
      if((y > 70 || y >= 70 & dy > 0) && (y < this.limitY - 16 || y <= this.limitY - 16 && dy < 0)) {
         this.scrollY -= dy;
         if(this.scrollY > 0) {
            this.scrollY = 0;
         }
      }

   }

   public boolean isOutOfBounds(int x, int y, int w, int h) {
      // Tests only the far corner (x + w, y + h) against the map's pixel size.
      return x + w < 0 || x + w > this.map.pixelWidth || y + h < 0 || y + h > this.map.pixelHeight;
   }

   public void dispose(boolean full) {
      // A full dispose also drops the images and messages; the map, solids, hero and sprites are
      // released either way.
      if(full) {
         this.icons = null;
         this.digits = null;
         this.messages = null;
      }

      this.map.unload();
      this.map = null;
      this.solids = null;
      Hero.destroy();
      GameSprite.clearAll();
   }
}
