/*
 * Sets Screen.currentFont from a stored size code once, at construction: codes at or above
 * fontSizes[2] pick font 2, a code equal to fontSizes[1] picks font 1.
 */
package unnamed;

import calrarel.CalraRel;

final class ModeSetter extends Component {

    private byte mode;

    static {
        CalraRel.classLoaded("ad");
    }

    ModeSetter(int modeIndex)
    {
        mode = (byte) modeIndex;
        paint();
    }

     // selects the current font by the stored size
     final void paint()
{
    if(mode >= Screen.fontSizes[2])
    {
        Screen.currentFont = Screen.getFont(2, false);
        return;
    }
    // Any other code, including one between the two sizes, falls back to font 0.
    if(mode == Screen.fontSizes[1])
        Screen.currentFont = Screen.getFont(1, false);
    else
        Screen.currentFont = Screen.getFont(0, false);
}

public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ad");
}

public static void staticSuperCleaningRoutine() {
}

}
