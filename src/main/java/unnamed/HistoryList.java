package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

/**
 * The history entries and the stored language-pack font records.
 */
public final class HistoryList {
    /** HistoryEntry items. */
    static Vector entries;
    /** FontRecord items. */
    static Vector fontRecords;
    /** The selected entry, -1 when none. */
    static int selectedIndex;

    static {
        CalraRel.classLoaded("ap");
        entries = new Vector();
        fontRecords = new Vector();
        selectedIndex = -1;
    }

    /**
     * A page was shown: an address other than the selected entry's is added after it, and the
     * entries that were after it are dropped.
     */
    static void visited(String address) {
        if (selectedIndex >= 0 && address.equals(((HistoryEntry) entries.elementAt(selectedIndex)).url)) {
            return;
        }
        entries.setSize(selectedIndex + 1);
        HistoryEntry entry = new HistoryEntry();
        entry.label = entry.url = address;
        entries.addElement(entry);
        selectedIndex = entries.size() - 1;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ap");
        entries = new Vector();
        fontRecords = new Vector();
        selectedIndex = -1;
    }

    public static void staticSuperCleaningRoutine() {
        entries = null;
        fontRecords = null;
        selectedIndex = -1;
    }
}
