/*
 * Checks the text popup, which slides in over the canvas, and its soft keys. It presses page
 * buttons, MIDP commands and keys on the event thread, and reads back the private scroll offset
 * through reflection. The tests run in name order on one browser, so each one starts from the page
 * and popup state the previous test left. popup blocks until a TextPopup is active and bit 8 of
 * Canvas.stateFlags is clear. Pairing each create with a close keeps activeWidget null for the
 * next test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MessageTest {
    static int port;
    /**
     * Taken once after startup; key and the soft-label checks all go through it.
     */
    static Canvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Host.startBrowser(port = Host.startServer());
        canvas = THJava.display.getCanvas();
        Host.nextPage(null);
    }

    /**
     * Calls a no-argument declared method regardless of its access, since Displayable keeps
     * getCommands and getCommandListener non-public.
     */
    static Object call(Object o, Class c, String name) throws Exception {
        Method m = c.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }

    /** Presses the soft key (a MIDP command) of that label, as the phone does. */
    static void softKey(Displayable d, String label) throws Exception {
        Vector v = (Vector) call(d, Displayable.class, "getCommands");
        for (int i = 0; i < v.size(); i++) {
            Command c = (Command) v.elementAt(i);
            // The soft key is matched by its visible label, so the first command with that label
            // is the one pressed.
            if (c.getLabel().equals(label)) {
                CommandListener listener = (CommandListener) call(d, Displayable.class, "getCommandListener");
                Host.ui(() -> listener.commandAction(c, d));
                return;
            }
        }
        // Reached only when no command had the label.
        fail("no key " + label);
    }

    /** Presses the page's button of that caption. */
    static void press(String caption) throws Exception {
        Vector items = Screen.current.root.items;
        for (int i = 0; i < items.size(); i++) {
            Component b = (Component) items.elementAt(i);
            // Every button with that caption is tapped, one pixel inside its top-left corner.
            if (b instanceof Button && caption.equals(((Button) b).caption)) {
                Host.ui(() -> b.handlePointer(b.left + 1, b.top + 1));
            }
        }
    }

    static TextPopup popup() throws Exception {
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return Canvas.activeWidget instanceof TextPopup && (Canvas.stateFlags & 8) == 0;
            }
        });
        return (TextPopup) Canvas.activeWidget;
    }

    static int offset() throws Exception {
        Field f = TextPopup.class.getDeclaredField("scrollOffset");
        f.setAccessible(true);
        // Reads the private scrollOffset of the popup held in TextPopup.current.
        return f.getInt(TextPopup.current);
    }

    void key(int action, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Host.ui(() -> canvas.keyPressed(canvas.getKeyCode(action)));
        }
    }

    /** The second page's message slides in over it with OK and Cancel; keys scroll it, OK closes it. */
    @Test
    public void messageSlidesInScrollsAndCloses() throws Exception {
        press("Second page");
        TextPopup p = popup();
        assertEquals("OK", canvas.softLabels[0]);
        assertEquals("Cancel", canvas.softLabels[1]);
        assertNotEquals(0xffffff, Host.pixel(Host.paint(), canvas.getWidth() / 2, p.top + 2));
        // Two DOWN presses move the offset to 2; the five UP presses below stop at 0 and go no
        // lower.
        key(Canvas.DOWN, 2);
        assertEquals(2, offset());
        key(Canvas.UP, 5);
        assertEquals(0, offset());
        // A drag from y 150 to y 100, 50 pixels upward, scrolls the offset to 3.
        Host.ui(() -> canvas.pointerPressed(88, 150));
        Host.ui(() -> canvas.pointerDragged(88, 100));
        assertEquals(3, offset());
        key(Canvas.DOWN, 50);
        // Fifty DOWN presses stop at a limit above 3 and below 17, so scrolling is bounded by the
        // text.
        assertTrue(offset() > 3 && offset() < 17);
        softKey(canvas, "OK");
        assertNull(Canvas.activeWidget);
        assertEquals("Options", canvas.softLabels[0]);
        // After OK the canvas returns to its page soft keys, with id 2 on the right.
        assertEquals(2, canvas.softIds[1]);
    }

    /** Flag bits name the keys; a paused MIDlet holds the slide; a key's action is sent; no key is inert. */
    @Test
    public void popupKeysFollowFlagsAndPause() throws Exception {
        // Setting bit 2 of stateFlags holds back the popup created next, so after 500 ms none is
        // shown.
        Canvas.stateFlags |= 2;
        TextPopup.create("t", "m", 4 | 8, 7, 8, 0);
        Thread.sleep(500);
        assertNull(Canvas.activeWidget);
        // Resuming the MIDlet lets the held popup appear.
        THJava.display.startApp();
        popup();
        // Flags 4 | 8 name the keys Yes and No.
        assertEquals("Yes", canvas.softLabels[0]);
        key(Canvas.DOWN, 1);
        // DOWN leaves the offset at 0 because the short text has nothing to scroll.
        assertEquals(0, offset());
        Screen page = Screen.current;
        // No sends its action, and the server answers with a new page.
        softKey(canvas, "No");
        Host.nextPage(page);
        assertNull(Canvas.activeWidget);
        TextPopup.create("t", "m", 0, 7, 8, 0);
        // With flags 0 the popup has no keys, and an unknown command id leaves it open.
        popup().handleCommand(9001);
        assertNotNull(Canvas.activeWidget);
        TextPopup.closeCurrent();
        assertNull(Canvas.activeWidget);
        assertEquals("Back", canvas.softLabels[1]);
        // The log must hold the action tag carrying the 8 that was passed to create.
        assertTrue(Host.serverLog(port).indexOf("<act,0,8>") > 0);
    }

    /** A popup laid out at once lets the next one open; an icon is drawn below the text. */
    @Test
    public void popupsInTurnAndIcon() throws Exception {
        // Created on the event thread so that it is laid out at once and the next popup can open.
        Host.ui(() -> TextPopup.create("t", "m", "OK", "", 0, 0));
        Image red = Image.createImage(6, 6);
        Graphics g = red.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 6, 6);
        // A 6 by 6 solid red image given to the button that the popup shows as its icon.
        Button b = new Button(0, 0, 9, 9, null, null, "", "pic", red, true, false);
        Host.get(() -> TextPopup.create("t", "m", 1, 0, 0, b, 0));
        int y = popup().top;
        Image shot = Host.paint();
        while (y < shot.getHeight() && Host.pixel(shot, 7, y) != 0xff0000) y++;
        assertTrue(y < shot.getHeight());
        TextPopup.closeCurrent();
    }
}
