package unnamed;

/**
 * An element of a page, placed in its panel's content coordinates. state above 0 makes it
 * selectable.
 */
abstract class Component extends Rect {
    Panel parent;
    byte state;

    /**
     * A component has no extent (right below left) until it is placed, and panels paint such
     * items always: a font change, or an image that takes its size when it loads.
     */
    Component() {
        right = -1;
    }

    void paint() {
    }

    void repaintAll(boolean full) {
        paint();
    }

    boolean handlePointer(int x, int y) {
        return false;
    }

    /**
     * The text the element adds to its form's values; null when it adds none.
     */
    String getText() {
        return null;
    }

    /**
     * The element's tag: its place on the page, which the server knows the element by.
     */
    String describe() {
        return "<el," + left + "," + top + ">\r\n";
    }
}
