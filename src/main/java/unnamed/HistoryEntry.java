/*
 * Holds one history record, with label, addresses, raw bytes, kind, size, text, a flags byte and
 * an index; copy gives a field-by-field duplicate.
 */
package unnamed;

import calrarel.CalraRel;

final class HistoryEntry {

    String label;
    String url;
    String target;
    byte[] data;
    byte kind;
    long size;
    String text;
    byte flagsByte;
    int index;

    static {
        CalraRel.classLoaded("ae");
    }

    public HistoryEntry()
    {
        label = null;
        url = null;
        data = null;
        kind = 0;
        size = 0L;
        // text starts empty while the other references start null.
        text = "";
        flagsByte = 0;
        target = null;
        index = 0;
    }

     final HistoryEntry copy()
{
    HistoryEntry entry = new HistoryEntry();
    entry.label = label;
    entry.url = url;
    entry.target = target;
    // The byte array is shared, so changes through one copy show in the other.
    entry.data = data;
    entry.size = size;
    entry.kind = kind;
    entry.text = text;
    entry.flagsByte = flagsByte;
    entry.index = index;
    return entry;
}

public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ae");
}

public static void staticSuperCleaningRoutine() {
}

}
