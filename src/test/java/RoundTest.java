/*
 * Plays rounds of 24 through the keys. deal starts a round from a fresh menu, solve searches the
 * dealt cards for a winning sequence of picks using the game's own applyOperator, and pick and
 * play enter that sequence with Left, Right and Fire. The tests then check the win (99) and loss
 * (90) states, the counters read back through Phone.saved, stepping back, replaying, the result
 * screens and the health level. Counters and the clock are changed directly on the event thread,
 * so the game loop never reads half an update.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** A round of 24 played through the keys, its verdicts, its result screens and the health level. */
public class RoundTest {

  /** Starts a round from the main menu and waits until its cards can be picked. */
  static Game24Canvas deal() throws Exception {
    Game24Canvas game = Phone.freshMenu();
    Phone.press(Phone.FIRE);
    waitForDeal(game);
    return game;
  }

  static void waitForDeal(Game24Canvas game) throws Exception {
    // A deal is ready once needsDeal is cleared, phase is 2 and no pick has been made yet.
    Phone.waitFor("a new deal", () -> !game.needsDeal && game.phase == 2 && game.stepIndex == 0);
  }

  /**
   * Finds picks that win the dealt round, in the order the game asks for them: card, operator,
   * card, first operand (0 the first result, 1 and 2 the cards left), operator, second operand,
   * the side of the last expression, operator. With resultFirst the first result opens step 3.
   */
  static int[] solve(Game24Canvas game, boolean resultFirst) {
    int[] cards = game.cardValues;
    // Pairs are ordered because the game takes the first card and then the second, and division is
    // exact only one way round, as with 12 and 4.
    for (int i = 0; i < 4; i++) {
      for (int j = 0; j < 4; j++) {
        if (i == j) {
          continue;
        }
        // left keeps the other two cards in table order, matching operand positions 1 and 2.
        int[] left = new int[2];
        for (int k = 0, n = 0; k < 4; k++) {
          if (k != i && k != j) {
            left[n++] = cards[k];
          }
        }
        for (int op1 = 0; op1 < 4; op1++) {
          int r0 = game.applyOperator(new int[] {cards[i], op1, cards[j]});
          int[] value = {r0, left[0], left[1]};
          // With resultFirst, x takes only the value 0, so only sequences whose step 3 is the
          // first result are found; otherwise x runs 2, 1, 0.
          for (int x = resultFirst ? 0 : 2; x >= 0; x--) {
            for (int y = 0; y < 3; y++) {
              // The condition skips x equal to y, because an operand cannot be combined with
              // itself.
              for (int op2 = 0; op2 < 4 && x != y; op2++) {
                int r1 = game.applyOperator(new int[] {value[x], op2, value[y]});
                // If both operands are cards, r0 is what is left over; otherwise the untouched
                // card sits at index 3 - x - y, so for example x=0 and y=2 leave index 1.
                int other = x != 0 && y != 0 ? r0 : value[3 - x - y];
                // The two orders of the last pair match the side chosen at step 6, which is 0 or
                // 1.
                int[][] sides = x != 0 && y != 0 ? new int[][] {{r0, r1}, {r1, r0}}
                    : new int[][] {{r1, other}, {other, r1}};
                for (int side = 0; side < 2; side++) {
                  for (int op3 = 0; op3 < 4; op3++) {
                    if (game.applyOperator(new int[] {sides[side][0], op3, sides[side][1]}) == 24) {
                      return new int[] {i, op1, j, x, op2, y, side, op3};
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    // null means no sequence reaches 24; the tests treat that as a failure or deal again.
    return null;
  }

  /** Moves the cursor to the target with Left and Right, then confirms. */
  static void pick(Game24Canvas game, int target) throws Exception {
    // There are at most four moves, so a cursor that never reaches the target fails the assert
    // below instead of looping forever.
    for (int n = 0; game.cursor != target && n < 4; n++) {
      Phone.press(game.cursor < target ? Phone.RIGHT : Phone.LEFT);
    }
    assertEquals("cursor at step " + game.stepIndex, target, game.cursor);
    Phone.press(Phone.FIRE);
  }

  static void play(Game24Canvas game, int[] picks, int from, int to) throws Exception {
    // Steps run from from, inclusive, to to, exclusive, so for example 0 to 7 stops before the
    // last operator.
    for (int step = from; step < to; step++) {
      pick(game, picks[step]);
    }
  }

  static void win(Game24Canvas game) throws Exception {
    play(game, solve(game, false), 0, 8);
    Phone.waitForState(99);
  }

  static void runOutOfTime(Game24Canvas game) throws Exception {
    // The clock is set three ticks short of the current level's limit, so the round times out
    // within a few frames; the limits are indexed by level minus one.
    Phone.onEvents(() -> game.phaseTicks = game.phaseDurations[game.level - 1] - 3);
    Phone.waitForState(90);
  }

  static void setStats(Game24Canvas game, int level, int wins, int losses) throws Exception {
    Phone.onEvents(() -> {
      Phone.set(game, "healthLevel", level);
      Phone.set(game, "winCount", wins);
      Phone.set(game, "lossCount", losses);
    });
  }

  @Test
  public void solvableDealPlayedThroughTheKeysIsWon() throws Exception {
    Game24Canvas game = deal();
    for (int card : game.cardValues) {
      assertTrue("card " + card, card >= 1 && card <= 13);
    }
    int[] picks = solve(game, false);
    assertNotNull("no way to 24 with the dealt cards", picks);
    play(game, picks, 0, 8);
    Phone.waitForState(99);
    // Starting from cleared stats, one win gives 1 in slot 0, in total games (slot 2) and in total
    // wins (slot 5), and 5 in the slot the test names cards.
    assertEquals(1, Phone.stat("winCount"));
    int[] saved = Phone.saved();
    assertEquals(1, saved[0]);
    assertEquals("total games", 1, saved[2]);
    assertEquals("cards", 5, saved[4]);
    assertEquals("total wins", 1, saved[5]);
  }

  @Test
  public void wrongLastOperatorOrTheClockLosesTheRound() throws Exception {
    Game24Canvas game = deal();
    int[] picks = solve(game, false);
    play(game, picks, 0, 7);
    // This finds the lowest operator code that misses 24 on the final pair, whose operands are at
    // indexes 0 and 2.
    int wrong = 0;
    while (game.applyOperator(new int[] {game.finalValues[0], wrong, game.finalValues[2]}) == 24) {
      wrong++;
    }
    pick(game, wrong);
    Phone.waitForState(90);
    int[] saved = Phone.saved();
    assertEquals("losses", 1, saved[1]);
    assertEquals("total games", 1, saved[2]);
    assertEquals("cards never below 0", 0, saved[4]);

    // freshMenu clears the stats again, so lossCount 1 comes from the timeout alone.
    game = deal();
    runOutOfTime(game);
    assertEquals(1, Phone.stat("lossCount"));
  }

  @Test
  public void upStepsBackAndKeyZeroReplaysTheSameCards() throws Exception {
    Game24Canvas game = deal();
    int[] picks = solve(game, true);
    // The round is redealt up to 20 times until solve finds picks with the first result picked
    // first.
    for (int n = 0; picks == null && n < 20; n++) {
      game = deal();
      picks = solve(game, true);
    }
    assertNotNull("no deal won with the first result picked first", picks);
    // Fire picks a card and Up undoes it; five rounds of this check that the step never leaves 0
    // and that the round can still go on.
    for (int n = 0; n < 5; n++) {
      Phone.press(Phone.FIRE, Phone.UP);
      assertEquals(0, game.stepIndex);
    }
    Phone.press(Phone.FIRE);
    assertEquals("the round goes on after repeated returns", 1, game.stepIndex);

    int[] cards = game.cardValues.clone();
    Phone.press(Phone.FIRE);
    int ticks = game.phaseTicks;
    Phone.press('0');
    // replayed is an unchanging copy for the lambda, since game is reassigned above.
    Game24Canvas replayed = game;
    Phone.waitFor("the replay", () -> replayed.phase == 2 && replayed.stepIndex == 0);
    assertArrayEquals(cards, game.cardValues);
    assertTrue("the clock goes on", game.phaseTicks >= ticks);

    play(game, picks, 0, 7);
    // Up after seven picks returns to step 6, the side choice, and the last two picks are entered
    // again from there.
    Phone.press(Phone.UP);
    assertEquals(6, game.stepIndex);
    play(game, picks, 6, 8);
    Phone.waitForState(99);
  }

  @Test
  public void resultScreensLeadToANewDealOrTheMainMenu() throws Exception {
    Game24Canvas game = deal();
    win(game);
    Phone.waitFor("the win screen", () -> game.winFrames > 1);
    // Soft Right on the win screen deals again in state 24, and totalGames staying at 1 shows that
    // leaving does not count the win a second time.
    Phone.press(Phone.SOFT_RIGHT);
    waitForDeal(game);
    assertEquals(24, Phone.state());
    assertEquals("the won round is counted once", 1, Phone.stat("totalGames"));

    runOutOfTime(game);
    Phone.waitFor("the lost screen", () -> game.winFrames > 1);
    Phone.press(Phone.SOFT_LEFT);
    assertEquals(12, Phone.state());
  }

  @Test
  public void healthLevelMovesEveryTenRoundsAndLevelTenStartsOver() throws Exception {
    Game24Canvas game = deal();
    // With 5 wins and 4 losses stored, this round is the tenth. A win makes 6 of 10 and raises
    // level 3 to 4, while a loss makes 5 of 10 and lowers it to 2. Either way both counters
    // restart at 0.
    setStats(game, 3, 5, 4);
    win(game);
    assertEquals("six wins of ten", 4, Phone.stat("healthLevel"));
    assertEquals(0, Phone.stat("winCount") + Phone.stat("lossCount"));

    // deal returns the same canvas while the MIDlet keeps running, so game stays valid.
    deal();
    setStats(game, 3, 5, 4);
    runOutOfTime(game);
    assertEquals("five wins of ten", 2, Phone.stat("healthLevel"));

    deal();
    setStats(game, 1, 0, 9);
    runOutOfTime(game);
    assertEquals("not below 1", 1, Phone.stat("healthLevel"));

    // The two win pictures are told apart by their heights, loaded from the resources the game
    // uses.
    Image finalPicture = Image.createImage("/images/win2.png");
    Image winPicture = Image.createImage("/images/win.png");
    deal();
    // A win at level 9 shows the final picture, sets the level to 0 and clears total games, cards
    // and total wins.
    setStats(game, 9, 5, 4);
    win(game);
    Phone.waitFor("the final picture", () -> game.winImage != null && game.winFrames > 1);
    assertEquals(finalPicture.getHeight(), game.winImage.getHeight());
    assertEquals(0, Phone.stat("healthLevel"));
    int[] saved = Phone.saved();
    assertEquals("total games", 0, saved[2]);
    assertEquals("cards", 0, saved[4]);
    assertEquals("total wins", 0, saved[5]);

    Phone.press(Phone.FIRE);
    waitForDeal(game);
    win(game);
    Phone.waitFor("the win screen", () -> game.winImage != null);
    assertEquals("the next win is an ordinary one", winPicture.getHeight(), game.winImage.getHeight());
  }

  @Test
  public void roundHiddenByThePhoneRestsAndGoesOnWhenShownAgain() throws Exception {
    Game24Canvas game = deal();
    ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
    long loop = game.gameThread.getId();
    // Showing a Form hides the canvas. The loop's CPU time over one second must stay under 0.2 s
    // (200,000,000 ns), so it must wait rather than spin while hidden.
    Phone.onEvents(() -> Phone.display().getDisplay().setCurrent(new Form("call")));
    Phone.waitFor("the game hidden", () -> game.hidden);
    long before = cpu.getThreadCpuTime(loop);
    Thread.sleep(1000);
    assertTrue("the loop rests while hidden", cpu.getThreadCpuTime(loop) - before < 200000000L);

    Phone.onEvents(() -> Phone.display().getDisplay().setCurrent(game));
    int ticks = game.phaseTicks;
    Phone.waitFor("the clock going on", () -> game.phaseTicks > ticks + 2);
  }
}
