package unnamed;

import calrarel.CalraRel;

final class ModeSetter extends PageElement {

    private byte mode;

    static {
        CalraRel.classLoaded("ad");
    }

    /**
     * The index is narrowed to a byte.
     */
    ModeSetter(int modeIndex)
    {
        mode = (byte) modeIndex;
        refresh();
    }

     // selects the current font by the stored size
     final void paint()
{
    // Values at or above fontSizes[2] pick font 2. Exactly fontSizes[1] picks font 1. Anything
    // else, including values in between, picks font 0.
    if(mode >= Display.fontSizes[2])
    {
        Display.currentFont = Display.getFont(2, false);
        return;
    }
    if(mode == Display.fontSizes[1])
        Display.currentFont = Display.getFont(1, false);
    else
        Display.currentFont = Display.getFont(0, false);
}

public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ad");
}

public static void staticSuperCleaningRoutine() {
}

}
