import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen extends Screen {

   // L'immagine del logo che appare per prima
   // (diventa null prima dell'avvio del gioco)
   private Image logoImage;

   // Riferimento al Midlet principale del gioco
   private final GameMidlet midlet;

   // Contatore dei frame disegnati: scandisce la sequenza dei loghi
   // e il lampeggio di "press START"
   private int flashCounter = 0;

   // Immagine del testo "press START" (caricata solo una volta)
   public static final Image startImage = Resources.loadImage("/im/start.png");

   /**
    * A frameDelay of 900 ms makes each counter step, and each blink, last about 0.9 s. Settings
    * are loaded here, before any screen reads them.
    */
   public LogoScreen(GameMidlet gameMidlet) {
      SaveData.load();
      this.frameDelay = 900L;
      this.logoImage = Resources.loadImage("/im/logo1.png");
      this.midlet = gameMidlet;
   }

   public final void onEnter() {
      Screen.clearCommands();
   }

   /**
    * Keys are ignored until the counter passes 6, after the music has started.
    */
   public final void onKeyPressed(int key) {
      // Terminata la sequenza iniziale, un tasto qualsiasi avvia il gioco
      if (this.flashCounter > 6) {
         // Rilascia il logo per liberare memoria
         this.logoImage = null;
         System.gc();
         System.gc();
         System.gc();

         // Crea i comandi del menu
         GameCanvas.createMenuCommands();

         // Rinvia l'aggiornamento della schermata di 1 secondo
         Screen.pauseFor(1000L);
         try {
            // This sleep runs inside tick(), so the frame loop stalls for one second.
            Thread.sleep(1000L);
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }

         // Avvia il gioco vero e proprio
         this.frameDelay = 0L;
         // Created once and reused on later visits.
         if (GameMidlet.matchScreen == null) {
            GameMidlet.matchScreen = new MatchScreen();
         }
         this.switchTo(GameMidlet.menuScreen);
      }
   }

   public final void render(Graphics g) {
      Screen.clearCommands();

      // Disegna il logo (se ancora presente)
      if (this.logoImage != null) {
         g.drawImage(this.logoImage, 0, 0, 20);
      }

      // Gestione del ciclo del "flashCounter"
      if (this.flashCounter == 20000) {
         // Wraps back to 21 rather than 0, so the one-time steps at 3 and 6 never repeat and the
         // counter never overflows.
         this.flashCounter = 21;
      }

      ++this.flashCounter;

      // Sequenza temporale:
      // Frame 3 → carica logo2
      // Frame 4+ → mostra "press START" lampeggiante
      if (this.flashCounter == 3) {
         this.logoImage = null;
         System.gc();
         this.logoImage = Resources.loadImage("/im/logo2.png");
      } else if (this.flashCounter >= 4) {
         // Alterna immagine di "press START" ogni frame pari/dispari
         if (this.flashCounter % 2 == 0) {
            // Even frames draw nothing and odd frames draw "press START", which makes the blink.
            g.setColor(170);
         } else {
            // Disegna il messaggio "press START"
            g.drawImage(startImage, 64, 127, 33);
         }
      }

      // Al frame 6 puliamo la memoria e iniziamo la musica
      if (this.flashCounter == 6) {
         System.gc();
         Screen.clearCommands();
         MusicPlayer.play(0);
      }
   }
}
