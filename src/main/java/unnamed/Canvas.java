package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

/**
 * The browser's one main view. It draws the current page scrolled by contentOriginX/Y, the
 * popup over it and the soft keys, and moves a pointer over the page with the keys: the pointer
 * stays where it is on the screen while the page can scroll under it.
 */
public final class Canvas extends javax.microedition.lcdui.Canvas implements CommandListener {
    static Component focused;
    static Object pauseLock;
    static Sprites hScrollbar;
    static Sprites vScrollbar;
    static String collectedText;
    static Widget activeWidget;
    /** Another screen (a form of the phone's) is shown in the canvas's place. */
    static boolean busy;
    static boolean containersOnly;
    /** Set while the page is painted, so items mark themselves when focused. */
    static boolean dirty;
    /** Set while the canvas is hidden; messages then change only by updates. */
    static boolean locked;
    static boolean suppressRepaint;
    static int focusFlags;
    static int focusMode;
    /** Bit 2: the MIDlet is paused, bit 4: the canvas is hidden, bit 8: a popup slides in. */
    static int stateFlags;

    Rect selector;
    /** The panel bar a drag started on, or null. */
    Sprites dragBar;
    boolean selecting;
    boolean whiteBackground;
    int bodyHeight;
    int clipHeight;
    /** The page position shown at the view's top left corner: the scroll. */
    int contentOriginX;
    int contentOriginY;
    int contentWidth;
    /** Where the view starts on the screen. */
    int contentX;
    int contentY;
    int headerBottom;
    /** 1 while focused items mark themselves through dispatch. */
    int overlayMode = 1;
    /** The pointer, in view coordinates. */
    int pointerX;
    int pointerY;
    int scrollMode;
    int textMode;
    int trackHeight;
    int viewHeight;
    int viewWidth;
    String[] softLabels = { "", "" };
    int[] softIds = new int[2];
    private Command[] commands = new Command[2];
    private int direction;
    private int scan;
    private int pendingScroll;
    private int nudgeAmount;
    private int nudgeDirection;
    private int dragX;
    private int dragY;

    static {
        CalraRel.classLoaded("aa");
        init();
    }

    private static void init() {
        pauseLock = new Object();
        collectedText = "";
        focused = null;
        activeWidget = null;
        hScrollbar = vScrollbar = null;
        busy = locked = dirty = suppressRepaint = containersOnly = false;
        focusFlags = focusMode = stateFlags = 0;
    }

    Canvas() {
        setCommandListener(this);
        viewWidth = contentWidth = getWidth();
        viewHeight = trackHeight = bodyHeight = clipHeight = getHeight();
    }

    final int screenWidth() {
        return getWidth();
    }

    final int screenHeight() {
        return getHeight();
    }

    static void setCurrent(Displayable d) {
        Display.getDisplay(THJava.display).setCurrent(d);
    }

    static void fillBox(int x, int y, int w, int h, Graphics g) {
        g.fillRect(x, y, w, h);
    }

    /** Editing is allowed while a request runs only when no popup holds the keys. */
    static boolean canEdit() {
        return activeWidget == null;
    }

    /** A field's value goes out from the page view: the canvas is shown again first. */
    static void prepareSubmit(Canvas canvas) {
        setCurrent(canvas);
    }

    final void setCommand(String label, int id, int slot) {
        softLabels[slot] = label == null ? "" : label;
        softIds[slot] = id;
    }

    /** Makes MIDP commands of the two soft keys. */
    final void commitCommands() {
        for (int i = 0; i < 2; i++) {
            if (commands[i] != null) {
                removeCommand(commands[i]);
            }
            commands[i] = softLabels[i].length() > 0 ? new Command(softLabels[i], i == 0 ? Command.OK : Command.BACK, i + 1) : null;
            if (commands[i] != null) {
                addCommand(commands[i]);
            }
        }
    }

    public final void commandAction(Command c, Displayable d) {
        if (CalraRel.previewCommandAction(this, c, d)) {
            return;
        }
        int id = softIds[c == commands[0] ? 0 : 1];
        if (activeWidget != null) {
            activeWidget.handleCommand(id);
        } else {
            THJava.display.menuAction(id);
        }
    }

    /** Draws the soft keys where the phone shows no command bar of its own. */
    final void redrawCommands() {
        repaint();
    }

    /** A new page starts at its top left, with nothing focused. */
    final void pageShown() {
        pointerX = pointerY = 0;
        focused = null;
        THJava.focusedPanel = null;
        THJava.toggled = false;
        scrollTo(0, 0);
        repaint();
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        Screen page = Screen.current;
        synchronized (Screen.class) {
            if (page != null && page.root != null) {
                Screen.graphics = g;
                page.clip.set(contentOriginX, contentOriginY, viewWidth, viewHeight);
                g.translate(contentX - contentOriginX, contentY - contentOriginY);
                dirty = true;
                page.paint();
                dirty = false;
                if (focused instanceof ImageSprite) {
                    ImageSprite.drawSelectionRect(g, focused.left - focused.parent.absoluteX(), focused.top - focused.parent.absoluteY(), focused.width(), focused.height());
                }
                if (selecting && selector != null) {
                    g.setColor(0xff0000);
                    g.drawRect(selector.left, selector.top, selector.width() - 1, selector.height() - 1);
                }
                g.translate(-g.getTranslateX(), -g.getTranslateY());
                g.setClip(0, 0, getWidth(), getHeight());
                if (focused instanceof FormField && focused.parent.parent == null) {
                    ((FormField) focused).paintEmpty(g);
                }
                if (page.totalHeight > viewHeight && vScrollbar != null) {
                    vScrollbar.paint();
                }
                if (page.totalWidth > viewWidth && hScrollbar != null) {
                    hScrollbar.paint();
                }
                g.setColor(0xff0000);
                g.drawRect(pointerX - 1, pointerY - 1, 2, 2);
            }
        }
        g.setClip(0, 0, getWidth(), getHeight());
        if (activeWidget != null) {
            activeWidget.paint(g);
        }
    }

    /**
     * code 0: an item painting itself asks to be marked when it has the focus; code 3: an image
     * decoded for the item is drawn at its place.
     */
    final void dispatch(Component c, int code, Object arg) {
        Graphics g = Screen.graphics;
        int x = c.left - c.parent.absoluteX();
        int y = c.top - c.parent.absoluteY();
        if (code == 0 && c == focused) {
            int color = g.getColor();
            g.setColor(0x3169c5);
            g.drawRect(x - 1, y - 1, c.width() + 1, c.height() + 1);
            g.setColor(color);
        } else if (code == 3 && arg != null) {
            g.drawImage((javax.microedition.lcdui.Image) arg, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Sets how far this key press may look and scroll: half the view in its direction. */
    final void beginScan() {
        scan = (direction == UP || direction == DOWN ? viewHeight : viewWidth) / 2;
    }

    final int scanLimit() {
        return scan;
    }

    /** The distance to move in the key's direction once the search is done. */
    final void setScroll(int step) {
        pendingScroll = step;
    }

    /** A sideways move, to bring the pointer onto a target beside it. */
    final void nudge(int amount, int direction) {
        nudgeAmount = amount;
        nudgeDirection = direction;
    }

    /** Scrolls the page to show (x, y) at the view's top left, within the page. */
    final void scrollTo(int x, int y) {
        Screen page = Screen.current;
        if (page == null) {
            return;
        }
        contentOriginX = Math.max(0, Math.min(x, page.totalWidth - viewWidth));
        contentOriginY = Math.max(0, Math.min(y, page.totalHeight - viewHeight));
        if (vScrollbar != null) {
            vScrollbar.setValue(contentOriginY * trackHeight / page.totalHeight);
            hScrollbar.setValue(contentOriginX * viewWidth / page.totalWidth);
        }
    }

    /**
     * Moves the pointer by the amount in the direction; what takes it out of the view's middle
     * half scrolls the page instead, and what the page cannot scroll moves it to the view's edge.
     */
    private void movePointer(int amount, int dir) {
        int dx = dir == LEFT ? -amount : dir == RIGHT ? amount : 0;
        int dy = dir == UP ? -amount : dir == DOWN ? amount : 0;
        int x = pointerX + dx;
        int y = pointerY + dy;
        int sx = x < viewWidth / 4 ? x - viewWidth / 4 : x > viewWidth * 3 / 4 ? x - viewWidth * 3 / 4 : 0;
        int sy = y < viewHeight / 4 ? y - viewHeight / 4 : y > viewHeight * 3 / 4 ? y - viewHeight * 3 / 4 : 0;
        int oldX = contentOriginX;
        int oldY = contentOriginY;
        scrollTo(contentOriginX + sx, contentOriginY + sy);
        pointerX = Math.max(0, Math.min(x - (contentOriginX - oldX), viewWidth - 1));
        pointerY = Math.max(0, Math.min(y - (contentOriginY - oldY), viewHeight - 1));
    }

    /** An arrow key: focus goes to the nearest item ahead, or the page scrolls. */
    final void move(int dir) {
        Screen page = Screen.current;
        if (page == null || page.root == null) {
            return;
        }
        // a tapped nested panel holds the keys: the arrows walk its items
        if (THJava.focusedPanel != null) {
            THJava.focusedPanel.moveFocus(dir);
            movePointer(pendingScroll, dir);
            repaint();
            return;
        }
        // a focused panel bar takes the arrows along it until its panel's end
        if (focused instanceof Sprites && ((Sprites) focused).scroll(dir)) {
            repaint();
            return;
        }
        direction = dir;
        beginScan();
        int x = pointerX + contentOriginX - contentX;
        int y = pointerY + contentOriginY - contentY;
        Component target;
        // the area ahead grows a gap at a time, so the nearest item wins over a nested panel's
        for (int reach = Screen.gaps[1];; reach += Screen.gaps[1]) {
            int r = Math.min(reach, scan);
            Rect area;
            if (dir == UP) {
                area = new Rect(contentOriginX, y - r, viewWidth, r);
            } else if (dir == DOWN) {
                area = new Rect(contentOriginX, y + 1, viewWidth, r);
            } else if (dir == LEFT) {
                area = new Rect(x - r, contentOriginY, r, viewHeight);
            } else {
                area = new Rect(x + 1, contentOriginY, r, viewHeight);
            }
            pendingScroll = scan;
            nudgeAmount = 0;
            target = page.root.findFocusTarget(x, y, area, dir);
            if (target != null && target != focused || r == scan) {
                break;
            }
        }
        if (target != null) {
            focused = target;
        }
        movePointer(pendingScroll, dir);
        if (nudgeAmount > 0) {
            movePointer(nudgeAmount, nudgeDirection);
        }
        repaint();
    }

    /** Presses the page at a point of the view. */
    final void press(int x, int y) {
        Screen page = Screen.current;
        if (page != null && page.root != null) {
            page.root.handlePointer(x + contentOriginX - contentX, y + contentOriginY - contentY);
            repaint();
        }
    }

    protected final void keyPressed(int keyCode) {
        if (activeWidget != null) {
            activeWidget.handleKey(keyCode, false);
            return;
        }
        if (keyCode == KEY_STAR) {
            // the context key: the next press on an image opens its menu
            Preferences.keyFlags |= 1;
            return;
        }
        int action = getGameAction(keyCode);
        if (selecting) {
            select(action);
        } else if (action == FIRE) {
            if (focused != null) {
                press(focused.left + focused.width() / 2 - focused.parent.absoluteX() - contentOriginX + contentX,
                        focused.top + focused.height() / 2 - focused.parent.absoluteY() - contentOriginY + contentY);
            }
        } else if (action == UP || action == DOWN || action == LEFT || action == RIGHT) {
            move(action);
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected final void pointerPressed(int x, int y) {
        dragX = x;
        dragY = y;
        if (activeWidget != null) {
            activeWidget.pointerY = 0;
            if (activeWidget.handleDrag(x, y)) {
                return;
            }
        }
        pointerX = x;
        pointerY = y;
        dragBar = null;
        press(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        if (activeWidget != null && activeWidget.handleDrag(x, y)) {
            return;
        }
        if (dragBar != null) {
            if (dragBar.drag(x - dragX, y - dragY)) {
                dragX = x;
                dragY = y;
            }
            return;
        }
        scrollTo(contentOriginX + dragX - x, contentOriginY + dragY - y);
        dragX = x;
        dragY = y;
        repaint();
    }

    protected final void pointerReleased(int x, int y) {
        if (activeWidget != null) {
            activeWidget.pointerY = 0;
        }
    }

    /** Starts text selection: a selector around the pointer that the arrow keys grow. */
    final void startSelect() {
        selecting = true;
        collectedText = "";
        int x = pointerX + contentOriginX;
        int y = pointerY + contentOriginY;
        selector = new Rect(x, y, 1, 1);
        repaint();
    }

    /**
     * Arrow keys grow the selector right and down or shrink it back, and the text under it is
     * marked and collected; FIRE ends the mode and shows the collected text.
     */
    private void select(int action) {
        Panel root = Screen.current.root;
        int step = Screen.getFont(0, false).getHeight();
        if (action == FIRE) {
            selecting = false;
            root.refreshText((byte) 1);
            textMode = 0;
            TextBox box = new TextBox(Strings.get(11), collectedText, Math.max(collectedText.length(), 1), TextField.ANY);
            box.addCommand(new Command(Strings.get(2), Command.BACK, 1));
            box.setCommandListener(THJava.display);
            setCurrent(box);
            return;
        }
        if (action == DOWN) {
            selector.growDown(step);
        } else if (action == UP && selector.height() > step) {
            selector.growDown(-step);
        } else if (action == RIGHT) {
            selector.growRight(step);
        } else if (action == LEFT && selector.width() > step) {
            selector.growRight(-step);
        } else {
            action = 0;
        }
        if (action != 0) {
            // the pointer follows the selector's corner, so the page scrolls with it
            movePointer(step, action);
        }
        root.refreshText((byte) 1);
        // a pass collects the text under the selector afresh, nested panels' included
        collectedText = "";
        root.refreshText((byte) 0);
    }

    protected final void showNotify() {
        locked = false;
        stateFlags &= ~4;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    protected final void hideNotify() {
        locked = true;
        stateFlags |= 4;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aa");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        init();
        pauseLock = null;
        collectedText = null;
    }
}
