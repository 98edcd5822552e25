package calrarel;

import javax.microedition.lcdui.Display;

/**
 * Hands on to MIDP's own Display of the MIDlet.
 */
public final class FakeDisplay {
    public static Display getDisplay(FakeMIDlet midlet) {
        return Display.getDisplay(midlet);
    }
}
