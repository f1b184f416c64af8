/*
 * Drives the game as a 128x128 canvas. The thread started by start() repaints about every 25 ms.
 * Each paint either draws a suspended notice or lets the current Screen tick into a shared back
 * buffer, which is then blitted. Key events fill three static Vectors that Screen.tick drains.
 * Soft-key commands are throttled through a countdown: commandAction detaches the listener and
 * arms it, run() counts it down and fires runPendingAction, and a short cooldown then reattaches
 * the listener.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, CommandListener {

   /** Screen active (menu, match...). */
   private static Screen currentScreen;

   /* Singleton access */
   public static GameCanvas instance;

   /* Code dei tasti: tenuti, premuti, rilasciati */
   public static final Vector heldKeys     = new Vector();
   private static final Vector pressedKeys  = new Vector();
   private static final Vector releasedKeys = new Vector();

   /** Entry-point MIDlet */
   public static GameMidlet midlet;
   /** Main-loop control flag */
   private static boolean stopped = true;

   /** Pause timestamp consumed by every screen. */
   private static long pauseUntil = System.currentTimeMillis();

   /* Off-screen buffer */
   public  static final Image    backBuffer   = Image.createImage(128, 128);
   /**
    * Every screen draws into this buffer; paint copies it to the display even while a pause holds
    * ticks back, so the last frame stays visible.
    */
   public  static final Graphics backGraphics = backBuffer.getGraphics();

   /** Default font. */
   private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

   public static boolean suspended = false;
   /** Menu commands. */
   public static Command[] menuCommands = new Command[11];
   public static int        pendingAction = 0;
   /**
    * -1 means idle; values above 0 count passes before firing; 0 means fire; -3 and -2 are
    * cooldown passes before the listener returns.
    */
   public static int        countdown     = -1;
   public static long       lastActionTime = 0L;

   // Constructor --------------------------------------------------------------

   public GameCanvas(GameMidlet midlet) {
      GameCanvas.midlet = midlet;
      instance = this;
      super.setCommandListener(this);
   }

   // Callback di visibilità del Canvas ---------------------------------------

   public final void showNotify() {}
   /**
    * The canvas stays suspended until key 21 arrives, and paint shows the suspended notice
    * meanwhile.
    */
   public final void hideNotify() { suspended = true; }

   // Gestione input minimale (hot-key globali) -------------------------------

   public final void keyPressed(int keyCode) {
      // Key 21 also resumes play, and it is still queued below as an ordinary press.
      if (suspended && keyCode == 21)
         suspended = false;
      if (suspended) return;

      // Toggle mute con il tasto '*'
      if (keyCode == Canvas.KEY_STAR) {
         MusicPlayer.stop();
         // Flips setting 1, which MusicPlayer.play treats as mute when it is 1; index 1 is below
         // 3, so setValue persists the change immediately.
         SaveData.setValue(1, (SaveData.getValue(1) == 1 ? 0 : 1));
      }
      // An unconsumed press clears all three queues, including held keys, so the pressed queue
      // holds at most the newest key.
      if (pressedKeys.size() >= 1)
         clearKeys();
      heldKeys.addElement(new Integer(keyCode));
      pressedKeys.addElement(new Integer(keyCode));
   }

   public final void keyReleased(int keyCode) {
      if (suspended) return;
      heldKeys.removeElement(new Integer(keyCode));
      releasedKeys.addElement(new Integer(keyCode));
      // A second pending release wipes every queue, including the release just added.
      if (releasedKeys.size() > 1)
         clearKeys();
   }

   public final void keyRepeated(int keyCode) {
      if (suspended) return;
   }

   // API facile -----------------------------------------------------

   public static void setCurrentScreen(Screen screen) {
      currentScreen = screen;
   }

   public static boolean isCurrentScreen(Screen screen) {
      return screen == currentScreen;
   }

   // Paint loop --------------------------------------------------------------

   public final void paint(Graphics g) {
      if (suspended) {
         g.setClip(0, 0, 128, 128);
         g.setColor(170);
         g.fillRect(0, 0, 128, 128);
         g.setColor(16777215);
         g.setFont(Screen.titleFont);
         g.drawString(Resources.menuTextItems[11],
                 64 - g.getFont().stringWidth(Resources.menuTextItems[11]) / 2,
                 64, 20);
         g.setColor(8947882);
         g.setFont(Screen.footerFont);
         g.drawString(Resources.menuTextItems[18], 1, 127, 36);
         // Repainting keeps the suspended notice on screen without relying on the loop in run().
         super.repaint();
         return;
      }

      try {
         if (stopped) return;

         long now = System.currentTimeMillis();
         // The screen is not ticked until the time set by pauseFor has passed.
         if (now - pauseUntil >= 0L && currentScreen != null)
            currentScreen.tick(backGraphics);

         g.drawImage(backBuffer, 0, 0, 0);

         g.setColor(16777215);
         g.setFont(font);

      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   // Main rendering thread ---------------------------------------------------

   public final void run() {
      try {
         do {
            this.repaint();
            this.serviceRepaints();
            Thread.yield();
            Thread.sleep(25L);

            if (countdown > 0) {
               --countdown;
               continue;
            }
            // runPendingAction returns without resetting countdown while inside its 2 s window, so
            // this branch retries on every pass until the window ends.
            if (countdown == 0) {
               runPendingAction(pendingAction);
               continue;
            }
            if (countdown < -1) {
               ++countdown;
               // The cooldown goes -3, -2, -1, and only the pass that reaches -1 reattaches the
               // listener.
               if (countdown == -1)
                  super.setCommandListener(instance);
            }
         } while (true);

      } catch (Exception ex) {
         // Any exception, an interrupted sleep for instance, starts a fresh loop thread, and this
         // one ends.
         start();  // Riavvia il thread dopo un'eccezione
         return;
      }
   }

   /**
    * Avvia il thread principale.
    */
   public final void start() {
      stopped = false;
      Thread thread = new Thread(this);
      thread.start();
   }

   // Helpers di input queue (consumo sicuro) ---------------------------------

   public static boolean hasPressedKeys()  { return pressedKeys.size()  > 0; }
   public static boolean hasReleasedKeys() { return releasedKeys.size() > 0; }

   /**
    * Precondition: hasPressedKeys() is true, because lastElement throws on an empty Vector.
    */
   public static int pollPressedKey() {
      int key = (Integer) pressedKeys.lastElement();
      pressedKeys.removeElement(pressedKeys.lastElement());
      pressedKeys.trimToSize();
      return key;
   }

   public static int pollReleasedKey() {
      int key = (Integer) releasedKeys.lastElement();
      releasedKeys.removeElement(releasedKeys.lastElement());
      return key;
   }

   public static void pauseFor(long millis) {
      pauseUntil = System.currentTimeMillis() + millis;
   }

   private static void clearKeys() {
      heldKeys.removeAllElements();
      pressedKeys.removeAllElements();
      releasedKeys.removeAllElements();
   }

   // Command listener con throttle -------------------------------------------

   public final void commandAction(Command cmd, Displayable d) {
      if (countdown != -1) return;   // Ignora i comandi finché il precedente è in corso
      // Removing the listener drops further commands until the countdown cycle completes.
      super.setCommandListener(null);
      // Every menu command has priority 0 or 1, and runPendingAction maps 0 to key 21 and 1 to key
      // 22.
      pendingAction = cmd.getPriority();
      countdown     = 5;
   }

   // Setup dei comandi del menu ----------------------------------------------

   public static void createMenuCommands() {
      menuCommands[0] = new Command(" ",              Command.OK,   0);
      menuCommands[1] = new Command(" ",              Command.OK,   1);
      menuCommands[2] = new Command(Resources.menuTextItems[19], Command.OK, 0);
      menuCommands[3] = new Command(Resources.menuTextItems[15], Command.OK, 0);
      menuCommands[4] = new Command(Resources.menuTextItems[10], Command.OK, 1);
      menuCommands[5] = new Command(Resources.menuTextItems[9],  Command.OK, 0);
      menuCommands[6] = new Command(Resources.menuTextItems[8],  Command.OK, 1);
      menuCommands[7] = new Command(Resources.menuTextItems[7],  Command.OK, 0);
      menuCommands[8]  = new Command(Resources.menuTextItems[16], Command.OK, 0);
      menuCommands[9]  = new Command(Resources.menuTextItems[17], Command.OK, 0);
      menuCommands[10] = new Command(Resources.menuTextItems[20], Command.OK, 0);
   }

   /**
    * Inoltra il comando scelto all'attuale Screen come codice tasto 21 o 22,
    * al massimo una volta ogni 2 s.
    */
   private static void runPendingAction(int softKeyPriority) {
      // Actions at least 2000 ms apart are forwarded; earlier ones leave the countdown at 0.
      if (System.currentTimeMillis() - lastActionTime < 2000L)
         return;
      lastActionTime = System.currentTimeMillis();
      if (softKeyPriority == 0)
         currentScreen.onKeyPressed(21);
      else
         currentScreen.onKeyPressed(22);
      countdown = -3;
   }
}
