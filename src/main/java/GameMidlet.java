/*
 * Builds the whole game in the constructor and leaves startApp empty. It creates the music player,
 * canvas, menu commands and menu screen, makes a logo screen current, then shows and starts the
 * canvas. Static fields let other classes reach the MIDlet and its screens.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMidlet extends MIDlet {

  private static Display display;
  private static GameCanvas gameCanvas;
  public static MIDlet midlet;
  public static MatchScreen matchScreen;
  public static MenuScreen menuScreen;

  public GameMidlet() {
   midlet = this;
   new MusicPlayer();
    gameCanvas = new GameCanvas(this);
    GameCanvas.createMenuCommands();
    display = Display.getDisplay(this);
    menuScreen = new MenuScreen(this);
    GameCanvas.setCurrentScreen(new LogoScreen(this));
    display.setCurrent(gameCanvas);
    gameCanvas.start();
  }

  public final void startApp() {
  }

  public final void pauseApp() {
    // Raises the shared GameCanvas flag before telling the platform the application is paused.
    GameCanvas.suspended = true;
    notifyPaused();
  }

  public final void destroyApp(boolean unconditional) {
    display.setCurrent(null);
    notifyDestroyed();
  }
}
