package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

import calrarel.CalraRel;

/**
 * Settings and device facts.
 */
public final class Preferences {
    static Font textFont;
    static Font headerFont;
    /** The canvas that holds and shows the two soft keys (set by THJava at start). */
    static Canvas softKeys;
    /** Pair numbers (as text) of the login fields already sent on a secure page; filled by TextBoxHandler. */
    static Hashtable sentFields;
    /** Height of the soft key bar. */
    static int barHeight;
    static int deviceType;
    static int displayMode;
    /** Bit 2: a field's text was committed. */
    static int flags;
    static int headerHeight;
    /** 0: number fields take the keys in place, else every field opens the editor. */
    static int inputMode;
    /** Bit 1: the next image tap opens the image menu. */
    static int keyFlags;
    /** Space left below a popup's text. */
    static int margin;
    /** The font size level, 0..4. */
    static int fontLevel;

    static {
        staticClinitSuperClone();
    }

    /** The plain system font: 0 small, 1 medium, 2 large. */
    static Font getFont(int i) {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, i == 0 ? Font.SIZE_SMALL : i == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    }

    /** True once a field of that name has been sent. */
    static boolean hasField(String name) {
        return sentFields != null && sentFields.containsKey(name);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ar");
        textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        softKeys = null;
        sentFields = new Hashtable();
        barHeight = 20;
        deviceType = 0;
        displayMode = 0;
        flags = 0;
        headerHeight = 0;
        inputMode = 1;
        keyFlags = 0;
        margin = 10;
        fontLevel = 1;
    }

    /** The fonts are kept: other classes' re-initialisation (TextPopup's) may read them first. */
    public static void staticSuperCleaningRoutine() {
        softKeys = null;
        sentFields = null;
    }
}
