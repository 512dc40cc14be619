import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Leaving the game from either menu; it runs in a JVM of its own. */
public class ExitTest {

  /** Presses the keys that end the game, and waits for the emulator's launcher to come back. */
  static void exitWith(int... keys) throws Exception {
    for (int key : keys) {
      Phone.display().keyPressed(key);
    }
    long end = System.currentTimeMillis() + 20000;
    while (!(MIDletBridge.getCurrentMIDlet() instanceof Launcher)) {
      assertTrue("the launcher is back", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  @Test
  public void keySkipsTheLogosAndBothMenusExit() throws Exception {
    Game24Canvas game = Phone.start();
    assertEquals(10, Phone.state());
    Phone.press('1', '1');
    assertEquals("two keys skip both logos", 12, Phone.state());

    Thread loop = game.gameThread;
    exitWith(Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(5, game.mainMenuIndex);
    loop.join(5000);
    assertFalse("the game's thread ends", loop.isAlive());

    game = Phone.start();
    Phone.waitForState(12);
    Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
    assertEquals(13, Phone.state());
    exitWith(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(3, game.subMenuIndex);
  }
}
