/*
 * Plays one MIDI track held in memory at a fixed volume level of 60 and tracks, in a static field,
 * the player started most recently. Starting any instance first stops that shared player, so only
 * one track plays at a time. The constructor builds and realizes the player; play, stop and
 * stopAll then start or stop it and drop any exception.
 */
package game;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MidiPlayer implements GameConstants {
   /**
    * Shared by all instances: the player last started through play, which play and stopAll stop
    * first.
    */
   private static Player currentPlayer = null;
   private Player player;
   private int trackId = -1;

   public MidiPlayer(int trackId, byte[] data) {
      this.trackId = trackId;
      this.createPlayer(data);
   }

   private void createPlayer(byte[] data) {
      try {
         String type = "audio/midi";
         int level = 60;
         switch(this.trackId) {
         case 54598257:
         case 71436723:
         case 88211961:
            type = "audio/midi";
            break;
         case 172097817:
            type = "audio/midi";
         }

         // Any failure from here on is swallowed; if createPlayer itself fails, player stays null
         // and play and stop then do nothing.
         this.player = Manager.createPlayer(new ByteArrayInputStream(data), type);
         // A loop count of 1 makes each start play the track once.
         this.player.setLoopCount(1);
         // The player must be realized before getControl can hand back its volume control.
         this.player.realize();
         VolumeControl vol = (VolumeControl)this.player.getControl("VolumeControl");
         vol.setLevel(level);
      } catch (Exception e) {
         ;
      }

   }

   public void play(int loops) {
      try {
         if(currentPlayer != null) {
            currentPlayer.stop();
         }
      } catch (Exception e) {
         ;
      }

      try {
         if(this.player != null) {
            // Recorded before start, so it names this player even if start throws.
            currentPlayer = this.player;
            this.player.start();
         }
      } catch (Exception e) {
         ;
      }

   }

   public static void warmUp() {
   }

   public void stop() {
      try {
         if(this.player != null) {
            this.player.stop();
         }
      } catch (MediaException e) {
         ;
      }

   }

   /**
    * Stops both the shared last-started player and this instance's own, which may be different
    * players.
    */
   public void stopAll() {
      try {
         if(currentPlayer != null) {
            currentPlayer.stop();
         }
      } catch (Exception e) {
         ;
      }

      try {
         if(this.player != null) {
            this.player.stop();
         }
      } catch (Exception e) {
         ;
      }

   }
}
