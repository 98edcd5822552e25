package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

public class StartTest {
    /** With no server the browser comes up on its canvas and says so in a popup. */
    @Test
    public void startsAndReportsAMissingServer() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Host.startBrowser(port);
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return Canvas.activeWidget instanceof TextPopup;
            }
        });
        assertTrue(Host.isCurrent(THJava.display.getCanvas()));
        assertSame(TextPopup.current, Canvas.activeWidget);
        assertTrue(TextPopup.current.primaryLabel.length() > 0);
        // the popup's text is drawn: dark pixels over its light background
        javax.microedition.lcdui.Image image = Host.paint();
        int dark = 0;
        for (int y = TextPopup.current.top; y < image.getHeight(); y++) {
            dark += Host.pixel(image, 20, y) < 0x404040 ? 1 : 0;
        }
        assertTrue(dark > 0);
    }
}
