package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PageTest {
    static int port;
    static Screen page;

    @BeforeClass
    public static void start() throws Exception {
        port = Host.startServer();
        Host.startBrowser(port);
        page = Host.nextPage(null);
    }

    /**
     * Recurses into nested panels, so elements inside a scrolling panel count too.
     */
    private static void kinds(Panel panel, Hashtable found) {
        for (int i = 0; i < panel.items.size(); i++) {
            Object item = panel.items.elementAt(i);
            if (!found.containsKey(item.getClass().getName())) {
                found.put(item.getClass().getName(), item);
            }
            if (item instanceof Panel) {
                kinds((Panel) item, found);
            }
        }
    }

    /** The start page holds an element of each kind, and its text is drawn in the server's fonts. */
    @Test
    public void showsTheStartPage() throws Exception {
        Hashtable found = new Hashtable();
        kinds(page.root, found);
        String[] kinds = { "Panel", "ByteTextItem", "ModeSetter", "FormField", "ListBox", "CheckBox", "Button", "ImageSprite" };
        for (int i = 0; i < kinds.length; i++) {
            assertNotNull(kinds[i], found.get("unnamed." + kinds[i]));
        }
        String log = Host.serverLog(port);
        // The log must show a font request and the request for start.
        assertTrue(log.indexOf("<font,0,") > 0 && log.indexOf("<u,5,start>") > 0);
        ByteTextItem text = (ByteTextItem) found.get("unnamed.ByteTextItem");
        Image image = Host.paint();
        int dark = 0;
        // The bounds are inclusive; at least one pure black pixel inside the text item's rectangle
        // counts as drawn text.
        for (int x = text.left; x <= text.right; x++) {
            for (int y = text.top; y <= text.bottom; y++) {
                dark += Host.pixel(image, x, y) == 0 ? 1 : 0;
            }
        }
        assertTrue(dark > 0);
        assertEquals("start", page.address);
    }
}
