package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * Font data kept in record stores, one record (id 1) per store: "FontData" + size holds the base
 * chunk of a pixel size, "FontDatalpk" + id + size a language pack's chunk of that size.
 */
public final class FontStore {

	/** Chunk slots: the base font plus one per retained language pack. */
	static int fontCount;

	/** How many of the current level's three sizes are stored; sizes holds them. */
	static int loadedCount;

	static int[] sizes;

	/** Sizes built into the jar; none, so every size comes from a record store. */
	static int storedCount;

	/** The chunks of the size loaded last: [0] the base font, [i] the i-th loaded pack. */
	byte[][] fontChunks;

	static {
		CalraRel.classLoaded("an");
		fontCount = 1;
		loadedCount = 0;
		sizes = new int[3];
		storedCount = 0;
	}

	/**
	 * Finds which of the three sizes of the level Preferences.fontLevel have a stored base font.
	 */
	FontStore() {
		String[] names = CalraRel.listRecordStores("an");
		loadedCount = 0;
		for (int j = 0; j < 3; j++) {
			int size = slot(Preferences.fontLevel, j);
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					if (("FontData" + size).equals(names[i])) {
						sizes[loadedCount++] = size;
						break;
					}
				}
			}
		}
		fontChunks = new byte[fontCount][];
	}

	/**
	 * The pixel size of slot j (0..2) of a level (0..4): level 0 gives 8, 10, 12 and level 4
	 * gives 12, 16, 21.
	 */
	static int slot(int level, int j) {
		int[] list = { 8, 9, 10, 11, 12, 14, 16, 18, 21, 24 };
		int i = (level < 0 ? 0 : level) + 2 * j;
		return list[i > 9 ? 9 : i];
	}

	/**
	 * Reads the chunks of one size: the base font, then one per loaded font record. A missing
	 * store leaves its slot null.
	 */
	void load(int size) {
		if (fontChunks == null || fontChunks.length < fontCount)
			fontChunks = new byte[fontCount][];
		fontChunks[0] = read("FontData" + size);
		int i = 1;
		Vector records = HistoryList.fontRecords;
		for (int k = 0; records != null && k < records.size() && i < fontCount; k++) {
			FontRecord fr = (FontRecord) records.elementAt(k);
			if (fr.loaded == 1)
				fontChunks[i++] = read("FontDatalpk" + fr.rsId + size);
		}
		while (i < fontChunks.length)
			fontChunks[i++] = null;
	}

	private static byte[] read(String name) {
		try {
			RecordStore store = CalraRel.openRecordStore(name, false, "an");
			try {
				return store.getRecord(1);
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("an");
		fontCount = 1;
		loadedCount = 0;
		sizes = new int[3];
		storedCount = 0;
	}

	public static void staticSuperCleaningRoutine() {
		fontCount = 1;
		loadedCount = 0;
		sizes = new int[3];
	}
}
