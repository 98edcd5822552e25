/*
 * A rectangle kept as four inclusive edges, with width and height always derived as far edge minus
 * near edge plus one; the methods set, move, stretch and test it. Horizontal edges are held in 16
 * bits, vertical ones in int.
 */
package unnamed;

/**
 * A rectangle with inclusive edges: a rect at left 10 with width 1 has right 10.
 */
class Rect {
    short left;
    int top;
    short right;
    int bottom;

    Rect() {
    }

    Rect(Rect r) {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    Rect(int x, int y, int w, int h) {
        set(x, y, w, h);
    }

    final void set(int x, int y, int w, int h) {
        left = (short) x;
        top = y;
        // A width of 0 leaves right at left minus 1, so width() gives 0 back.
        right = (short) (x + w - 1);
        bottom = y + h - 1;
    }

    final int width() {
        return right - left + 1;
    }

    final int height() {
        return bottom - top + 1;
    }

    final void setWidth(int w) {
        right = (short) (left + w - 1);
    }

    final void setHeight(int h) {
        bottom = top + h - 1;
    }

    final boolean contains(int x, int y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * The area the two rects share, in pixels; 0 when they do not meet.
     */
    final int overlap(Rect r) {
        // Edges 0..9 and 5..14 share 9 - 5 + 1 = 5 columns; disjoint ranges give 0 or less and
        // count as no overlap.
        int w = Math.min(right, r.right) - Math.max(left, r.left) + 1;
        int h = Math.min(bottom, r.bottom) - Math.max(top, r.top) + 1;
        return w > 0 && h > 0 ? w * h : 0;
    }

    final void translateX(int dx) {
        left += dx;
        right += dx;
    }

    final void translateY(int dy) {
        top += dy;
        bottom += dy;
    }

    final void growRight(int n) {
        right += n;
    }

    final void growDown(int n) {
        bottom += n;
    }
}
