import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in the emulator, without a window, and plays it through the keys as the phone
 * delivers them.
 */
final class Phone {
  static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

  private static Game24Canvas game;

  /** Starts the MIDlet, unless it runs already, and returns its canvas once it is on the screen. */
  static synchronized Game24Canvas start() throws Exception {
    if (game == null || MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance) {
      game = null;
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      waitFor("the game on the screen", () -> GameMIDlet.instance != null
          && MIDletBridge.getCurrentMIDlet() == GameMIDlet.instance
          && display().getCurrent() == GameMIDlet.instance.screen);
      game = GameMIDlet.instance.screen;
    }
    return game;
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Presses each key in turn and returns once the game has handled them. */
  static void press(int... keys) throws Exception {
    for (int key : keys) {
      display().keyPressed(key);
    }
    onEvents(() -> { });
  }

  interface Action {
    void run() throws Exception;
  }

  /** Runs the action on the thread that delivers keys and paints, and waits for it. */
  static void onEvents(Action action) throws Exception {
    CountDownLatch done = new CountDownLatch(1);
    Exception[] failure = new Exception[1];
    display().getDisplay().callSerially(() -> {
      try {
        action.run();
      } catch (Exception e) {
        failure[0] = e;
      } finally {
        done.countDown();
      }
    });
    if (!done.await(10, TimeUnit.SECONDS)) {
      throw new AssertionError("the game's event thread did not answer");
    }
    if (failure[0] != null) {
      throw failure[0];
    }
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  /**
   * Polls until the condition holds, for at most 20 seconds. While the game is on, the condition is
   * read between two of its frames.
   */
  static void waitFor(String what, Condition condition) throws Exception {
    long end = System.currentTimeMillis() + 20000;
    while (!holds(condition)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(20);
    }
  }

  private static boolean holds(Condition condition) throws Exception {
    if (game == null || MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance) {
      return condition.holds();
    }
    boolean[] result = new boolean[1];
    onEvents(() -> result[0] = condition.holds());
    return result[0];
  }

  /** The strings that a drawing call writes, each with its position as "x,y text". */
  static List<String> texts(Consumer<Graphics> draw) {
    List<String> texts = new ArrayList<>();
    draw.accept(new Graphics() {
      public void drawString(String text, int x, int y, int anchor) {
        texts.add(x + "," + y + " " + text);
      }

      public void drawImage(Image image, int x, int y, int anchor) {
      }

      public void setColor(int color) {
      }
    });
    return texts;
  }

  static Object get(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  static void set(Object owner, String name, Object value) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    f.set(owner, value);
  }

  static int state() throws Exception {
    return ((Byte) get(game, "state")).intValue();
  }

  static int stat(String name) throws Exception {
    return ((Integer) get(game, name)).intValue();
  }

  static void waitForState(int state) throws Exception {
    waitFor("state " + state, () -> state() == state);
  }

  /** The stored values, as a new start of the game would read them. */
  static int[] saved() {
    return new SaveStore().values;
  }

  /** The main menu with its first item chosen and every stat cleared. */
  static Game24Canvas freshMenu() throws Exception {
    Game24Canvas g = start();
    waitFor("the logos to end", () -> state() != 10);
    onEvents(() -> {
      g.resetGameStats();
      g.mainMenuIndex = 0;
      g.setState(GameConstants.STATE_MAIN_MENU);
    });
    return g;
  }
}
