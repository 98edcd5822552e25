/*
 * A pressable control that shows an optional icon followed by a one-line caption, painted into
 * Screen.graphics relative to its parent panel. The caption is drawn in either a bitmap font
 * (customFont) or a system font (font): each font setter clears the other field, and measure and
 * paint branch on which one is set. paint fills the background, using a fixed fill when this
 * button is Canvas.focused, then draws the icon and the caption trimmed to the remaining width.
 * handlePointer passes a press inside the bounds to the history view for kind 4 and then to the
 * click listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

public final class Button extends Component {
   Style style;
   String title;
   String caption;
   String subtitle;
   private BitmapFont customFont;
   private Font font;
   private int textColor;
   private int backgroundColor;
   static Button lastFocused;
   /**
    * Set to 0, or to 1 when the constructor's secondary flag is true; paint also handles 4
    * (border, gradient and history marker) and 5 or 6 (fill across the full canvas width).
    */
   int kind;
   String description;
   Image icon;
   boolean enabled;
   ClickListener clickListener;

   static {
      CalraRel.classLoaded("u");
      lastFocused = null;
   }

   public Button(int x, int y, int width, int height, Style style, Panel parent, String title, String caption, Image icon, boolean enabled, boolean secondary) {
      this.left = (short)x;
      this.top = y;
      this.setWidth(width);
      this.setHeight(height);
      this.title = title;
      this.caption = caption;
      this.subtitle = "";
      this.style = style;
      this.parent = parent;
      this.customFont = Screen.getFont(2, false);
      this.textColor = 0;
      // Text starts black on a white fill until useGrayText or setBackgroundColor change it.
      this.backgroundColor = 16777215;
      if (secondary) {
         this.kind = 1;
      } else {
         this.kind = 0;
      }

      this.description = "";
      this.icon = icon;
      this.enabled = enabled;
   }

   final void setFontStyle(int fontId, boolean bold) {
      this.customFont = Screen.getFont(fontId, bold);
      this.font = null;
   }

   final void useSystemFont() {
      this.font = Preferences.getFont(0);
      this.customFont = null;
   }

   /**
    * Keeps the position and sizes the box to its content: icon width plus a 4 px gap, then caption
    * width plus 2, and the taller of icon and font plus 2. For example, a 16x16 icon, a 40 px
    * caption and a 12 px font give 62 by 18.
    */
   final void measure() {
      int x = this.left;
      int y = this.top;
      Image icon;
      int width = 0;
      int height = 0;

      if ((icon = this.icon) != null) {
         width = icon.getWidth() + 4;
         height = icon.getHeight();
      }

      if (this.customFont != null) {
         width += this.customFont.utf8Width(BitmapFont.toUtf8(this.caption)) + 2;
         height = Math.max(height, this.customFont.getHeight()) + 2;
      } else {
         width += this.font.stringWidth(this.caption) + 2;
         height = Math.max(height, this.font.getHeight()) + 2;
      }

      this.set(x, y, width, height);
   }

   final void useGrayText() {
      this.textColor = 8421504;
   }

   final void setBackgroundColor(int color) {
      this.backgroundColor = color;
   }

   final void paint() {
      // Drawing coordinates are the bounds minus the parent's absolute origin.
      int x = this.left - this.parent.absoluteX();

      int y = this.top - this.parent.absoluteY();
      int width = this.width();
      int height = this.height();
      BitmapFont bitmapFont = this.customFont;
      Font systemFont = this.font;
      // Clip and color are restored after the try block, so an exception while drawing, which is
      // swallowed, leaves neither changed.
      Screen.pushClip();
      int savedColor = Screen.graphics.getColor();

      try {
         if (Canvas.focused != null && this == Canvas.focused) {
            Screen.graphics.setColor(12049401);
         } else {
            Screen.graphics.setColor(this.backgroundColor);
         }

         if (this.kind == 4) {
            Draw.drawBorder(Screen.graphics, x, y, width, height, 0, 0, 0, 1, 0);
            Draw.drawBorder(Screen.graphics, x, y + 1, width - 1, height - 1, 16777215, 16777215, 0, 1, 0);
            Draw.fillGradient(Screen.graphics, x, y + 5, width, height - 5);
         } else if (this.kind == 5 || this.kind == 6) {
            // Kinds 5 and 6 fill from x = 0 across the whole canvas width, not just the button's
            // own width.
            Screen.graphics.fillRect(0, y, THJava.display.getCanvas().screenWidth(), this.height());
         } else {
            Screen.graphics.fillRect(x, y, width, height);
         }

         if (systemFont == null) {
            // With the bitmap font, the clip starts leading pixels above the box and is spaceWidth
            // pixels taller than the box.
            Screen.graphics.clipRect(x, y - bitmapFont.leading, width, height + bitmapFont.spaceWidth);
         } else {
            Screen.graphics.clipRect(x, y, width, height);
         }

         // The history marker appears only when there is more than one history entry, and starts
         // to the right of any icon.
         if (this.kind == 4 && HistoryList.entries.size() > 1) {
            int markerX = x;
            if (this.icon != null) {
               markerX = x + this.icon.getWidth() + 3;
            }

            Draw.drawMarker(Screen.graphics, markerX, y, x + width - markerX, height);
         }

         if (this.icon != null) {
            Screen.graphics.drawImage(this.icon, x + 2, y + (height >> 1), Graphics.VCENTER | Graphics.LEFT);
            // Moves the text origin past the icon plus the same 4 px gap that measure reserves.
            x += this.icon.getWidth() + 4;
         }

         Screen.graphics.setColor(this.textColor);
         String text;
         if ((text = this.caption) != null && !"".equals(text)) {
            String fitted;
            if (this.customFont != null) {
               // The space left for the caption is the width minus the icon and its gap, minus 2,
               // matching the padding added in measure.
               fitted = Draw.fitText(text, width - (this.icon != null ? this.icon.getWidth() + 4 : 0) - 2, bitmapFont, -1);
               bitmapFont.drawString(Screen.graphics, fitted, x, y + bitmapFont.getAscent() + 1);
            } else {
               fitted = Draw.fitSystemText(text, width - (this.icon != null ? this.icon.getWidth() + 4 : 0) - 2, systemFont, -1);
               Screen.graphics.setFont(systemFont);
               // System-font text is anchored at its top-left, while bitmap text above is placed
               // by its baseline at ascent + 1.
               Screen.graphics.drawString(fitted, x, y, Graphics.TOP | Graphics.LEFT);
            }
         }
      } catch (Exception e) {
      }

      Screen.popClip();
      Screen.graphics.setColor(savedColor);
   }

   /**
    * Returns true for any press inside the bounds, even when nothing is done, so the caller treats
    * the press as consumed. A button whose state is 0 takes no presses.
    */
   final boolean handlePointer(int x, int y) {
     if (this.state == 0) {
       return false;
     }
     if (contains(x, y)) {
        int owner;
        // A pending flag owned by another form absorbs the press without any action.
        if ((owner = Flags.pendingFlag()) >= 0 && owner != THJava.currentForm) {
          return true;
        }
        // For kind 4 the history view opens before the listener is called, so both can run for one
        // press.
        if (this.kind == 4 && HistoryList.entries.size() > 1) {
          THJava.display.openHistory(this);
        }
        if (clickListener != null) {
          if (owner >= 0 && owner != THJava.currentForm) {
            return true;
          }
          clickListener.onClick(this, 0);
        }
        return true;
      }
      return false;
   }

   /**
    * Repeats the static initializer's work.
    */
   public static void staticClinitSuperClone() {
      CalraRel.classLoaded("u");
      lastFocused = null;
   }

   /**
    * Clears the shared lastFocused reference.
    */
   public static void staticSuperCleaningRoutine() {
      lastFocused = null;
   }
}
