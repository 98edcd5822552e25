package calrarel;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet base: a new instance in a VM where one was destroyed first initialises again every
 * class that was cleaned, and destroying cleans every class that registered.
 */
public abstract class FakeMIDlet extends MIDlet {
    protected FakeMIDlet() {
        CalraRel.restart();
    }

    protected void destroyApp(boolean unconditional) {
        CalraRel.cleanAll();
    }
}
