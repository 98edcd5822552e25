/*
 * Starts the browser, leaves it with a second page, a focused item and an open popup, exits it,
 * and starts it again in the same VM. The checks after the restart show that no page, focus, popup
 * or history state carried over from the first run.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import calrarel.CalraRel;
import calrarel.ClassManager;

public class RestartTest {
    /** A page, focus and a popup; Exit; a second start in the same VM is like the first. */
    @Test
    public void startsAgainAsTheFirstTime() throws Exception {
        int port = Host.startServer();
        Host.startBrowser(port);
        Host.nextPage(null);
        THJava.open("cyrillic", 0);
        Canvas canvas = THJava.display.getCanvas();
        // DOWN moves the focus onto an item, so the restart has focus state to clear.
        Host.ui(() -> canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN)));
        TextPopup.create("t", "m", 1, 0, 0, 0);
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return Canvas.activeWidget != null;
            }
        });
        assertTrue(Canvas.focused != null && HistoryList.entries.size() == 2);
        // Menu action 6 is Exit; afterwards display is null and previewCommandAction reports true
        // until the browser starts again.
        Host.ui(() -> THJava.display.menuAction(6));
        assertTrue(THJava.display == null && CalraRel.previewCommandAction(null, null, null));
        Host.startBrowser(port);
        assertEquals("start", Host.nextPage(null).address);
        assertTrue(Host.isCurrent(THJava.display.getCanvas()));
        assertTrue(Canvas.activeWidget == null && TextPopup.current == null && Canvas.focused == null);
        assertEquals(1, HistoryList.entries.size());
        assertFalse(CalraRel.previewCommandAction(null, null, null));
    }

    /** Tags that no class has are ignored. */
    @Test
    public void ignoresUnknownTags() {
        // Passes as long as neither call throws for a tag no class uses.
        ClassManager.cleanClass("zz");
        ClassManager.reinitClass("zz");
    }
}
