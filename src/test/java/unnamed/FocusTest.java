/*
 * Tests image drawing, focus movement, scrolling and text selection on the start page's content.
 * Before each test the start page is reloaded. The nested Panel and two image sprites are then
 * picked out of the fresh tree. Actions go to the shared canvas through Host.ui, and results are
 * checked as screen pixels, focus and panel fields, or the tag the server received. Positions on
 * the page are turned into screen rows by subtracting c.contentOriginY.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.*;

/** Images, moving and scrolling, selecting text. */
public class FocusTest {
    static int port;
    static Canvas c;
    Panel root, inner;
    ImageSprite pic, tile;

    @BeforeClass
    public static void start() throws Exception {
        Host.startBrowser(port = Host.startServer());
        Host.nextPage(null);
        c = THJava.display.getCanvas();
    }

    @Before
    public void load() throws Exception {
        Host.ui(() -> Canvas.setCurrent(c)); // back from a text box a test left shown
        THJava.open("start", 0);
        root = Screen.current.root;
        for (int i = 0; i < root.items.size(); i++) {
            // Keeps the last Panel among root's items.
            if (root.items.elementAt(i) instanceof Panel) inner = (Panel) root.items.elementAt(i);
        }
        // Selectables 13 and 14 are the start page's two images; other page content would shift
        // these indices.
        pic = (ImageSprite) root.selectables.elementAt(13);
        tile = (ImageSprite) root.selectables.elementAt(14);
    }

    void keys(int action, int n) throws Exception {
        while (n-- > 0) Host.ui(() -> c.keyPressed(c.getKeyCode(action)));
    }

    static Displayable shown() {
        return Display.getDisplay(THJava.display).getCurrent();
    }

    static void sent(String tag) throws Exception {
        Host.sent(port, tag);
    }

    @Test
    public void imagesDrawAndSendPressesAndMenuChoices() throws Exception {
        c.scrollTo(0, pic.top - 10);
        Image shot = Host.paint();
        // Screen row of the image's top; pixel (left+7, y+6) is inside its yellow area.
        int y = pic.top - c.contentOriginY;
        assertEquals(0xffff00, Host.pixel(shot, pic.left + 7, y + 6));
        assertEquals(0, Host.pixel(shot, tile.right - 3, tile.top - c.contentOriginY));
        Host.ui(() -> c.pointerPressed(pic.left + 5, y + 3));
        // The tag carries page coordinates, pic.top + 3, not the screen row y + 3 that was tapped.
        sent("<im," + pic.paramId + "," + (pic.left + 5) + "," + (pic.top + 3) + ">");
        load();
        c.scrollTo(0, pic.top - 10);
        Host.paint();
        // With STAR pressed first, the same tap opens a 4-entry menu instead of sending the press;
        // picking entry 3 sends "<imm,id,3>".
        Host.ui(() -> c.keyPressed(Canvas.KEY_STAR));
        Host.ui(() -> c.pointerPressed(pic.left + 5, y + 3));
        Host.waitFor(new Host.Condition() { boolean holds() { return shown() instanceof List; } });
        List menu = (List) shown();
        assertEquals(4, menu.size());
        menu.setSelectedIndex(3, true);
        // MIDP gives no public getter for a Displayable's listener, so reflection reaches it.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true); // the Menu listening to the list
        CommandListener menuListener = (CommandListener) m.invoke(menu);
        Host.ui(() -> menuListener.commandAction(List.SELECT_COMMAND, menu));
        sent("<imm," + pic.paramId + ",3>");
    }

    /** Tiles start in phase; a crop starts on a multiple of 4, in place; decoding is cached. */
    @Test
    public void tilingCropAndDecodeCache() throws Exception {
        c.scrollTo(0, tile.top + 5);
        Image shot = Host.paint();
        // 4 px squares from row 5 of the tile, up to the sprite's own edge
        assertEquals(0, Host.pixel(shot, tile.left, 0));
        // ANDing both pixels gives 0xffffff only if each is white.
        assertEquals(0xffffff, Host.pixel(shot, tile.left + 4, 0) & Host.pixel(shot, tile.right + 2, 0));
        // The cache key is the name's hash masked to a non-negative Long; the new 16x16
        // CachedImage reuses the cached bytes.
        CachedImage a = new CachedImage(((CachedImage) Screen.imageCache.get(new Long("pic.png".hashCode() & 0x7fffffff))).data, 0, (short) 16, (short) 16);
        root.addItem(new ImageSprite(130, pic.top, a, root));
        // clipImages and device type 6 take the cropping path for this paint only; clipImages is
        // reset right after.
        THJava.clipImages = true;
        Preferences.deviceType = 6;
        c.scrollTo(0, pic.top + 6);
        shot = Host.paint();
        THJava.clipImages = false;
        // The sprite starts at x 130, so x 137 lies 7 px into the yellow, and x 147 lies 17 px in,
        // past its 16 px width.
        assertEquals(0xffff00, Host.pixel(shot, 137, 0));
        assertEquals(0xffffff, Host.pixel(shot, 147, 0));
        Image first = a.image, out = Image.createImage(40, 40);
        synchronized (Screen.class) {
            Screen.graphics = out.getGraphics();
            new ImageSprite(2, 2, a, root).setActive(true);
        }
        // A second sprite on the same CachedImage reuses the decoded image instead of decoding
        // again.
        assertSame(first, a.image);
        // Sprite at (2, 2), so (9, 8) is offset (7, 6), the same yellow point as above.
        assertEquals(0xffff00, Host.pixel(out, 9, 8));
        // Only checks that building a sprite with no source does not throw.
        new ImageSprite(2, 2, null, root); // no source yet: no size to read
    }

    /** DOWN walks all items downwards, scrolling page and nested panel; drags and taps reach them. */
    @Test
    public void keysAndTapsMoveAndScroll() throws Exception {
        Vector seen = new Vector();
        for (int i = 0, last = 0; i < 30; i++) {
            keys(Canvas.DOWN, 1);
            Component f = Canvas.focused;
            // Each step's top, measured within its parent, never goes above the last one, so focus
            // only moves down.
            assertTrue(f.top - f.parent.absoluteY() >= last);
            last = f.top - f.parent.absoluteY();
            seen.addElement(f);
        }
        Sprites bar = inner.verticalBar;
        Component b = (Component) inner.selectables.elementAt(0);
        assertTrue(seen.containsAll(root.selectables) && seen.contains(b) && seen.contains(bar) && seen.contains(inner.horizontalBar));
        // max is inner's lowest bounds.top, reached when the panel is scrolled to its end; y is 2
        // px above the bar's bottom, in screen rows.
        int max = inner.top + inner.height - inner.bounds.height(), y = bar.bottom - 2 - c.contentOriginY;
        assertTrue(c.contentOriginY > 0 && inner.bounds.top == max);
        // drag the thumb up, then tap the track below it
        Host.ui(() -> c.pointerPressed(bar.left + 4, y));
        Host.ui(() -> c.pointerDragged(bar.left + 4, y - 10));
        // Dragging the thumb 10 px up scrolls the content back from its end.
        assertTrue(inner.bounds.top < max);
        // After the drag the thumb has moved up, so the same point now hits the track below it.
        Host.ui(() -> c.pointerPressed(bar.left + 4, y));
        Screen page = Screen.current;
        Host.ui(() -> c.pointerPressed(b.left + 2, b.top + 2 - inner.absoluteY() - c.contentOriginY));
        sent(b.describe());
        Host.nextPage(page); // another test may have sent the same line before
    }

    /** A tap into the nested panel gives it the keys: they focus its items, scrolled into view. */
    @Test
    public void tappedPanelTakesTheKeys() throws Exception {
        keys(Canvas.DOWN, 15);
        Component t = (Component) inner.items.elementAt(1), b = (Component) inner.selectables.elementAt(0);
        // Tapping inner's second item hands the keys to inner, so the next DOWN presses focus its
        // selectables.
        Host.ui(() -> c.pointerPressed(t.left + 2, t.top + 2 - c.contentOriginY));
        keys(Canvas.DOWN, 2);
        assertTrue(Canvas.focused == b && b.top >= inner.bounds.top && b.bottom <= inner.bounds.bottom);
        Screen page = Screen.current;
        keys(Canvas.FIRE, 1);
        sent(b.describe());
        Host.nextPage(page);
        // Once the reply page replaces this one, no panel keeps the keys.
        assertNull(THJava.focusedPanel);
    }

    /** Over a scrolled nested panel, the selector takes the text drawn under it, not hidden text. */
    @Test
    public void selectingOverScrolledPanel() throws Exception {
        keys(Canvas.DOWN, 19);
        // Option 4 starts the text selector.
        Host.ui(() -> THJava.display.menuAction(4));
        keys(Canvas.RIGHT, 8);
        keys(Canvas.DOWN, 3);
        // Text hidden in the scrolled panel must not be collected.
        assertEquals(-1, Canvas.collectedText.indexOf("line"));
        keys(Canvas.FIRE, 1);
        ByteTextItem t = (ByteTextItem) inner.items.elementAt(7);
        c.pointerX = t.left;
        // Puts the selector's start on the fourth line's screen position, so one RIGHT marks it
        // (mode 2).
        c.pointerY = t.top + 2 - inner.absoluteY() - c.contentOriginY;
        Host.ui(() -> THJava.display.menuAction(4));
        keys(Canvas.RIGHT, 1);
        assertTrue(t.mode == 2 && Canvas.collectedText.equals("Fourth line"));
        keys(Canvas.FIRE, 1);
    }

    /** Select text marks and collects the text under the selector, nested too. */
    @Test
    public void selectingTextCollectsIt() throws Exception {
        c.pointerY = 62;
        Host.ui(() -> THJava.display.menuAction(4));
        keys(Canvas.DOWN, 40);
        keys(Canvas.RIGHT, 9);
        ByteTextItem t = (ByteTextItem) inner.items.elementAt(1);
        // The selector scrolled the page and marked inner's text.
        assertTrue(c.contentOriginY > 0 && t.mode == 2);
        final String text = Canvas.collectedText;
        assertTrue(text.startsWith("Fields hello ") && text.indexOf("Inside a scrolling panel.") > 0);
        keys(Canvas.FIRE, 1);
        // FIRE clears the mark and opens a TextBox holding the collected text.
        assertEquals(0, t.mode);
        Host.waitFor(new Host.Condition() { boolean holds() { return shown() instanceof TextBox; } });
        assertEquals(text, ((TextBox) shown()).getString());
    }

    /** Nearest item ahead within the scan limit; nested panels clip; the index splits. */
    @Test
    public void focusRulesClippingAndIndex() throws Exception {
        // beginScan is called before the findFocusTarget calls.
        c.beginScan();
        Component end = (Component) root.selectables.lastElement();
        Rect page = new Rect(0, 0, 176, 900);
        // y is 8 px below selectable 11's top; direction 1 (UP) finds selectable 10 and 6 (DOWN)
        // finds 12.
        int y = ((Component) root.selectables.elementAt(11)).top + 8;
        assertSame(root.selectables.elementAt(10), root.findFocusTarget(8, y, new Rect(page), 1));
        assertSame(root.selectables.elementAt(12), root.findFocusTarget(8, y, new Rect(page), 6));
        // The last item is still found from 80 px below it, but not from 100 px.
        assertSame(end, root.findFocusTarget(8, end.bottom + 80, new Rect(page), 1));
        assertNull(root.findFocusTarget(8, end.bottom + 100, page, 1));
        c.scrollTo(0, inner.top - 60);
        int[] before = new int[176 * 60], after = new int[176 * 60];
        Host.paint().getRGB(before, 0, 176, 0, 0, 176, 60);
        inner.shift(0, 30); // its text would cover the tiled image above it
        Host.paint().getRGB(after, 0, 176, 0, 0, 176, 60);
        // Shifting inner by 30 leaves the top 60 screen rows unchanged, so its content stays
        // clipped to its own window.
        assertArrayEquals(before, after);
        synchronized (Screen.class) { // a panel outside its parent's window leaves the clip as it was
            Screen.graphics = Image.createImage(9, 9).getGraphics();
            inner.translateY(5000);
            inner.paint();
            assertEquals(9, Screen.graphics.getClipWidth());
        }
        Vector items = new Vector(), rows = new Vector();
        for (int i = 0; i < 64; i++) {
            // Item 0 lies at x 40 and the other 63 at x 0, each 10 x 10.
            items.addElement(new Component() {});
            ((Rect) items.lastElement()).set(i > 0 ? 0 : 40, 0, 10, 10);
        }
        SpatialNode index = new SpatialNode(0);
        index.build(new Rect(0, 0, 64, 9), items);
        index.collect(new Rect(50, 0, 9, 9), rows);
        index.collect(page, rows);
        // Both collects together add three nodes: the first holds item 0 alone, the second the
        // other 63.
        assertEquals(3, rows.size());
        assertEquals(1, ((SpatialNode) rows.elementAt(0)).items.size());
        assertEquals(63, ((SpatialNode) rows.elementAt(1)).items.size());
    }
}
