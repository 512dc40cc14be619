/*
 * Shared constants for the game, pulled in by implementing the interface as TileImage does: the
 * 240×320 screen size, anchor bit sets built from Graphics, Canvas game actions, key codes, one
 * shared small system font, byte state codes and the image resource folder.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public interface GameConstants {
  /**
   * TileImage resets the clip to this full rectangle after each clipped draw, so these must cover
   * the whole drawing area.
   */
  public static final int SCREEN_WIDTH = 240;
  public static final int SCREEN_HEIGHT = 320;
  public static final int TOP = Graphics.TOP;
  public static final int BOTTOM = Graphics.BOTTOM;
  public static final int LEFT = Graphics.LEFT;
  public static final int RIGHT = Graphics.RIGHT;
  public static final int HCENTER = Graphics.HCENTER;
  public static final int VCENTER = Graphics.VCENTER;
  /**
   * Combined anchors are ORed bits; TileImage tests the HCENTER, VCENTER, BOTTOM and RIGHT bits
   * one by one, so BOTTOM_RIGHT moves the tile left by tileWidth and up by tileHeight, while TOP
   * and LEFT need no shift.
   */
  public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
  public static final int HCENTER_TOP = Graphics.TOP | Graphics.HCENTER;
  public static final int TOP_RIGHT = Graphics.TOP | Graphics.RIGHT;
  public static final int HCENTER_VCENTER = Graphics.HCENTER | Graphics.VCENTER;
  public static final int BOTTOM_HCENTER = Graphics.BOTTOM | Graphics.HCENTER;
  public static final int BOTTOM_LEFT = Graphics.BOTTOM | Graphics.LEFT;
  public static final int BOTTOM_RIGHT = Graphics.BOTTOM | Graphics.RIGHT;
  /**
   * These are the values Canvas.getGameAction returns, so they are compared against game actions
   * and not raw key codes.
   */
  public static final int GAME_UP = Canvas.UP;
  public static final int GAME_DOWN = Canvas.DOWN;
  public static final int GAME_LEFT = Canvas.LEFT;
  public static final int GAME_RIGHT = Canvas.RIGHT;
  public static final int GAME_FIRE = Canvas.FIRE;
  /**
   * Negative key codes, kept apart from the positive character codes used for the keypad keys
   * below.
   */
  public static final int SOFT_LEFT = -6;
  public static final int SOFT_RIGHT = -7;
  public static final int CLEAR_KEY = -8;
  /**
   * MIDP defines the keypad key codes as the character codes of '0' to '9', '*' and '#', so a raw
   * keyPressed code can be compared directly.
   */
  public static final int KEY_STAR = '*';
  public static final int KEY_POUND = '#';
  public static final int KEY_0 = '0';
  public static final int KEY_1 = '1';
  public static final int KEY_2 = '2';
  public static final int KEY_3 = '3';
  public static final int KEY_4 = '4';
  public static final int KEY_5 = '5';
  public static final int KEY_6 = '6';
  public static final int KEY_7 = '7';
  public static final int KEY_8 = '8';
  public static final int KEY_9 = '9';
  
  
  /**
   * Created once when the interface is initialised and shared by every implementer.
   */
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  /**
   * State codes are bytes, so every value must stay within -128 to 127; the largest here is 99.
   */
  public static final byte STATE_LOGO = 10;
  public static final byte STATE_MAIN_MENU = 12;
  public static final byte STATE_GAME_MENU = 13;
  public static final byte STATE_HELP = 23;
  public static final byte STATE_RULES = 14;
  public static final byte STATE_STATS = 15;
  public static final byte TAG_16 = 16;
  public static final byte STATE_ABOUT = 17;
  public static final byte STATE_EXIT = 18;
  public static final byte TAG_20 = 20;
  public static final byte TAG_19 = 19;
  public static final byte STATE_SOUND = 22;
  /**
   * This has the same value as STATE_HELP, so the two cannot be told apart.
   */
  public static final byte TAG_23_ALT = 23;
  public static final byte STATE_GAME = 24;
  public static final byte STATE_CLEAR_ASK = 25;
  public static final byte TAG_88 = 88;
  public static final byte STATE_LOST = 90;
  public static final byte STATE_WIN = 99;
  
  /**
   * Ends with a slash so a file name can be appended directly.
   */
  public static final String imagePath = "/images/";

  /**
   * ANCHOR_NONE is 0, which matches none of the bits TileImage tests, so a tile drawn with it
   * keeps its top-left corner at x,y.
   */
  public static final int ANCHOR_NONE = 0;
  public static final int STATE_ACTIVE = 1;
  public static final int MODE_NORMAL = 0;
  public static final int MODE_ONE = 1;
  public static final int STATE_IDLE = 0;
  public static final int FLAG_ONE = 1;
}
