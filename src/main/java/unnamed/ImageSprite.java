/*
 * An image component that resolves its CachedImage either directly or lazily from
 * Screen.imageCache by a Long key, decodes its bytes through decodeImage and caches the result in
 * the CachedImage. setActive and paint share the same lazy load and the loaded flag:
 * setActive(true) hands the decoded image to the canvas with code 3, while setActive(false) simply
 * paints. paint draws the image whole, cropped to a 4-pixel-aligned visible region on one device
 * type, or tiled across the sprite. A press either opens a four-entry menu when key flag bit 1 is
 * set, or sends a text tag with the press point to the current form.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * Shows one image, either a CachedImage given directly or one fetched from Screen.imageCache by
 * imageId on first use. A tiled sprite keeps its own size and repeats the image across it;
 * otherwise the sprite takes the image's size when the image loads.
 */
final class ImageSprite extends Component {
  /**
   * Cache key, boxed as a Long for the Screen.imageCache lookup; only the id constructor sets it.
   */
  private long imageId;
  private CachedImage imageSource;
  int paramId;
  /**
   * Until this is true, every paint or setActive call looks the image up in the cache again.
   */
  private boolean loaded;
  boolean tiled;
  boolean locked;
  boolean transparent;

  static {
    CalraRel.classLoaded("t");
  }

  /**
   * The size stays unset until the first successful load in paint or setActive.
   */
  ImageSprite(int x, int y, long imageId, Panel parent, int paramId) {
    this.loaded = false;
    this.tiled = false;
    this.locked = false;
    this.transparent = false;
    initDefaults();
    this.imageId = imageId;
    this.left = (short) x;
    this.top = y;
    this.paramId = paramId;
    this.parent = parent;
  }

  ImageSprite(int x, int y, CachedImage source, Panel parent) {
    this.loaded = false;
    this.tiled = false;
    this.locked = false;
    this.transparent = false;
    initDefaults();
    this.left = (short) x;
    this.top = y;
    this.imageSource = source;
    // Without a source the sprite keeps an empty size and is not loaded.
    if (source != null) {
      this.loaded = true;
      this.transparent = this.imageSource.transparent;
      setWidth(source.width);
      setHeight(source.height);
    }
    this.parent = parent;
  }

  final void setActive(boolean active) {
    if (!active) {
      paint();
      return;
    }
    if (!this.loaded) {
      // If the image is not yet cached, nothing happens and the next call tries again.
      this.imageSource = (CachedImage) Screen.imageCache.get(new Long(this.imageId));
      if (this.imageSource == null) {
        return;
      }
      this.transparent = this.imageSource.transparent;
      if (!this.tiled) {
        setWidth(this.imageSource.width);
        setHeight(this.imageSource.height);
      }
      this.loaded = true;
      // On the first load, a sprite lying wholly outside the parent's paint area is not decoded.
      if (this.top > this.parent.paintArea.bottom || this.bottom < this.parent.paintArea.top
          || this.left > this.parent.paintArea.right || this.right < this.parent.paintArea.left) return;
    } else if (this.imageSource == null) return;
    try {
      Image image;
      if ((image = decodeImage(this.imageSource)) != null) {
        THJava.display.getCanvas().dispatch(this, 3, image);
      }
    } catch (OutOfMemoryError error) {
      THJava.reportError(THJava.lowMemory, null);
    }
    return;
  }

  final void paint() {
    Graphics graphics = Screen.graphics;
    if (!this.loaded) {
      this.imageSource = (CachedImage) Screen.imageCache.get(new Long(this.imageId));
      if (this.imageSource == null) {
        return;
      }
      this.transparent = this.imageSource.transparent;
      if (!this.tiled) {
        setWidth(this.imageSource.width);
        setHeight(this.imageSource.height);
      }
      this.loaded = true;
      if (this.top > this.parent.paintArea.bottom || this.bottom < this.parent.paintArea.top
          || this.left > this.parent.paintArea.right || this.right < this.parent.paintArea.left) {
        return;
      }
    } else if (this.imageSource == null) {
      return;
    }

    // A null decode result leaves cropped false and skips all drawing below.
    Image image = decodeImage(this.imageSource);
    boolean cropped = false;
    int offsetX = this.parent.absoluteX();
    int offsetY = this.parent.absoluteY();
    int cropX = 0;
    int cropY = 0;
    if (THJava.clipImages) {
      Rect visible = null;
      // Cropping is used only when the image differs from the sprite by more than 1 px in either
      // dimension, the canvas background is not white, and deviceType is 6; for example, a 100x80
      // image in a 50x80 sprite qualifies.
      if (image != null
          && (Math.abs(image.getWidth() - width()) > 1 || Math.abs(image.getHeight() - height()) > 1)
          && !THJava.display.getCanvas().whiteBackground && Preferences.deviceType == 6) {
        cropped = true;
      }
      if (!this.tiled && cropped) {
        Screen.pushClip();
        try {
          // The parent's paint area is narrowed to the sprite's bounds, then shifted by the
          // parent's offset so it can be intersected with the clip.
          Rect area = new Rect(this.parent.paintArea);
          area.top = Math.max(area.top, this.top);
          area.bottom = Math.min(area.bottom, this.bottom);
          area.left = (short) Math.max(area.left, this.left);
          area.right = (short) Math.min(area.right, this.right);
          area.translateX(offsetX);
          area.translateY(offsetY);
          Screen.graphics.clipRect(this.left - offsetX, this.top - offsetY, width(), height());
          if ((visible = Panel.intersect(new Rect(graphics.getClipX(), graphics.getClipY(),
              graphics.getClipWidth(), graphics.getClipHeight()), area)) != null) {
            // The crop origin is measured from the sprite's own top-left corner.
            cropX = visible.left + offsetX - this.left;
            cropY = visible.top + offsetY - this.top;
            // align the crop origin down to a multiple of 4 pixels
            int excessY = cropY & 3;
            if (excessY > 0) {
              cropY -= excessY;
              // Growing the height by the same amount keeps the bottom edge in place: a cropY of
              // 10 becomes 8 and the height grows by 2.
              visible.setHeight(visible.height() + excessY);
            }
            int excessX = cropX & 3;
            if (excessX > 0) {
              cropX -= excessX;
              visible.setWidth(visible.width() + excessX);
            }
          }
        } finally {
          Screen.popClip();
          if (visible == null) {
            // With no intersection, the whole sprite bounds are used as the visible region.
            visible = new Rect(this.left, this.top, width(), height());
          }
        }
        if (visible.width() <= 0 || visible.height() <= 0) {
          return;
        }
        try {
          // If cropping throws, image keeps its uncropped value and is drawn uncropped, in place.
          image = THJava.cropImage(image, cropX, cropY, visible.width(), visible.height());
        } catch (OutOfMemoryError error) {
          cropped = false;
          THJava.reportError(THJava.lowMemory, null);
        } catch (Exception e) {
          // Any other exception also falls back to drawing the uncropped image.
          cropped = false;
        }
      }
    }

    if (image != null) {
      if (!this.tiled) {
        if (THJava.clipImages) {
          if (!cropped) {
            // On a white background with deviceType 6, a white box is filled under the image, and
            // the previous color is restored afterwards.
            if (THJava.display.getCanvas().whiteBackground && Preferences.deviceType == 6) {
              int color = graphics.getColor();
              graphics.setColor(16777215);
              graphics.fillRect(this.left - offsetX, this.top - offsetY, width(), height());
              graphics.drawImage(image, this.left - offsetX, this.top - offsetY, 0);
              graphics.setColor(color);
              return;
            }
            graphics.drawImage(image, this.left - offsetX, this.top - offsetY, 0);
            return;
          }
          // The cropped piece is drawn at its crop offset, so it lands where that part of the full
          // image would be.
          graphics.drawImage(image, this.left - offsetX + cropX, this.top - offsetY + cropY, 0);
          return;
        }
        graphics.drawImage(image, this.left - offsetX, this.top - offsetY, 0);
        return;
      }

      int width = image.getWidth();
      int height = image.getHeight();
      // A zero-sized image would make the modulo below divide by zero and the loops step by zero,
      // so nothing is drawn.
      if (width == 0 || height == 0) {
        return;
      }
      Rect area = new Rect(this.parent.paintArea);
      area.top = Math.max(area.top, this.top);
      area.bottom = Math.min(area.bottom, this.bottom);
      area.left = (short) Math.max(area.left, this.left);
      area.right = (short) Math.min(area.right, this.right);
      Screen.pushClip();
      graphics.clipRect(this.left - offsetX, this.top - offsetY, width(), height());
      area.translateX(offsetX);
      area.translateY(offsetY);
      Rect visible;
      if ((visible = Panel.intersect(new Rect(graphics.getClipX(), graphics.getClipY(),
          graphics.getClipWidth(), graphics.getClipHeight()), area)) != null) {
        // tile the image over the visible area, starting at the tile that covers its top-left corner
        int phaseX = (visible.left + offsetX - this.left) % width;
        int phaseY = (visible.top + offsetY - this.top) % height;
        int spanX = visible.width();
        int spanY = visible.height();
        // A nonzero phase adds one tile to the span to cover the partial tile at the far edge. For
        // example, with a 30 px wide image and a visible area starting 45 px into the sprite,
        // phaseX is 15 and the first tile starts 15 px left of the visible area.
        if (phaseX != 0) {
          spanX += width;
        }
        if (phaseY != 0) {
          spanY += height;
        }
        int drawY = visible.top - phaseY;
        // The loops also run at offset equal to the span, drawing one more row and column than
        // needed; the clip pushed above trims the overflow to the sprite.
        for (int rowY = 0; rowY <= spanY; rowY += height) {
          int drawX = visible.left - phaseX;
          for (int colX = 0; colX <= spanX; colX += width) {
            graphics.drawImage(image, drawX, drawY, Graphics.TOP | Graphics.LEFT);
            drawX += width;
          }
          drawY += height;
        }
      }
      Screen.popClip();
    }
  }

  final boolean handlePointer(int x, int y) {
    // A sprite whose image was never resolved takes no presses.
    if (this.imageSource == null) return false;
    if (contains(x, y)) {
      int owner;
      if ((owner = Flags.pendingFlag()) >= 0 && owner != THJava.currentForm) {
        return true;
      } else if ((Preferences.keyFlags & 1) == 1) {
        // Bit 1 of keyFlags is cleared when handled, so it affects only one press; while
        // State.busy is set the press is absorbed without showing the menu.
        Preferences.keyFlags &= ~1;
        if (this.imageSource != null && !State.busy) {
          Menu menu;
          (menu = new Menu(new String[]{
            Strings.get(81), Strings.get(82),
            Strings.get(83), Strings.get(84)}, Strings.get(42), 0, 4, THJava.currentForm)).owner = this;
          menu.show();
        }
        return true;
      } else if (State.busy) {
        return true;
      } else {
        Graphics graphics = Screen.graphics;
        int drawX = this.left - this.parent.absoluteX();
        int drawY = this.top - this.parent.absoluteY();
        // Draws the selection outline, then collapses the bounds to the press point so paramText
        // reports that point; the saved bounds are restored after sending.
        drawSelectionRect(graphics, drawX, drawY, width(), height());
        short savedLeft = this.left;
        int savedTop = this.top;
        short savedRight = this.right;
        int savedBottom = this.bottom;
        this.left = (short)x;
        this.top = y;
        this.right = (short)x;
        this.bottom = y;
        String text;
        // With paramId 7 and a press at (12, 30), the text sent is "<im,7,12,30>" followed by
        // CRLF; an empty result sends nothing.
        if (!(text = paramText(this.paramId, this)).equals("")) {
          THJava.send(THJava.currentForm, text);
        }

        this.left = savedLeft;
        this.top = savedTop;
        this.right = savedRight;
        this.bottom = savedBottom;
        return true;
      }
    } else {
      return false;
    }
  }

  /**
   * Draws a solid yellow outline and then a dotted black one over it, and sets the stroke back to
   * solid for later drawing. The size is reduced by 1 because drawRect covers one more pixel than
   * the given width and height.
   */
  static void drawSelectionRect(Graphics g, int x, int y, int w, int h) {
    g.setColor(16776960);
    g.drawRect(x, y, w - 1, h - 1);
    g.setColor(0);
    g.setStrokeStyle(1);
    g.drawRect(x, y, w - 1, h - 1);
    g.setStrokeStyle(0);
  }

  /**
   * The decoded Image is cached in source.image. A null result is stored too, so the next call
   * tries decoding again. With no data, null is returned and nothing is cached.
   */
  private static Image decodeImage(CachedImage source) {
    Image img = null;
    if (source.image == null) {
      if (source.data != null) {
        try {
          try {
            img = Image.createImage(source.data, 0, source.data.length);
          } catch (OutOfMemoryError e) {
            // After the low-memory report, decoding is tried once more through loadImageBytes,
            // which catches its own errors.
            THJava.reportError(THJava.lowMemory, null);
            img = loadImageBytes(source.data);
          }
        } catch (Exception e) {
        }
        source.image = img;
      }
    } else {
      img = source.image;
    }
    return img;
  }

  /**
   * Returns null when CalraRel.createImage throws.
   */
  public static Image loadImage(String path) {
    Image image = null;

    try {
      image = CalraRel.createImage(path, "t");
    } catch (Exception e) {
    }

    return image;
  }

  /**
   * Returns null on any exception or OutOfMemoryError; only the memory error is reported.
   */
  public static Image loadImageBytes(byte[] data) {
    Image image = null;

    try {
      image = Image.createImage(data, 0, data.length);
    } catch (Exception e) {
    } catch (OutOfMemoryError e) {
      THJava.reportError(THJava.lowMemory, null);
    }

    return image;
  }

  /**
   * An image takes presses, so it is selectable.
   */
  private void initDefaults() {
    this.state = 1;
  }

  /**
   * The image's tag with the press point, which the caller has made the sprite's bounds; a
   * negative paramId means the image does nothing.
   */
  static String paramText(int paramId, Component sprite) {
    return paramId < 0 ? "" : "<im," + paramId + "," + sprite.left + "," + sprite.top + ">\r\n";
  }

  /**
   * Repeats the static initializer's work.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("t");
  }

  /**
   * There is no static state to reset.
   */
  public static void staticSuperCleaningRoutine() {
  }
}
