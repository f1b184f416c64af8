import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Starts the game in MicroEmulator once per JVM and drives it as the phone does. */
public final class Phone {

   private static boolean started;

   /** Starts the MIDlet (logos and "press START") without pressing a key. */
   public static synchronized void boot() throws Exception {
      // Once per JVM: later classes reuse the running game; synchronized so two callers cannot
      // both start it.
      if (started) return;
      started = true;
      // The system class loader makes the game's classes the same ones the tests read, statics
      // included.
      org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "GameMidlet"});
      waitFor("the game canvas", 10000, () -> GameCanvas.instance != null && GameMidlet.menuScreen != null);
   }

   /** Starts the game and opens the main menu. */
   public static void menu() throws Exception {
      boot();
      long end = System.currentTimeMillis() + 20000;
      // Fire once a second skips the logos and "press START", for up to 20 s.
      while (!GameCanvas.isCurrentScreen(GameMidlet.menuScreen) && System.currentTimeMillis() < end) {
         press(-5);
         Thread.sleep(1000);
      }
      waitFor("the main menu", 5000, () -> GameCanvas.isCurrentScreen(GameMidlet.menuScreen) && MenuScreen.painted);
      // Gives the first paint time to settle before keys are sent.
      Thread.sleep(300);
   }

   /** A key pressed and released, then time for the game to take it. */
   public static void press(int key) throws Exception {
      GameCanvas.instance.keyPressed(key);
      GameCanvas.instance.keyReleased(key);
      Thread.sleep(150);
   }

   public static void keys(int... keys) throws Exception {
      for (int key : keys) press(key);
   }

   /** The first (0) or second (1) soft key, handed to the screen as key 21 or 22. */
   public static void soft(int which) throws Exception {
      // Soft keys go out only when countdown is -1, and the next step waits for -1 again.
      waitFor("the soft keys", 5000, () -> GameCanvas.countdown == -1);
      GameCanvas.instance.commandAction(which == 0 ? Screen.primaryCommand : Screen.secondaryCommand, GameCanvas.instance);
      Thread.sleep(100);
      waitFor("the soft key's action", 5000, () -> GameCanvas.countdown == -1);
   }

   public interface Check { boolean ok() throws Exception; }

   public static void waitFor(String what, long millis, Check check) throws Exception {
      long end = System.currentTimeMillis() + millis;
      // Checked before the first sleep, so a condition already true returns at once; an exception
      // from the check ends the wait.
      while (!check.ok()) {
         assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
         Thread.sleep(20);
      }
   }

   /** The colour of a pixel of the back buffer the game draws into. */
   public static int pixel(int x, int y) {
      int[] rgb = new int[1];
      GameCanvas.backBuffer.getRGB(rgb, 0, 1, x, y, 1, 1);
      // getRGB gives ARGB; the alpha byte is dropped so colours compare as 0xRRGGBB.
      return rgb[0] & 0xffffff;
   }

   public static Object get(Class<?> type, String name) throws Exception {
      // Static fields only: get and set pass null as the object.
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(null);
   }

   public static void set(Class<?> type, String name, Object value) throws Exception {
      Field field = type.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, value);
   }

   /** What the game saved in a RecordStore. */
   public static byte[] record(String name) throws Exception {
      RecordStore store = RecordStore.openRecordStore(name, false);
      // Record 1 is the first record added to a store; opening fails if the game has not created
      // the store yet.
      byte[] data = store.getRecord(1);
      store.closeRecordStore();
      return data;
   }

   public static int homeGoals() throws Exception { return (Integer) get(MatchScreen.class, "homeGoals"); }

   /** The message the match shows now, -1 for none. */
   public static int message() throws Exception {
      Vector queue = (Vector) get(MatchScreen.class, "messageQueue");
      // Queue entries are long arrays whose first element is the message number.
      return queue.isEmpty() ? -1 : (int) ((long[]) queue.firstElement())[0];
   }

   /** From the main menu (Continue hidden, cursor on New game) to the item at that row. */
   public static void mainMenuItem(int row) throws Exception {
      while (MenuScreen.cursor != row) press(-2);
      press(-5);
   }

   /** Presses fire until the match is back in play, passing restarts and messages. */
   public static void playOn() throws Exception {
      waitFor("play", 30000, () -> {
         // Fire passes restarts and messages; gives up after 30 s.
         if (MatchScreen.state != 1) press(-5);
         return MatchScreen.state == 1;
      });
   }
}
