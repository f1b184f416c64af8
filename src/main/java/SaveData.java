/*
 * Keeps twelve setting bytes in a live copy and a persisted copy, and writes the persisted copy
 * together with a match-progress record to RMS. Indexes 0-2, 8 and 9 are mirrored between the
 * copies on every set. Other indexes reach storage only through setSavedValue. Each write deletes
 * and recreates a store holding one record, so reads always fetch record id 1. load restores both
 * records and, when the continue flag is set, rebuilds the interrupted match through MatchScreen.
 */
import javax.microedition.rms.RecordStore;

/**
 * Salvataggio e caricamento delle impostazioni e della partita in corso
 * nei RecordStore.
 */
public final class SaveData {

   private static RecordStore store;
   private static final byte[] values = new byte[12];          // valori correnti
   /**
    * load replaces this array with whatever readRecord returns, so its length follows the stored
    * record.
    */
   private static       byte[] savedValues = new byte[12];     // valori persistiti
   /**
    * Teams already drawn, indexed by step; pickUniqueSlot fills them and the Played record stores
    * them.
    */
   private static final byte[] pickedSlots = new byte[12];     // slot IA selezionati

   private static final int[][][] tables = {
      {
         {0, 1, 2, 3},
         {4, 5, 6, 7},
         {8, 9, 10, 11},
         {12, 13, 14, 15},
         {16, 17, 18, 19},
         {20, 21, 22, 23},
         {24, 25, 26, 27},
         {28, 29, 30, 31}
      },
      {
         {0, 0, 0, 0},
         {0, 0, 0, 0},
         {0, 0, 0, 0},
         {0, 0, 0, 0}
      },
      {
         {0, 0, 0, 0},
         {0, 0, 0, 0}
      },
      {
         {0, 0},
         {0, 0}
      },
      {
         {0, 0}
      }
   };

   /**
    * Returns the byte sign-extended, so stored values above 127 come back negative.
    */
   public static int getValue(int idx) {
      return values[idx];
   }

   public static int getSavedValue(int idx) {
      return savedValues[idx];
   }

   public static void restoreValues() {
      for (int i = 0; i < values.length; i++) {
         values[i] = savedValues[i];
      }
   }

   /**
    * setValue(1,1) updates both copies and saves; setValue(5,3) changes only the live copy and
    * writes nothing.
    */
   public static void setValue(int idx, int value) {
      values[idx] = (byte) value;
      if (idx < 3 || idx == 9 || idx == 8) {
         savedValues[idx] = values[idx];
         save();
      }
   }

   /**
    * Always saves, even for indexes whose live value is left unchanged.
    */
   public static void setSavedValue(int idx, int value) {
      savedValues[idx] = (byte) value;
      if (idx < 3 || idx == 9 || idx == 8) {
         values[idx] = savedValues[idx];
      }
      save();
   }

   public static void commitSlots() {
      savedValues[8] = values[8];
      savedValues[9] = values[9];
   }

   // ----------  Scrittura partita in corso  ----------
   public static void save() {
      writeRecord(savedValues, "GameData");

      // Record layout: bytes 0-11 are picked slots, then stage, home team, continue flag and away
      // team.
      byte[] buf = new byte[pickedSlots.length + 4];
      System.arraycopy(pickedSlots, 0, buf, 0, pickedSlots.length);
      buf[buf.length - 4] = (byte) MatchScreen.stageIndex;
      buf[buf.length - 3] = (byte) MatchScreen.homeTeamIndex;
      // The flag is 1 only when gameMode is 1 and skipFirst is false.
      buf[buf.length - 2] = (byte) (MatchScreen.gameMode == 1 && !MenuScreen.skipFirst ? 1 : 0);
      buf[buf.length - 1] = (byte) MatchScreen.awayTeamIndex;

      writeRecord(buf, "Played");
      System.out.println("ContinueSave=" + (MatchScreen.gameMode == 1 && !MenuScreen.skipFirst));
   }

   // ----------  Ripristino impostazioni e partita  ----------
   public static void load() {
      savedValues = readRecord("GameData", values.length);
      System.arraycopy(savedValues, 0, values, 0, savedValues.length);

      byte[] data = readRecord("Played", pickedSlots.length + 4);
      try {
         // Any error, such as a record shorter than expected, is caught and the match is not
         // resumed.
         if (data[data.length - 2] == 1) {
            MenuScreen.skipFirst     = false;
            MatchScreen.gameMode     = 1;
            MatchScreen.startNewGame();
            System.arraycopy(data, 0, pickedSlots, 0, pickedSlots.length);
            // The stage is restored one lower than stored before players are reset and the round
            // starts.
            MatchScreen.stageIndex   = data[data.length - 4] - 1;
            MatchScreen.resetPlayersForStage();
            MatchScreen.awayTeamIndex = data[data.length - 1];
            pickedSlots[MatchScreen.stageIndex + 1] = (byte) MatchScreen.awayTeamIndex;
            MatchScreen.startRound();
            MenuScreen.cursor = 0;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

      Resources.applyLanguage(savedValues[2]);
   }

   // ----------  I/O su RecordStore  ----------
   private static void writeRecord(byte[] data, String name) {
      // Deleting first makes the new record get id 1; on first run the delete fails, and the
      // failure is only logged.
      try {
         RecordStore.deleteRecordStore(name);
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         store = RecordStore.openRecordStore(name, true);
         store.addRecord(data, 0, data.length);
         store.closeRecordStore();
         System.out.println("save " + name + " " + data.length);
      } catch (Exception e) {
         e.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (Exception e2) {
            e2.printStackTrace();
         }
      }
   }

   private static byte[] readRecord(String name, int size) {
      byte[] data = new byte[size];
      try {
         store = RecordStore.openRecordStore(name, false);
         // On success the returned array has the stored length, not size.
         data  = store.getRecord(1);
         store.closeRecordStore();
         System.out.println("load " + name + " " + data.length);
      } catch (Exception e) {
         e.printStackTrace();
         try {
            store.closeRecordStore();
         } catch (Exception e2) {
            e2.printStackTrace();
         }
         // Primo avvio → valori di default
         if (name == "GameData") {
            data[1] = 0;
            data[2] = 0;
            data[8] = 1;
         }
      }
      return data;
   }

   // ----------  Utility selezione squadra IA  ----------
   public static int pickUniqueSlot(int step) {
      int slot;
      // Redraws until the slot matches none of entries 0..step-1; for example, with {4,7} picked,
      // drawing 7 retries and drawing 3 is stored at index 2.
      do {
         slot = MatchScreen.randomOther(Resources.teamOptionItems[0].length,
            MatchScreen.homeTeamIndex);
         for (int i = 0; i < step; i++) {
            if (slot == pickedSlots[i]) {
               slot = -1;
               break;
            }
         }
      } while (slot == -1);

      pickedSlots[step] = (byte) slot;
      return slot;
   }
}
