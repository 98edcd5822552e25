package unnamed;

import calrarel.CalraRel;

/**
 * Flag bits of each window (form), by window id.
 */
public final class Flags {
    /** Bits of window i; 1: plain inset fields, 0x10: address from the outer frame, 0x80: strict focus order. */
    static int[] bits;

    static {
        CalraRel.classLoaded("aj");
        bits = new int[16];
    }

    /** The window that owns input now: the shown popup's, or -1 when none is shown. */
    static int pendingFlag() {
        Widget w = Canvas.activeWidget;
        return w != null ? w.contextId : -1;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("aj");
        bits = new int[16];
    }

    public static void staticSuperCleaningRoutine() {
        bits = null;
    }
}
