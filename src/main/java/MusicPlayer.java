import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {

   // Elenco dei percorsi dei file MIDI da caricare
   private static final String[] trackPaths = new String[]{
      "/snd/intro.mid", "/snd/kick.mid", "/snd/goal.mid",
      "/snd/tik.mid", "/snd/win.mid"
   };

   // Array che conterrà tutti i player audio
   private static Player[] players = new Player[trackPaths.length];

   // Player attualmente in esecuzione
   public static Player currentPlayer;

   static {
      // loadPlayer sets currentPlayer every time, so after this block currentPlayer is the last
      // track that loaded.
      loadTrack(0);
      loadTrack(1);
      loadTrack(2);
      loadTrack(3);
      loadTrack(4);
   }

   public static void play(int trackIndex) {
      // Controlla se la musica è disattivata nelle impostazioni
      if (SaveData.getValue(1) == 1) {
         // Setting 1 equal to 1 means muted; the '*' key toggles it.
         return;
      }

      // Ferma qualsiasi musica attiva
      stop();

      try {
         // Se il player corrente è un altro, deallocalo
         if (currentPlayer != null && currentPlayer != players[trackIndex]) {
            // When the track changes, the previous player is deallocated. The requested track is
            // closed and rebuilt from its file before starting.
            currentPlayer.deallocate();
            if (players[trackIndex] != null) players[trackIndex].close(); // chiude il vecchio player della traccia
            loadTrack(trackIndex); // Ricarica la traccia richiesta
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      try {
         // Se il player è valido, avvialo
         if (players[trackIndex] != null) {
            currentPlayer = players[trackIndex];
            players[trackIndex].realize();
            players[trackIndex].prefetch();
            players[trackIndex].start();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Returns null when the player cannot be created, and play skips null entries.
    */
   private static Player loadPlayer(String resourcePath) {
      // Carica lo stream dal percorso specificato
      InputStream midiStream = new Object()
         .getClass()
         .getResourceAsStream(resourcePath);

      try {
         // Crea un player MIDI
         Player player = Manager.createPlayer(midiStream, "audio/midi");
         player.realize();

         // Lo imposta come player attuale
         currentPlayer = player;

         return player;
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   private static void loadTrack(int index) {
      players[index] = loadPlayer(trackPaths[index]);
   }

   public static final void stop() {
      try {
         if (currentPlayer != null) {
            currentPlayer.stop();
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
