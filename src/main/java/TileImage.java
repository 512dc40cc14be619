/*
 * Loads path+".png" as a grid of equal tiles and draws a single tile by clipping to its rectangle
 * and offsetting the whole image. The anchored variants first move the top-left corner by the tile
 * size. Draws reload the image if it is not loaded, and each clipped draw resets the clip to the
 * full screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileImage implements GameConstants {
  public Image image;
  private boolean loaded;
  private String path;
  
  public int columns = 1;
  public int rows = 1;
  
  public int width = 0;
  public int height = 0;
  
  public int tileWidth = 1;
  public int tileHeight = 1;
  
  public TileImage(String path, int columns, int rows) {
    this.path = path;
    this.columns = columns;
    this.rows = rows;
    image = null;
    loaded = false;
    
    load();
  }
  
  public boolean load() {
    try {
      image = Image.createImage(path+".png");
      
      width = image.getWidth();
      height = image.getHeight();
      
      // Integer division drops leftover pixels. columns or rows of 0 throws inside the try and
      // leaves loaded false.
      tileWidth = width/columns;
      tileHeight = height/rows;
      
      loaded = true;
    } catch(Exception e) {
      // image could not be loaded
      loaded = false;
    }
    return loaded;
  }

  void drawImage(Graphics g, int x, int y, int anchor) {
    if(image != null) {
      g.drawImage(image, x, y, anchor);
    }
  }
  
  /**
   * The anchor shift uses tileWidth and tileHeight, not w and h.
   */
  void drawClippedAnchored(Graphics g, int x, int y, int cx, int cy, int w, int h, int anchor) {
    if((anchor & HCENTER) != 0) {
      x -= tileWidth/2;
    }
    if((anchor & VCENTER) != 0) {
      y -= tileHeight/2;
    }
    if((anchor & BOTTOM) != 0) {
      y -= tileHeight;
    }
    if((anchor & RIGHT) != 0) {
      x -= tileWidth;
    }
    drawClipped(g, x, y, cx, cy, w, h);
  }

  /**
   * cx,cy pick the source point in the image shown at x,y, and the clip limits the output to w×h.
   */
  void drawClipped(Graphics g, int x, int y, int cx, int cy, int w, int h) {
    if(!loaded) {
      load();
    }
    if(image != null) {
      g.setClip(x, y, w, h);
      g.drawImage(image, x-cx, y-cy, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }
  }
  
  void drawAnchored(Graphics g, int x, int y, int i, int anchor) {
    if(!loaded) {
      load();
    }
    
    if((anchor & HCENTER) != 0) {
      x -= tileWidth/2;
    }
    if((anchor & VCENTER) != 0) {
      y -= tileHeight/2;
    }
    if((anchor & BOTTOM) != 0) {
      y -= tileHeight;
    }
    if((anchor & RIGHT) != 0) {
      x -= tileWidth;
    }

    this.drawTile(g, x, y, i);

    // drawTile leaves the clip on the tile rectangle, so it is restored here.
    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
  }

  public void drawTile(Graphics g, int x, int y, int i) {
    if(!loaded) {
      load();
    }
    
    if(image != null) {
      g.setClip(x, y, tileWidth, tileHeight);

      // tile column and row in the sheet
      int cx = i % columns;
      int cy = i / columns;

      if(cx < 0) {
        cx = -cx;
      }
      
      x -= cx * tileWidth;
      y -= cy * tileHeight;
      
      g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
  }
  
  public void unload() {
    image = null;
    loaded = false;
  }
}
