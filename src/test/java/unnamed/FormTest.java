package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class FormTest {
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        // The server has to be listening before the browser starts, because startBrowser points
        // the MIDlet at this port.
        port = Host.startServer();
        Host.startBrowser(port);
        // Blocks until the first page is laid out and no request is in flight, so item can find
        // its elements.
        Host.nextPage(null);
    }

    /** The n-th item of that class on the page shown. */
    static Component item(Class kind, int n) {
        // Counts only items whose class matches kind, with n 0 being the first;
        // item(FormField.class, 1) skips one field and returns the second.
        Vector all = Screen.current.root.items;
        for (int i = 0;; i++) {
            // The && means n is counted down only on a match; if fewer than n+1 such items exist,
            // elementAt throws past the end.
            if (kind.isInstance(all.elementAt(i)) && n-- == 0) {
                return (Component) all.elementAt(i);
            }
        }
    }

    static void fire(Component c) throws Exception {
        // Forcing the focus makes the FIRE key act on c instead of whatever the canvas had
        // focused.
        Canvas.focused = c;
        Canvas canvas = THJava.display.getCanvas();
        Host.ui(() -> canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE)));
    }

    static Displayable shown(final Class kind) throws Exception {
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                // A popup is drawn on the canvas rather than replacing the current Displayable, so
                // Widget is matched through Canvas.activeWidget.
                return kind.isInstance(Display.getDisplay(THJava.display).getCurrent()) || kind == Widget.class && Canvas.activeWidget != null;
            }
        });
        return Display.getDisplay(THJava.display).getCurrent();
    }

    /** Sets the screen's text or selection and runs its command of that type (else SELECT). */
    static Displayable choose(Class kind, int type, Object arg) throws Exception {
        Displayable d = shown(kind);
        // MIDP gives no public getter for a screen's commands or listener, so they are read
        // through reflection.
        Method[] m = { Displayable.class.getDeclaredMethod("getCommands"), Displayable.class.getDeclaredMethod("getCommandListener") };
        AccessibleObject.setAccessible(m, true);
        Vector v = (Vector) m[0].invoke(d);
        // Falls back to SELECT_COMMAND; the loop keeps the last command of the requested type. A
        // type of -1 matches none, so the list entry is picked as its select key would pick it.
        Command c = List.SELECT_COMMAND;
        for (int i = 0; i < v.size(); i++) {
            c = ((Command) v.elementAt(i)).getCommandType() == type ? (Command) v.elementAt(i) : c;
        }
        // A String goes into a TextBox and an Integer selects a List index; null leaves the screen
        // as it is.
        if (arg instanceof String) {
            ((TextBox) d).setString((String) arg);
        } else if (arg != null) {
            ((List) d).setSelectedIndex(((Integer) arg).intValue(), true);
        }
        CommandListener listener = (CommandListener) m[1].invoke(d);
        // c is reassigned in the loop, so the lambda needs this effectively final copy.
        Command pressed = c;
        Host.ui(() -> listener.commandAction(pressed, d));
        // Waiting for the canvas to return ensures the next look sees the committed value.
        shown(Canvas.class);
        return d;
    }

    static String sent(String text) throws Exception {
        // Returns the whole server log once text is in it and no request is still busy.
        return Host.sent(port, text);
    }

    /** The item's pixels, painted alone. */
    static int[] look(Component c) throws Exception {
        return Host.get(() -> {
            // The image reaches right+3 and bottom+3 so the item can paint at its page
            // coordinates.
            Image image = Image.createImage(c.right + 3, c.bottom + 3);
            // paint draws through Screen.graphics, so redirecting it to the image paints this item
            // with nothing else.
            Screen.graphics = image.getGraphics();
            c.paint();
            int[] rgb = new int[c.width() * c.height()];
            // Copies only the item's own width by height rectangle, starting at left and top.
            image.getRGB(rgb, 0, c.width(), c.left, c.top, c.width(), c.height());
            return rgb;
        });
    }

    /**
     * Leaves f holding b's content; the two strings are stored as UTF-8 bytes, just as a typed
     * value would be.
     */
    static boolean same(FormField f, String a, String b) throws Exception {
        f.content = BitmapFont.toUtf8(a);
        int[] first = look(f);
        f.content = BitmapFont.toUtf8(b);
        return Arrays.equals(first, look(f));
    }

    /** OK shows and sends the text, Cancel keeps it; a password shows a '*' a byte; an empty field a hint. */
    @Test
    public void editsFields() throws Exception {
        THJava.open("start", 0);
        FormField f = (FormField) item(FormField.class, 0), pass = (FormField) item(FormField.class, 1);
        Canvas.focused = pass;
        // With the focus on the password field, a point just inside its top-right corner must be
        // 0xffffaa.
        assertEquals(0xffffaa, Host.pixel(Host.paint(), pass.right - 3, pass.top + 3));
        assertTrue(same(pass, "ab", "\u00e9") && !same(f, "ab", "zq"));
        int[] before = look(f);
        fire(f);
        // Cancel after typing "x" must leave the field painted exactly as before.
        choose(TextBox.class, Command.CANCEL, "x");
        assertArrayEquals(before, look(f));
        fire(f);
        choose(TextBox.class, Command.OK, "hi");
        assertFalse(Arrays.equals(before, look(f)));
        // The 2 in the tf tag is the length of "hi", which the server reads as hex.
        sent(f.describe() + "<tf,2,hi>");
    }

    /** A secure page sends the login pair together; a plain page then skips a field of that pair. */
    @Test
    public void sendsTheLoginPair() throws Exception {
        THJava.open("https://login", 0);
        Component user = item(FormField.class, 0), pass = item(FormField.class, 1);
        Preferences.inputMode = 0; // through Validation
        fire(pass);
        // The TextBox opened for the second field of the pair must carry the PASSWORD constraint.
        assertEquals(TextField.PASSWORD, ((TextBox) choose(TextBox.class, Command.OK, "pw1")).getConstraints());
        Preferences.inputMode = 1;
        // Both fields of the pair arrive in one request together with the secure address.
        sent(user.describe() + "<tf,4,user>\r\n" + pass.describe() + "<tf,3,pw1>\r\n<u,d,https://login>");
        THJava.open("start", 0);
        FormField plain = (FormField) item(FormField.class, 3);
        // Gives a field on the plain start page a pair number; committing it must leave bit 2 of
        // Preferences.flags clear.
        plain.pairNumber = 3;
        Preferences.flags = 0;
        plain.commit("again", false);
        assertEquals(0, Preferences.flags & 2);
    }

    /** The picked entry shows and <dm,n> is sent; Back changes nothing; a tall list scrolls to it. */
    @Test
    public void picksListEntries() throws Exception {
        THJava.open("start", 0);
        ListBox list = (ListBox) item(ListBox.class, 0), drop = (ListBox) item(ListBox.class, 1);
        // Snapshot of the drop-down before anything is picked, to prove the pick changes its look.
        int[] before = look(drop);
        fire(list);
        // BACK on the first list with index 2 selected; the assertion below requires its
        // selectedIndex to stay 0 and no <lm, tag to be sent.
        choose(List.class, Command.BACK, new Integer(2));
        fire(drop);
        // Type -1 matches no command, so SELECT picks entry 1 of the drop-down.
        choose(List.class, -1, new Integer(1));
        assertFalse(Arrays.equals(before, look(drop)));
        assertTrue(sent(drop.describe() + "<dm,1>").indexOf("<lm,") < 0 && list.selectedIndex == 0);
        int h = Screen.defaultFont.getHeight(); // the last of 5 in 2 rows: in row 2
        // Five entries, each ending in byte 0xFE as the server's list records do, in a box 2h+2
        // high that fits two rows.
        ListBox tall = new ListBox(0, 0, 60, 2 * h + 2, "a\u00feb\u00fec\u00fed\u00fee\u00fe".getBytes("ISO-8859-1"), 4, list.parent, false);
        // Offset (h+2)*60+2 is x 2 on the first line of the second row in the 60-wide box; a
        // non-white pixel there means the picked last entry was scrolled into view.
        assertTrue((look(tall)[(h + 2) * 60 + 2] & 0xffffff) != 0xffffff);
    }

    /** A box toggles; a radio button clears its group; each sends its tag. */
    @Test
    public void ticksBoxesAndRadios() throws Exception {
        THJava.open("start", 0);
        // Index 1 onward skips the first CheckBox; small and large are the two radios of one
        // group.
        Component terms = item(CheckBox.class, 1), small = item(CheckBox.class, 2), large = item(CheckBox.class, 3);
        int[] t = look(terms), s = look(small), l = look(large);
        fire(large);
        // Firing large must redraw both radios of the group and leave the unrelated check box
        // unchanged.
        assertTrue(!Arrays.equals(s, look(small)) && !Arrays.equals(l, look(large)) && Arrays.equals(t, look(terms)));
        sent(large.describe());
        // A tap at the box's top-left corner toggles it the same way a FIRE does.
        Host.ui(() -> terms.handlePointer(terms.left, terms.top));
        assertFalse(Arrays.equals(t, look(terms)));
        sent(terms.describe());
    }

    /** A button sends its tag and the form's values; disabled, or under another window's popup, nothing. */
    @Test
    public void pressesButtons() throws Exception {
        THJava.open("start", 0);
        Component send = item(Button.class, 0), list = item(ListBox.class, 0);
        // Scrolls the list into view before painting so the form's text includes its value.
        THJava.display.getCanvas().scrollTo(0, list.top);
        Host.paint();
        String values = send.parent.getText();
        assertTrue(values.indexOf(list.getText()) >= 0);
        // With state 0 the button must not take the tap.
        send.state = 0;
        assertFalse(Host.get(() -> send.handlePointer(send.left, send.top)));
        send.state = 1;
        // Opens a popup from another window and waits for it to become the canvas's active widget.
        TextPopup.create("t", "m", 1, 0, 0, 1);
        shown(Widget.class);
        // While the popup is up, taps on the button and the list both report as handled.
        assertTrue(Host.get(() -> send.handlePointer(send.left, send.top) && list.handlePointer(list.left, list.top)));
        Canvas.activeWidget.runAction();
        fire(send);
        String log = sent(send.describe() + values);
        // The button's tag must occur exactly once in the log, so the taps made under the popup
        // sent nothing.
        assertEquals(log.indexOf(send.describe()), log.lastIndexOf(send.describe()));
    }
}
