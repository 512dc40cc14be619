/*
 * Drives the menus through Phone by pressing keys, then reads the canvas's fields and a fresh read
 * of the stored values to check where each key led. Most tests begin with Phone.freshMenu, which
 * clears the stats and puts the cursor on the first main-menu item, so every key sequence starts
 * from the same place. States are compared as the plain numbers held in the canvas's state field.
 * The sound switch is the one stored value a test changes and leaves changed, and the stats test
 * checks that clearing the stats keeps it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;

/** The screens around a round: start, the menus, sound, help, stats and about. */
public class MenuTest {

  @Test
  public void logosGiveWayToTheMainMenuByThemselves() throws Exception {
    // No key is pressed here, so the logo screen has to time out by itself; logoIndex is expected
    // to stop at 1.
    Game24Canvas game = Phone.start();
    Phone.waitForState(12);
    assertEquals(1, game.logoIndex);
  }

  @Test
  public void mainMenuKeepsToItsSixItemsAndOpensEach() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    // Up on the first item stays at 0 and six Downs from 0 stop at 5, so the cursor is clamped to
    // the six items rather than wrapping.
    Phone.press(Phone.UP);
    assertEquals(0, game.mainMenuIndex);
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
    assertEquals(5, game.mainMenuIndex);

    // Item n is reached with n presses of Right from a fresh menu, so for example item 2 takes two
    // Rights and Fire must give state 23. The sixth item is left to ExitTest, because choosing it
    // ends the MIDlet.
    int[] screens = {24, 22, 23, 15, 17};
    for (int item = 0; item < screens.length; item++) {
      Phone.freshMenu();
      for (int i = 0; i < item; i++) {
        Phone.press(Phone.RIGHT);
      }
      Phone.press(Phone.FIRE);
      assertEquals(screens[item], Phone.state());
    }
  }

  @Test
  public void inGameMenuResumesTheRoundAndLeadsToHelpAndTheMainMenu() throws Exception {
    // RoundTest.deal leaves a round waiting for its first pick; Fire makes that pick, so stepIndex
    // becomes 1 before Soft Left opens the in-game menu (13).
    Game24Canvas game = RoundTest.deal();
    int[] cards = game.cardValues.clone();
    Phone.press(Phone.FIRE);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(13, Phone.state());
    // phaseTicks is the round's clock, and sampling it 300 ms apart checks that the menu stops it.
    int ticks = game.phaseTicks;
    Thread.sleep(300);
    assertEquals("the clock stands still in the menu", ticks, game.phaseTicks);

    // Fire on the first in-game item resumes the round with its step and cards kept, rather than
    // dealing again.
    Phone.press(Phone.FIRE);
    assertEquals(24, Phone.state());
    assertEquals(1, game.stepIndex);
    assertEquals(cards[0], game.cardValues[0]);

    // Soft Left, Down and Fire open help (23) from the round; Soft Right then goes back to the
    // in-game menu rather than the main menu.
    Phone.press(Phone.SOFT_LEFT, Phone.DOWN, Phone.FIRE);
    assertEquals(23, Phone.state());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(13, Phone.state());
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(12, Phone.state());
  }

  @Test
  public void soundSwitchIsSavedAndMusicPlaysOnlyInTheGame() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    Phone.press(Phone.DOWN, Phone.FIRE);
    assertEquals(22, Phone.state());
    int before = game.soundOn;
    // Up switches soundOn to the other of its two values and stores it in slot 6 at once, so a new
    // SaveStore already reads the change.
    Phone.press(Phone.UP);
    assertEquals(1 - before, game.soundOn);
    assertEquals(1 - before, Phone.saved()[6]);
    // Down also changes the switch, so after this step slot 6 holds 0, which the messages call on,
    // and the music check below runs with sound on.
    if (game.soundOn == 1) {
      Phone.press(Phone.DOWN);
    }
    assertEquals("on", 0, Phone.saved()[6]);

    Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
    // musicPlayer is read by reflection, and the same Player object is polled for the rest of the
    // test.
    Player player = (Player) Phone.get(game, "musicPlayer");
    Phone.waitFor("the music", () -> player.getState() == Player.STARTED);
    Phone.press(Phone.SOFT_LEFT);
    assertNotEquals(Player.STARTED, player.getState());

    // From the in-game menu this reaches the main menu, then the sound screen, where Down stores 1
    // in slot 6, which the messages call off.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN);
    assertEquals("off", 1, Phone.saved()[6]);
    Phone.press(Phone.SOFT_LEFT, Phone.UP, Phone.FIRE);
    // introFrames reaching 4 marks the round as started; only then is the player checked to be not
    // playing.
    Phone.waitFor("the round's start", () -> game.introFrames == 4);
    assertNotEquals(Player.STARTED, player.getState());
  }

  @Test
  public void helpHasThreeTopicsEachWithItsRulePage() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    // Two Downs from item 0 and Fire open help. In help, Fire opens the rule page (14) for the
    // topic under the cursor. Soft Right goes back, and Down moves to the next topic, wrapping
    // from 2 to 0.
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
    for (int topic = 0; topic < 3; topic++) {
      assertEquals(topic, game.helpPage);
      Phone.press(Phone.FIRE);
      assertEquals(14, Phone.state());
      assertEquals(topic, game.rulePage);
      Phone.press(Phone.SOFT_RIGHT, Phone.DOWN);
      assertEquals(23, Phone.state());
    }
    assertEquals(0, game.helpPage);
    // Up from topic 0 wraps to 2, and Soft Right with no rule page open returns to the main menu.
    Phone.press(Phone.UP);
    assertEquals(2, game.helpPage);
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(12, Phone.state());
  }

  @Test
  public void statsShowTheCountsAndAreClearedOnlyWhenConfirmed() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    // The counters are set on the event thread, so no frame can draw them halfway through the
    // update.
    Phone.onEvents(() -> {
      Phone.set(game, "winCount", 3);
      Phone.set(game, "lossCount", 2);
      Phone.set(game, "totalWins", 5);
      Phone.set(game, "totalGames", 9);
    });
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(15, Phone.state());
    List<String> shown = Phone.texts(game::drawStatsPanel);
    assertTrue(shown.toString(), shown.contains("140,85 3") && shown.contains("140,115 2"));
    // The fourth value is totalGames less totalWins: 9 - 5 = 4, drawn at 140,195.
    assertTrue("losses are games less wins", shown.contains("140,165 5") && shown.contains("140,195 4"));

    // Fire asks for confirmation (25), and Soft Right cancels with the stats kept, as winCount
    // still being 3 shows.
    Phone.press(Phone.FIRE);
    assertEquals(25, Phone.state());
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(15, Phone.state());
    assertEquals(3, Phone.stat("winCount"));

    int sound = Phone.saved()[6];
    // Two Fires confirm; slots 0 to 5 must read back as 0 while slot 6, the sound switch, keeps
    // its value.
    Phone.press(Phone.FIRE, Phone.FIRE);
    assertEquals(15, Phone.state());
    assertEquals(0, Phone.stat("winCount"));
    assertEquals(0, Phone.stat("totalGames"));
    int[] saved = Phone.saved();
    for (int slot = 0; slot < 6; slot++) {
      assertEquals(0, saved[slot]);
    }
    assertEquals(sound, saved[6]);
  }

  @Test
  public void aboutShowsItsSevenLines() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
    assertEquals(17, Phone.state());
    // drawAbout writes eight strings for the seven lines of aboutText, and the eighth string ends
    // with the seventh line.
    List<String> shown = Phone.texts(game::drawAbout);
    assertEquals(8, shown.size());
    assertTrue(shown.get(7).endsWith(game.aboutText[6]));
    Phone.press(Phone.SOFT_RIGHT);
    assertEquals(12, Phone.state());
  }
}
