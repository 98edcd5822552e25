/*
 * A clickable box that works in one of two styles. When drawsBox is set it paints its own square,
 * draws an X across it when checked, and toggles on each press. Otherwise it paints one of two 9x9
 * images and acts as a radio button: a press clears every box on the current screen that shares
 * its name, then checks this one. A press is reported to the listener if one is set, or sent to
 * the current form as the describe() text. Optional label text becomes a Button to the right, and
 * the box's bounds grow to cover it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class CheckBox extends Component {
   /**
    * Picks the style: true gives a drawn square that toggles, false gives the image form with
    * radio behaviour.
    */
   boolean drawsBox;
   private boolean checked;
   /**
    * Decoded from UTF-8 bytes; boxes with equal names form one radio group in handlePointer.
    */
   private String name;
   private int boxSize;
   private Button label;
   ClickListener listener;
   /**
    * Both images are shared by every instance and are built once in the static initializer.
    */
   private static Image uncheckedImage;
   private static Image checkedImage;
   
   /**
    * mode is stored as the component state, and a mode of 0 also grays the label. Without label
    * text the bounds are just width by boxSize.
    */
   CheckBox(int x, int y, int width, int boxSize, byte[] nameBytes, boolean checked, Panel parent, boolean drawsBox, String labelText, int mode) {
      this.drawsBox = drawsBox;
      this.boxSize = boxSize;
      this.name = BitmapFont.fromUtf8(nameBytes);
      this.checked = checked;
      this.parent = parent;
      this.state = (byte)mode;
      if (labelText != null && labelText.length() != 0) {
         // The label starts 6 pixels past the box width. It is lowered by (boxSize - fontHeight)
         // >> 1, because the shift binds looser than the minus. For example, boxSize 13 and font
         // height 9 give 2, and a font taller than the box gives 0.
         this.label = new Button(x + width + 6, y + Math.max(0, boxSize - Preferences.getFont(0).getHeight() >> 1), 0, 0, null, parent, "", labelText, null, false, false);
         this.label.useSystemFont();
         this.label.measure();
         if (mode == 0) {
            this.label.useGrayText();
         }

         // The bounds run from x to the label's measured right edge, and are as tall as the taller
         // of the box and the label, so a press on the label also hits the box.
         this.set(x, y, this.label.right - x, Math.max(boxSize, this.label.height()));
      } else {
         this.set(x, y, width, boxSize);
      }
   }
  
  final void paint() {
     Graphics g = Screen.graphics;
     // Component positions are absolute, but drawing is relative to the parent's absolute origin.
     int left = this.left - this.parent.absoluteX();
     int top = this.top - this.parent.absoluteY();
     if (this.drawsBox) {
        int w = this.width();
        int size = this.boxSize;
        int savedColor = g.getColor();
        // Centres the box vertically in the component. For example, height 15 and size 11 give
        // boxTop = top + 2.
        int boxTop = top + (this.height() - size >> 1);
        g.setColor(16777215);
        // The white fill uses the full component width at box height, and the outline below is
        // only size by size.
        Canvas.fillBox(left, boxTop, w, size, g);
        g.setColor(0);
        g.drawRect(left, boxTop, size - 1, size - 1);
        if (this.checked) {
           // A checked box gets two diagonals, corner to corner, forming an X.
           g.drawLine(left, boxTop, left + size - 1, boxTop + size - 1);
           g.drawLine(left, boxTop + size - 1, left + size - 1, boxTop);
        }

        // Restores the caller's colour, since Screen.graphics is shared with the other components.
        g.setColor(savedColor);
     } else {
        // When no listener is set, the 9x9 image is drawn one pixel higher.
        g.drawRegion(this.checked ? checkedImage : uncheckedImage, 0, 0, 9, 9, 0, left, this.listener != null ? top : top - 1, 0);
     }

     // The component is handed to the canvas only while an overlay mode is active and the canvas
     // is marked dirty.
     if (THJava.display.getCanvas().overlayMode != 0 && Canvas.dirty) {
        THJava.display.getCanvas().dispatch(this, 0, null);
     }

     if (this.label != null) {
        this.label.paint();
     }

  }
  
  /**
   * Returns false only when the point is outside the bounds; every press inside is consumed.
   */
  final boolean handlePointer(int px, int py) {
     if (this.contains(px, py)) {
        int pending;
        // A pending flag that belongs to another form swallows the press without changing the
        // state or sending anything.
        if ((pending = Flags.pendingFlag()) >= 0 && pending != THJava.currentForm) {
           return true;
        } else {
           if (this.drawsBox) {
              this.checked = !this.checked;
              this.paint();
           } else {
              if (this.checked) {
                 // Pressing an already selected radio button is consumed with no repaint and no
                 // event.
                 return true;
              }

              // Radio behaviour: uncheck every other button sharing this name.
              Vector group;
              int count = (group = Screen.current.components).size();

              // Every element of the current screen's components is cast to CheckBox. Matching
              // names include this box, which is set checked again right after the loop.
              for(int i = 0; i < count; ++i) {
                 CheckBox box;
                 if ((box = (CheckBox)group.elementAt(i)) != null) {
                    if (box.name.equals(this.name)) {
                       box.checked = false;
                    }

                    // With layoutMode 0 each box repaints itself here. Otherwise the whole parent
                    // repaints once after the new selection is set.
                    if (this.parent.layoutMode == 0) {
                       box.paint();
                    }
                 }
              }

              this.checked = true;
              if (this.parent.layoutMode != 0) {
                 this.parent.paint();
              } else {
                 this.paint();
              }
           }

           // The event goes to exactly one place: the listener when set, or the current form as
           // the describe() text.
           if (this.listener != null) {
              this.listener.onClick(this, 0);
           } else {
              THJava.send(THJava.currentForm, this.describe());
           }

           return true;
        }
     } else {
        return false;
     }
  }
  
  public final String getName() {
     // A null name reads as an empty string, so callers can compare it without a null check.
     return this.name == null ? "" : this.name;
  }
  
  static {
    // Builds both 9x9 images from ARGB pixel arrays with alpha enabled.
    CalraRel.classLoaded("q");
    uncheckedImage = Image.createRGBImage(new int[]{16777215, 16777215, -10066330, -16777216, -16777216, -16777216, -10066330,
            16777215, 16777215, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, -16777216, -1, -1, -1, -1, -1, -1, -1,
            -12303190, -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190, -16777216, -1, -1, -1, -1, -1, -1, -1,
            -12303190, -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, 16777215, -16777216, -10066330,
            -1, -1, -1, -5723923, -12303190, 16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
            -12303190, -5723923, 16777215, 16777215}, 9, 9, true);
    checkedImage = Image.createRGBImage(new int[]{16777215, 16777215, -10066330, -16777216, -16777216, -16777216, -10066330,
            16777215, 16777215, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, -16777216, -1, -1, -10066330, -16777216,
            -10066330, -1, -1, -12303190, -16777216, -1, -1, -16777216, -16777216, -16777216, -1, -1, -12303190,
            -16777216, -1, -1, -10066330, -16777216, -10066330, -1, -1, -12303190, -10066330, -10066330, -1, -1, -1,
            -1, -1, -5723923, -5723923, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            16777215, 16777215, -5723923, -12303190, -12303190, -12303190, -5723923, 16777215, 16777215}, 9, 9,
            true);
  }

  /**
   * Repeats the static initializer's assignments, rebuilding both images.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("q");
    uncheckedImage = Image.createRGBImage(new int[]{16777215, 16777215, -10066330, -16777216, -16777216, -16777216, -10066330,
            16777215, 16777215, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, -16777216, -1, -1, -1, -1, -1, -1, -1,
            -12303190, -16777216, -1, -1, -1, -1, -1, -1, -1, -12303190, -16777216, -1, -1, -1, -1, -1, -1, -1,
            -12303190, -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, 16777215, -16777216, -10066330,
            -1, -1, -1, -5723923, -12303190, 16777215, 16777215, 16777215, -5723923, -12303190, -12303190,
            -12303190, -5723923, 16777215, 16777215}, 9, 9, true);
    checkedImage = Image.createRGBImage(new int[]{16777215, 16777215, -10066330, -16777216, -16777216, -16777216, -10066330,
            16777215, 16777215, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            -10066330, -10066330, -1, -1, -1, -1, -1, -5723923, -5723923, -16777216, -1, -1, -10066330, -16777216,
            -10066330, -1, -1, -12303190, -16777216, -1, -1, -16777216, -16777216, -16777216, -1, -1, -12303190,
            -16777216, -1, -1, -10066330, -16777216, -10066330, -1, -1, -12303190, -10066330, -10066330, -1, -1, -1,
            -1, -1, -5723923, -5723923, 16777215, -16777216, -10066330, -1, -1, -1, -5723923, -12303190, 16777215,
            16777215, 16777215, -5723923, -12303190, -12303190, -12303190, -5723923, 16777215, 16777215}, 9, 9,
            true);
  }

  /**
   * There is no static state to clear.
   */
  public static void staticSuperCleaningRoutine() {}
}
