package calrarel;

import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Platform calls made through one place, and the list of loaded classes whose static state a
 * restart in the same VM must clean and build again.
 */
public final class CalraRel {
    public static PrintStream out = System.out;
    /** The tags of the loaded classes, in the order they first loaded. */
    private static Vector loaded = new Vector();
    /** Set between a destroy and the next start. */
    static boolean destroyed = false;

    public static void classLoaded(String tag) {
        if (!loaded.contains(tag)) {
            loaded.addElement(tag);
        }
    }

    /** Cleans every registered class; unknown tags are ignored by ClassManager. */
    static void cleanAll() {
        destroyed = true;
        for (int i = 0; i < loaded.size(); i++) {
            ClassManager.cleanClass((String) loaded.elementAt(i));
        }
    }

    /** After a destroy, initialises every registered class again, in load order. */
    static void restart() {
        if (!destroyed) {
            return;
        }
        destroyed = false;
        Vector tags = loaded;
        loaded = new Vector();
        for (int i = 0; i < tags.size(); i++) {
            String tag = (String) tags.elementAt(i);
            classLoaded(tag);
            ClassManager.reinitClass(tag);
        }
    }

    /**
     * True when the command is dropped: it reached a screen of a MIDlet that was destroyed.
     */
    public static boolean previewCommandAction(CommandListener listener, Command c, Displayable d) {
        return destroyed;
    }

    public static RecordStore openRecordStore(String name, boolean create, String tag) throws Exception {
        return RecordStore.openRecordStore(name, create);
    }

    public static void deleteRecordStore(String name, String tag) throws Exception {
        RecordStore.deleteRecordStore(name);
    }

    public static String[] listRecordStores(String tag) {
        return RecordStore.listRecordStores();
    }

    public static Image createImage(String path, String tag) throws Exception {
        return Image.createImage(path);
    }
}
