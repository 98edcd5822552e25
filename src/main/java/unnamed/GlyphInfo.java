package unnamed;

/**
 * One glyph's header as BitmapFont reads it: top is the pixels above the baseline of its top row,
 * left the x offset from the pen, dataOffset where its bitmap starts in the chunk.
 */
final class GlyphInfo {
	byte left;
	byte top;
	int dataOffset;
	short advance;
	short height;
	short width;
}
