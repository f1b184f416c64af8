import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base class per tutte le schermate.
 * Fornisce: rendering, logica input, cambio schermata e facciate soft-key.
 */
public abstract class Screen {

   /* ==== Font globali ==== */
   public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static final Font bodyFont    = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
   public static final Font titleFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
   public static final Font footerFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

   /* ==== Timing e pausa ==== */
   private long lastUpdate = System.currentTimeMillis();
   private long now;
   /**
    * Each screen sets its own throttle: LogoScreen uses 900 ms, and 0 lets every loop pass
    * through.
    */
   public  long frameDelay = 10;       // millisecondi tra un aggiornamento e l'altro
   public  boolean paused = false;     // se true, tick() non viene eseguito

   /* ==== Stato menu corrente ==== */
   public static Command[] commands = GameCanvas.menuCommands;
   public static Command   primaryCommand;
   public static Command   secondaryCommand;

   /* ================== API pubbliche ================== */

   /** Cambia la schermata corrente. */
   public final void switchTo(Screen next) {
      // next.onEnter runs before next becomes current, and this.onLeave runs after the switch.
      next.onEnter();                 // lifecycle hook
      GameCanvas.setCurrentScreen(next);
      this.onLeave();
   }

   /** Riceve pressione singoli tasti. */
   public void onKeyPressed(int key) { }

   /** Qualsiasi tasto ancora premuto al momento del frame. */
   public void onKeyHeld(int key) { }

   /** Ciclo logica: limitiamo il repaint al frameDelay scelto. */
   public final void tick(Graphics g) {
      if (paused) return;

      now = System.currentTimeMillis();
      // Input is consumed only on frames that pass this check, so presses wait in the queue until
      // then. With a frameDelay of 900, keys are read at most about once per 0.9 s. Each frame
      // takes at most one press and one release, and releases are discarded; held keys are
      // delivered every frame.
      if (now - lastUpdate < frameDelay) return;

      /* Input singolo premuto */
      if (GameCanvas.hasPressedKeys())
         onKeyPressed(pollPressedKey());

      /* Drena coda “released” */
      if (GameCanvas.hasReleasedKeys())
         pollReleasedKey();

      /* Tasti tenuti */
      for (int i = 0; i < GameCanvas.heldKeys.size(); i++)
         onKeyHeld(((Integer) GameCanvas.heldKeys.elementAt(i)).intValue());

      // The timestamp is taken before render, so render time counts toward the next interval.
      lastUpdate = now;
      render(g);
   }

   /** Disegna il frame. Implementato dalle sottoclassi. */
   public abstract void render(Graphics g);

   /* Alias privati verso le code di GameCanvas */
   private static int pollPressedKey()   { return GameCanvas.pollPressedKey();  }
   private static int pollReleasedKey()  { return GameCanvas.pollReleasedKey(); }

   /* Hooks lifecycle */
   public void onEnter() { }
   public void onLeave() { }

   /** Rinvia l'aggiornamento della schermata corrente di ms millisecondi. */
   public static final void pauseFor(long ms) {
      GameCanvas.pauseFor(ms);
   }

   /* ============ Helpers UI per menu soft-key ============ */

   /** Rimuove le soft-key dall’UI. */
   public static void clearCommands() {
      // Commands are removed only when both are set, in the same order setCommands added them.
      if (primaryCommand != null && secondaryCommand != null) {
         if (primaryCommand.getPriority() == 1) {
            GameCanvas.instance.removeCommand(primaryCommand);
            GameCanvas.instance.removeCommand(secondaryCommand);
         } else {
            GameCanvas.instance.removeCommand(secondaryCommand);
            GameCanvas.instance.removeCommand(primaryCommand);
         }
      }
      primaryCommand   = null;
      secondaryCommand = null;
   }

   /** Imposta la coppia soft-key. */
   public static void setCommands(Command opt1, Command opt2) {
      clearCommands();
      // Both commands must be non-null. The add order depends on opt1's priority: with priority 0,
      // opt2 is added first.
      if (opt1.getPriority() == 0) {
         GameCanvas.instance.addCommand(opt2);
         GameCanvas.instance.addCommand(opt1);
      } else {
         GameCanvas.instance.addCommand(opt1);
         GameCanvas.instance.addCommand(opt2);
      }
      primaryCommand   = opt1;
      secondaryCommand = opt2;
   }
}
