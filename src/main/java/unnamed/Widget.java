package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A popup drawn over the page that takes the keys while it is Canvas.activeWidget.
 */
abstract class Widget extends Rect {
    /** The widget this one was opened over, or null. */
    Widget parent;
    /** The window the widget belongs to; it owns input while the widget is shown. */
    int contextId;
    /** Where the current drag started; 0 when no drag is under way. */
    int pointerY;
    /** The soft keys the widget replaced, given back by runAction. */
    private String[] savedLabels;
    private int[] savedIds;

    /** The game action of a key: UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8; 0 for none. */
    final int keyAction(int keyCode) {
        try {
            return THJava.display.getCanvas().getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Keeps the canvas's current soft keys, before the widget sets its own. */
    final void prepareCommands() {
        Canvas c = THJava.display.getCanvas();
        savedLabels = new String[] {c.softLabels[0], c.softLabels[1]};
        savedIds = new int[] {c.softIds[0], c.softIds[1]};
    }

    /** Closes the widget: input goes back to its parent (or the page) with the kept soft keys. */
    final void runAction() {
        if (Canvas.activeWidget == this) {
            Canvas.activeWidget = parent;
        }
        if (savedLabels != null) {
            Canvas c = THJava.display.getCanvas();
            c.setCommand(savedLabels[0], savedIds[0], 0);
            c.setCommand(savedLabels[1], savedIds[1], 1);
            savedLabels = null;
        }
        THJava.commitCommands();
        THJava.updateScreen();
    }

    abstract void paint(Graphics g);

    abstract boolean handleKey(int keyCode, boolean repeat);

    abstract boolean handleDrag(int x, int y);

    abstract void handleCommand(int id);
}
