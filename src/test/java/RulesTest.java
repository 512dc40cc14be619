/*
 * Checks the arithmetic and storage rules straight on the canvas and on SaveStore, without
 * pressing keys; Phone.start only makes sure the MIDlet is running.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The rules that a round and the saved stats rest on. */
public class RulesTest {

  @Test
  public void operatorsTakeTheAbsoluteDifferenceAndOnlyExactDivision() throws Exception {
    Game24Canvas game = Phone.start();
    // Operator codes 0 to 3 act as sum, absolute difference, product and exact division. For
    // example, 3 and 8 give 11, 5 and 24, while 12/5 and a zero divisor both give 0.
    assertEquals(11, game.applyOperator(new int[] {3, 0, 8}));
    assertEquals(5, game.applyOperator(new int[] {3, 1, 8}));
    assertEquals(24, game.applyOperator(new int[] {3, 2, 8}));
    assertEquals(3, game.applyOperator(new int[] {12, 3, 4}));
    assertEquals("inexact", 0, game.applyOperator(new int[] {12, 3, 5}));
    assertEquals("zero divisor", 0, game.applyOperator(new int[] {12, 3, 0}));
  }

  @Test
  public void longNumbersDrawEveryDigitIncludingInnerZeros() throws Exception {
    Game24Canvas game = Phone.start();
    List<Integer> tiles = new ArrayList<>();
    // The subclass records tile indexes instead of drawing, so the value 104 must give tiles 1, 0
    // and 4, including the inner zero.
    TileImage digits = new TileImage("/images/bigNum", 10, 1) {
      void drawAnchored(Graphics g, int x, int y, int tile, int anchor) {
        tiles.add(tile);
      }
    };
    game.drawLongNumber(null, digits, 0, 104, 123, 120);
    assertEquals("[1, 0, 4]", tiles.toString());
  }

  @Test
  public void dealtEquationsStayWithinTheCards() throws Exception {
    Game24Canvas game = Phone.start();
    int[] results = {1, 13, 24};
    for (int result : results) {
      for (int n = 0; n < 200; n++) {
        // Operands come back at indexes 0 and 1 and the operator at 2, which is why the check
        // reorders them for applyOperator.
        int[] e = game.generateEquation(result);
        assertTrue(result + ": " + e[0] + " " + e[1], e[0] >= 1 && e[0] <= 13 && e[1] >= 1 && e[1] <= 13);
        assertEquals(result, game.applyOperator(new int[] {e[0], e[2], e[1]}));
      }
    }
  }

  @Test
  public void storedValuesAreReadBackAndOnlyChangedOnesAreWritten() throws Exception {
    Phone.start();
    // Both stores are opened before either writes. The second's flush must not put its old slot 4
    // back, so only the slots it changed may be written.
    SaveStore first = new SaveStore();
    SaveStore second = new SaveStore();
    first.setValue(4, 125);
    first.flush();
    second.setValue(5, 7);
    second.flush();
    int[] saved = Phone.saved();
    assertArrayEquals(new int[] {125, 7}, new int[] {saved[4], saved[5]});
  }
}
