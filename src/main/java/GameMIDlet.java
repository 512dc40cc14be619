/*
 * Sets up the MIDlet: the canvas is built during construction, shown on each start, a pause flag
 * tracks the pause state, and quit shuts down through the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

  /**
   * Set by the constructor and cleared by quit, so quit can only run once.
   */
  static GameMIDlet instance;
  /**
   * Field initialisers run before the constructor body, so instance is still null while this
   * canvas is being built.
   */
  Game24Canvas screen = new Game24Canvas(this);
  public boolean paused = false;

  public GameMIDlet() {
    instance = this;
  }

  public void startApp() {
    Display.getDisplay(this).setCurrent(screen);
    paused = false;
  }

  public void pauseApp() {
    paused = true;
  }

  public void destroyApp(boolean unconditional) {
    // The game thread's loop ends once gameThread no longer refers to it.
    screen.gameThread = null;
  }

  public static void quit() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
    instance = null;
  }

}
