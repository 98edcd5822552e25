package unnamed;

import calrarel.CalraRel;

/**
 * Text handed between the page and the editor.
 */
public final class Clipboard {
    /** The last address entered; an address field starts with it when its page has none. */
    static String lastAddress;
    /** The text the editor opens with. */
    static String text;

    static {
        CalraRel.classLoaded("ab");
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ab");
    }

    public static void staticSuperCleaningRoutine() {
        lastAddress = null;
        text = null;
    }
}
