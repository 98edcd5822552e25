/*
 * A box that shows a list of strings parsed from a byte array, either as a scrolled list with the
 * selected row highlighted or as a one-line drop-down showing the selected item beside an arrow
 * button. Painting uses the MIDP Font when font is set, and the bitmap font otherwise. A press
 * inside the box opens a Menu for this component, and getText reports the component's describe()
 * text plus its mode and selected index.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class ListBox extends Component {
  boolean dropDown;
  /**
   * Indexes items. In drop-down mode it is read without a range check when items exist.
   */
  short selectedIndex;
  Vector items = new Vector();
  ClickListener listener;
  /**
   * Set to -1 by the constructor and otherwise unused in this class.
   */
  byte anchorIndex;
  BitmapFont defaultFont;
  Font font;
  
  /**
   * data may be null, which leaves the list empty. The selected value is narrowed to a short.
   */
  public ListBox(int x, int y, int width, int height, byte[] data, int selected, Panel parent, boolean dropDown) {
    this.defaultFont = Screen.defaultFont;
    this.font = null;
    this.dropDown = dropDown;
    if (data != null) {
      this.parseItems(data);
    }
    
    this.set(x, y, width, height);
    this.selectedIndex = (short)selected;
    this.parent = parent;
    this.state = 1;
    this.listener = null;
    this.font = null;
    this.anchorIndex = -1;
  }
  
  // Items are UTF-8 strings, each terminated by a -2 byte.
  private void parseItems(byte[] data) {
    int start = 0;
    int pos = 0;
    
    // Consecutive -2 bytes add nothing, because an item is added only when pos > start, and
    // trailing bytes without a -2 are dropped. For example, bytes "a",-2,-2,"b" give the single
    // item "a".
    while (pos < data.length) {
      if (data[pos] == -2) {
        String item = "";
        if (pos > start) {
          try {
            // If decoding fails the empty string is still added, so item indexes stay aligned with
            // the terminators.
            item = new String(data, start, pos - start, "UTF-8");
          } catch (Exception e) {
            ;
          }
          
          this.items.addElement(item);
        }
        
        start = pos + 1;
        ++pos;
      } else {
        ++pos;
      }
    }
  }
  
  final void paint() {
    Graphics g = Screen.graphics;
    BitmapFont bitmapFont = Screen.getFont(0, false);
    int left = this.left - this.parent.absoluteX();
    int top = this.top - this.parent.absoluteY();
    int w = this.width();
    int h = this.height();
    int savedColor = g.getColor();
    if (this.font != null) {
      g.setFont(this.font);
    }
    
    int count;
    String text;
    int firstRow;
    int row;
    int index;
    int scroll;
    if (!this.dropDown) {
      g.setColor(16777215);
      if (this.font != null) {
        g.fillRect(left, top, w, h);
      } else {
        Canvas.fillBox(left, top, w, h, g);
      }
      
      g.setColor(8363449);
      g.drawRect(left, top, w - 1, h - 1);
      g.setColor(16185078);
      Screen.pushClip();
      g.clipRect(left, top, w, h);
      count = this.items.size();
      // Integer division, so a partial last row is not counted. For example, h 50 and font height
      // 10 give 5 rows.
      int visibleRows = h / bitmapFont.getHeight(); // rows are stacked down the box
      scroll = 0;
      // Scroll so that the selected item stays visible.
      if (this.selectedIndex >= visibleRows) {
        // This places the selection about halfway down. For example, with 5 visible rows and
        // selectedIndex 7, scroll = 7 - 5 + 2 + 1 = 5. With 20 items firstRow is 5, and the
        // selection lands on row 2.
        scroll = this.selectedIndex - visibleRows + visibleRows / 2 + 1;
      }
      
      // Clamped to count - visibleRows, so the last item fills the last row, and never below 0.
      // With 4 items and 5 rows, firstRow is 0.
      firstRow = Math.max(Math.min(scroll, count - visibleRows), 0);
      row = 0;
      
      // Rows past the bottom are still drawn; the clip set above hides them.
      for (index = firstRow; index < count; ++index) {
        text = (String)this.items.elementAt(index);
        int textColor = 0;
        int rowY = row * bitmapFont.getHeight();
        if (this.selectedIndex == index) {
          g.setColor(3238597);
          if (this.font != null) {
            // With a MIDP font the highlight has a fixed height of 9. The bitmap path uses the
            // font height plus 1.
            g.fillRect(left + 1, top + 1 + rowY, w - 3, 9);
          } else {
            Canvas.fillBox(left + 1, top + 1 + rowY, w - 3, bitmapFont.getHeight() + 1, g);
          }
          
          textColor = 16777215;
        }
        
        g.setColor(textColor);
        if (this.font != null) {
          g.drawString(text, left + 3, top + 1 + rowY, Graphics.TOP | Graphics.LEFT);
        } else {
          bitmapFont.drawString(g, text, left + 3, top + 1 + rowY + bitmapFont.getAscent());
        }
        
        ++row;
      }
      
      // Pairs with the pushClip above; each branch unlocks before leaving.
      Screen.popClip();
    } else {
      // An empty list shows a single space.
      text = this.items.size() > 0 ? (String)this.items.elementAt(this.selectedIndex) : " ";
      g.setColor(16777215);
      if (this.font != null) {
        g.fillRect(left, top, w, h);
      } else {
        Canvas.fillBox(left, top, w, h, g);
      }
      
      g.setColor(8363449);
      g.drawRect(left, top, w - 1, h - 1);
      // A square button as wide as the box is tall sits at the right end. The text clip below
      // stops h pixels short of it, so long text never covers the arrow.
      g.drawLine(left + w - h, top, left + w - h, top + h - 1);
      Draw.bevel(g, left + w - h + 1, top + 1, h - 2, h - 2, -3947581, -11842738, 0, 0, 0);
      Draw.drawArrow(Screen.graphics, left + w - h + 1, top + 1, h - 2, h - 2);
      Screen.pushClip();
      g.clipRect(left, top, w - h, h);
      g.setColor(0);
      if (this.font != null) {
        g.drawString(text, left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
      } else {
        bitmapFont.drawString(g, text, left + 2, top + 1 + bitmapFont.getAscent());
      }
      
      Screen.popClip();
    }
    
    // Same overlay handoff as the other components: only while overlayMode is non-zero and the
    // canvas is dirty.
    if (THJava.display.getCanvas().overlayMode != 0 && Canvas.dirty) {
      THJava.display.getCanvas().dispatch(this, 0, null);
    }
    
    g.setColor(savedColor);
  }
  
  /**
   * Returns true when the press is consumed. While another screen's flag is pending or
   * State.busy is set, presses are swallowed without opening the menu.
   */
  final boolean handlePointer(int px, int py) {
    int pending;
    if ((pending = Flags.pendingFlag()) >= 0 && pending != THJava.currentForm) {
      return true;
    } else if (State.busy) {
      return true;
    } else if (!Canvas.busy && this.contains(px, py)) {
      (new Menu(this, THJava.currentForm)).show();
      return true;
    } else {
      return false;
    }
  }
  
  final String getText() {
    // Gives describe() followed by the mode and selection. For example, a drop-down with index 3
    // yields describe() + "<dm,3>\r\n", and a plain list uses "<lm,".
    return this.describe() + (this.dropDown ? "<dm," : "<lm,") + this.selectedIndex + ">\r\n";
  }
  
  static {
    CalraRel.classLoaded("o");
  }

  /**
   * Repeats the static initializer's call.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("o");
  }

  public static void staticSuperCleaningRoutine() {}
}
