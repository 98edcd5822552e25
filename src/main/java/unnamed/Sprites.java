package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

/**
 * A scroll bar: a panel's own bar (in the panel's coordinates, scrolling it on a tap), or one of
 * the canvas's page bars (in screen coordinates, its thumb placed by setValue).
 */
public final class Sprites extends Component {
    /** The 9x9 corner piece of multi-line fields. */
    static Image cornerImage;

    private final Panel panel;
    private final boolean vertical;
    private final boolean pageBar;
    /** Page bar: the thumb's position along the track, in pixels. */
    private int value;
    /** Set by measure: the thumb's start along the track and its length. */
    private int thumbPos;
    private int thumbSize;

    static {
        CalraRel.classLoaded("at");
        cornerImage = Image.createImage(9, 9);
    }

    Sprites(int x, int y, int w, int h, Panel panel, boolean vertical, boolean pageBar) {
        set(x, y, w, h);
        this.panel = panel;
        this.vertical = vertical;
        this.pageBar = pageBar;
        state = 1;
    }

    final void setValue(int v) {
        value = v;
    }

    /** Panel bar: the visible part of the content along the bar. */
    private int window() {
        return vertical ? panel.bounds.height() : panel.bounds.width();
    }

    /** Panel bar: how far the content is scrolled along the bar. */
    private int offset() {
        return vertical ? panel.bounds.top - panel.top : panel.bounds.left - panel.left;
    }

    /**
     * Places the thumb: its length is the track's share the window has of the whole, at least
     * 6 px. False when everything is in view, so there is nothing to scroll.
     */
    private boolean measure() {
        int len = vertical ? height() : width();
        int whole = pageBar ? (vertical ? Screen.current.totalHeight : Screen.current.totalWidth) : (vertical ? panel.height : panel.width);
        // a page bar's track spans the view, so the view is as long as the track
        int window = pageBar ? len : window();
        if (whole <= window) {
            return false;
        }
        thumbSize = Math.min(Math.max(len * window / whole, 6), len);
        thumbPos = pageBar ? value : (len - thumbSize) * offset() / (whole - window);
        thumbPos = Math.max(0, Math.min(thumbPos, len - thumbSize));
        return true;
    }

    /** A page bar shows only while there is something to scroll; a panel bar always shows its track. */
    final void paint() {
        boolean thumb = measure();
        if (pageBar && !thumb) {
            return;
        }
        Graphics g = Screen.graphics;
        int x = left, y = top;
        if (!pageBar && panel.parent != null) {
            x -= panel.parent.absoluteX();
            y -= panel.parent.absoluteY();
        }
        int w = width(), h = height();
        g.setColor(0xe0e0e0);
        g.fillRect(x, y, w, h);
        if (!thumb) {
            return;
        }
        // the focused bar shows its thumb in the highlight colour
        g.setColor(Canvas.focused == this ? 0x3169c5 : 0x808080);
        if (vertical) {
            g.fillRect(x + 1, y + thumbPos, w - 2, thumbSize);
        } else {
            g.fillRect(x + thumbPos, y + 1, thumbSize, h - 2);
        }
    }

    /**
     * A tap on a panel bar's track before or after the thumb scrolls the panel a window's length
     * that way, within the content. Any tap on the bar is taken.
     */
    final boolean handlePointer(int x, int y) {
        if (!contains(x, y)) {
            return false;
        }
        // a drag that starts here moves this bar's thumb
        THJava.display.getCanvas().dragBar = this;
        if (!pageBar && measure()) {
            int tap = vertical ? y - top : x - left;
            scrollBy(tap < thumbPos ? -window() : tap >= thumbPos + thumbSize ? window() : 0);
        }
        return true;
    }

    /** An arrow along a panel bar pages its panel that way; false when it is at that end. */
    final boolean scroll(int dir) {
        boolean along = vertical ? dir == Canvas.UP || dir == Canvas.DOWN : dir == Canvas.LEFT || dir == Canvas.RIGHT;
        return !pageBar && along && measure() && scrollBy(dir == Canvas.UP || dir == Canvas.LEFT ? -window() : window());
    }

    /** A drag along a panel bar moves the thumb with the pointer; false while it moves less than a step. */
    final boolean drag(int dx, int dy) {
        int len = vertical ? height() : width();
        int d = 0;
        if (!pageBar && measure() && len > thumbSize) {
            d = (vertical ? dy : dx) * ((vertical ? panel.height : panel.width) - window()) / (len - thumbSize);
            scrollBy(d);
        }
        return d != 0;
    }

    /** Moves the panel's content by d within its range; false when it cannot move. */
    private boolean scrollBy(int d) {
        int off = offset();
        int to = Math.max(0, Math.min(off + d, (vertical ? panel.height : panel.width) - window()));
        if (to != off) {
            panel.shift(vertical ? 0 : to - off, vertical ? to - off : 0);
            THJava.updateScreen();
        }
        return to != off;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("at");
        cornerImage = Image.createImage(9, 9);
    }

    public static void staticSuperCleaningRoutine() {
        cornerImage = null;
    }
}
