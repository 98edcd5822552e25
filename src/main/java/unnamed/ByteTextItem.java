/*
 * Draws a run of UTF-8 bytes in Screen.currentFont at its place relative to its parent panel, with
 * a blue fill and white text when mode is 2, black text otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A run of UTF-8 text drawn in the current font. mode 2 marks it as selected.
 */
final class ByteTextItem extends Component {
    byte mode;
    byte[] bytes;

    ByteTextItem(int x, int y, int state, byte[] bytes, Panel parent) {
        this.bytes = bytes;
        this.state = (byte) state;
        this.parent = parent;
        // Width is at least 1, so empty bytes still get a nonzero width.
        BitmapFont font = Screen.currentFont;
        set(x, y, Math.max(font.utf8Width(bytes), 1), font.getHeight());
    }

    final void paint() {
        Graphics g = Screen.graphics;
        BitmapFont font = Screen.currentFont;
        int x = left - parent.absoluteX();
        int y = top - parent.absoluteY();
        int color = g.getColor();
        if (mode == 2) {
            g.setColor(0x3169c5);
            g.fillRect(x, y, width(), height());
            g.setColor(0xffffff);
        } else {
            g.setColor(0);
        }
        // Adding the ascent places the text's top at y.
        font.drawUtf8(g, bytes, x, y + font.getAscent());
        // Puts back the colour the caller had.
        g.setColor(color);
    }
}
