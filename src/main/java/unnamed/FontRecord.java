package unnamed;

/**
 * A language pack's fonts, stored as "FontDatalpk" + rsId + size; loaded is 1 while its chunks are
 * in use.
 */
final class FontRecord {
	byte rsId;
	int loaded;
}
