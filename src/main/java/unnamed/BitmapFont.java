package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import calrarel.CalraRel;

/**
 * A bitmap font, used to draw and determine the dimensions of text.
 * 
 */

public final class BitmapFont {

	/**
	 * 1 when the platform name contains "j2me", 2 for "P910", otherwise 0.
	 */
	private static int platformKind;

	/**
	 * The ascent of the font, read from the font header.
	 */
	private short ascent = 0;

	/**
	 * The descent of the font, read from the font header.
	 */
	private short descent = 0;

	/**
	 * Line spacing, read from byte 10 of the first font chunk; it stays 0 when that chunk is
	 * absent.
	 */
	public short leading = 0;

	/**
	 * Read from byte 11 of the first font chunk under the same condition as leading.
	 */
	public short spaceWidth = 0;

	/**
	 * The chunk the last glyphIndex call landed in. Glyph data must be read from it before the
	 * next lookup moves it.
	 */
	private byte[] chunk = null;

	/**
	 * Chunk 0 maps codes 0-255 directly and holds a sorted table for other codes; later chunks
	 * each cover one contiguous code range.
	 */
	private byte[][] fontChunks = null;

	private static int[] fontSizes;

	private GlyphInfo glyph = new GlyphInfo();

	private int currentSize = -1;

	private static FontStore fontStore;

	private int fontColor = 0;

	/**
	 * Scratch ARGB buffer shared by all glyphs; it only grows, and rgbDataLength -1 forces
	 * allocation on the first glyph.
	 */
	private int[] rgbData;

	private int rgbDataLength;

	private boolean isAntiAliased = false;

	/**
	 * Style flags: 1 emboldens, 2 slants, 4, 8 and 0x10 draw a line below,
	 * above or through the text.
	 */
	private int style = 0;

	private int fontType = 0;

	/**
	 *  Space (in pixels) inserted between each letter. 
	 */
	private int kerning = 0;

	static {
		CalraRel.classLoaded("al");
		if (Draw.platformName != null) {
			if (Draw.platformName.indexOf("j2me") != -1)
				platformKind = 1;
			else if (Draw.platformName.indexOf("P910") != -1)
				platformKind = 2;
			else
				platformKind = 0;
		} else {
			platformKind = 0;
		}
		fontSizes = new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 21, 24 };
		fontStore = null;
	}

	public BitmapFont(int height, int fxStyle, int fontType) {
		if (fontStore == null)
			fontStore = new FontStore();
		fontChunks = new byte[FontStore.fontCount][];
		loadFontBySize(height);
		this.fontType = fontType;
		style = fxStyle;
		// Type 1 reads glyph bitmaps as 4-bit alpha nibbles instead of 1 bit per pixel, so it must
		// match the font data.
		if (this.fontType == 1)
			isAntiAliased = true;
		if (isBold()) {
			// At least one pixel of extra spacing when emboldened: size 24 gives 1, size 40 gives
			// 2.
			kerning = currentSize / 20 == 0 ? 1 : currentSize / 20;
		}
		rgbDataLength = -1;
	}

	public static final boolean supportsAlphaBlend(MIDlet midlet) {
		// Needs 16 alpha levels for the nibble alpha, and platformKind 0, the only kind drawn with
		// drawRGB.
		if (Display.getDisplay(midlet).numAlphaLevels() >= 16
				&& platformKind == 0)
			return true;
		else
			return false;
	}

	/**
	 * Gets the size of the text in pixels.
	 * 
	 * @return The size in pixels, e.g. 12.
	 */
	public final int getPixelSize() {
		return currentSize;
	}

	public final void setStyleFlags(int i) {
		style = i;
		if ((style & 1) == 1) {
			kerning = currentSize / 20 == 0 ? 1 : currentSize / 20;
		} else {
			kerning = 0;
		}
	}

	private boolean isBold() {
		if ((style & 1) == 1)
			return true;
		else
			return false;
	}

	private boolean isSlanted() {
		if ((style & 2) == 2)
			return true;
		else
			return false;
	}

	/**
	 * Gets the ascent of this font.
	 * 
	 * @return The ascent of this font.
	 */
	public final int getAscent() {
		return ascent;
	}

	/**
	 * Gets the descent of this font.
	 * 
	 * @return The descent of this font.
	 */
	public final int getDescent() {
		return descent;
	}

	/**
	 * Gets the height of the characters in this font.
	 * 
	 * @return The ascent minus the descent.
	 */
	public final int getHeight() {
		return ascent - descent;
	}

	/**
	 * Gets the width of the specified character.
	 * 
	 * @return The advance of the character plus kerning, in pixels.
	 */
	public final int charWidth(char ch) {
		int index = glyphIndex(ch);
		int kern = ch == ' ' ? 0 : kerning;
		// Bit 0 of header byte 1 selects the compact 3-byte glyph header, where the advance is the
		// high nibble of byte index+1. glyphIndex must run first because it sets chunk.
		int advance = ((chunk[1] & 1) == 0 ? (chunk[index + 2] & 0xFF) : (chunk[index + 1] & 0xF0) >> 4);
		return advance + kern;
	}

	private int prefixWidth(String str, int count) {
		int w = 0;
		int len;

		if (null == str) {
			throw new NullPointerException();
		}

		len = str.length();

		if (count > len || count < 0) {
			throw new StringIndexOutOfBoundsException();
		}

		for (int i = 0; i < count; ++i) {
			w += charWidth(str.charAt(i));
		}

		return w;
	}

	/**
	 * Gets the total advance for the specified string in this font.
	 * 
	 * @param str The string to measure for its width.
	 * @return The amount of pixels needed to write the string.
	 */
	public final int stringWidth(String str) {
		if (null == str) {
			throw new NullPointerException();
		}

		return prefixWidth(str, str.length());
	}

	/**
	 * Renders UTF-8 encoded text with this font into the specified Graphics
	 * context, followed by the line decorations selected in the style flags.
	 * 
	 * @param graphics The Graphics context into which the text is rendered.
	 * @param text The UTF-8 encoded text.
	 * @param x The x-coordinate of the left edge of the text.
	 * @param y The y-coordinate of the baseline.
	 */

	public final void drawUtf8(Graphics graphics, byte[] text, int x, int y) {
		int size = drawUtf8Range(graphics, text, 0, text.length, x, y);
		// 0x1c covers the three line flags 4, 8 and 0x10.
		if ((style & 0x1c) > 0 && size > 0)
			drawDecoration(graphics, size, x, y);
	}

	private void drawDecoration(Graphics g, int w, int x, int y) {
		// -100 marks that no line flag is set.
		int h = -100;
		boolean below = ((style & 4) == 4);
		boolean above = ((style & 8) == 8);
		boolean through = ((style & 0x10) == 0x10);
		// Only one line is drawn: 4 wins over 0x10, which wins over 8. From the baseline y, 4
		// lands one pixel below, 0x10 half the ascent up, and 8 a full ascent up.
		if (below)
			h = 1;
		else if (through)
			h = -(ascent >> 1) + 1;
		else if (above)
			h = -ascent;
		if (h != -100)
			g.drawLine(x, y + h, x + w, y + h);
	}

	/**
	 * Renders text with this font into the specified Graphics context,
	 * followed by the line decorations selected in the style flags.
	 * 
	 * @param g The Graphics context into which the string is rendered.
	 * @param str The text to render on the screen.
	 * @param x The x-coordinate of the left edge of the text.
	 * @param y The y-coordinate of the baseline.
	 */
	public final void drawString(Graphics g, String str, int x, int y) {
		int size = 0, strLen = str.length();

		if (strLen > str.length() || strLen < 0) {
			throw new StringIndexOutOfBoundsException();
		}
		if (strLen > 0) {
			int ix = x, iy = y;

			int clipx, clipy, clipRight, clipBottom;

			clipx = g.getClipX();
			clipy = g.getClipY();
			clipRight = g.getClipX() + g.getClipWidth() - 1;
			clipBottom = g.getClipY() + g.getClipHeight() - 1;


			// Glyph pixels take this RGB with their own alpha, so the Graphics color must be set
			// before drawing.
			fontColor = g.getColor();

			for (int i = 0; i < strLen; ++i) {
				char ch = str.charAt(i);

				loadGlyphInfo((short) ch);

				// test if in clip and render
				if (ix + glyph.left + glyph.width > clipx
						&& iy - glyph.top + glyph.height > clipy) {
					drawGlyph(ix + glyph.left, iy - glyph.top, glyph, g, clipx, clipy, clipRight, clipBottom);
				}

				ix += glyph.advance;
				if (ch != ' ')
					ix += kerning;

				// Drawing stops past the clip's right edge, so the decoration spans only the drawn
				// part.
				if (ix > clipRight) {
					break;
				}

			}

			// The +1 counts the start column. An empty string keeps size 0 and draws no
			// decoration.
			size = ix - x + 1;
		}
		if ((style & 0x1c) > 0 && size > 0) {
			drawDecoration(g, size, x, y);
		}
	}

	private void loadFontBySize(int size) {
		currentSize = size;
		fontStore.load(size);
		for (int i = 0; i < FontStore.fontCount; i++)
			fontChunks[i] = fontStore.fontChunks[i];
		// Header bytes 8-11 are signed values. Without chunk 0 the metrics keep their previous
		// values.
		if (fontChunks[0] != null) {
			ascent = fontChunks[0][8];
			descent = fontChunks[0][9];
			leading = fontChunks[0][10];
			spaceWidth = fontChunks[0][11];
		}
	}

	/**
	 * Leaves cursor.pos on the last byte of the sequence; callers step past it. Example: C3 A9
	 * gives (3 << 6) + 0x29 = 233.
	 */
	private static short utf8GetChar(byte[] utf8, int end, ByteCursor cursor) {
		short ch = (short) (utf8[cursor.pos] & 0xFF);

		// A zero byte ends the text like a truncated sequence does.
		if (0 == ch)
			return (short) -1;

		// A stray continuation byte decodes as 0.
		if ((ch & 0xc0) == 0x80)
			ch = 0;
		else if (ch < 0xC0)
			ch = ch;
		else if (ch < 0xE0) {
			// Returns -1 when the sequence would run past end.
			if (cursor.pos >= end - 1)
				return (short) -1;
			ch = (short) ((ch - 0xc0) << 6);
			ch += (short) ((short) (utf8[cursor.pos + 1] & 0xFF) - 0x80);
			++cursor.pos;
		} else if (ch < 0xF0) {
			if (cursor.pos >= end - 2)
				return (short) -1;
			// Codes above 0x7FFF become negative shorts, which glyph lookup maps to the fallback
			// glyph.
			ch = (short) ((ch - 0xE0) << 12);
			ch += (short) (((short) (utf8[cursor.pos + 1] & 0xFF) - 0x80) << 6);
			ch += (short) ((short) (utf8[cursor.pos + 2] & 0xFF) - 0x80);
			cursor.pos += 2;
		} else if (ch < 0xF8) {
			if (cursor.pos >= end - 3)
				return (short) -1;
			// Four-byte values do not fit in a short and are truncated.
			ch = (short) ((ch - 0xF0) << 18);
			ch += (short) (((short) (utf8[cursor.pos + 1] & 0xFF) - 0x80) << 12);
			ch += (short) (((short) (utf8[cursor.pos + 2] & 0xFF) - 0x80) << 6);
			ch += (short) ((short) (utf8[cursor.pos + 3] & 0xFF) - 0x80);
			cursor.pos += 3;
		} else {
			if (cursor.pos >= end - 4)
				return (short) -1;
			// Lead bytes from F8 up skip four bytes and yield 0.
			ch = 0;
			cursor.pos += 4;
		}
		return ch;
	}

	public static void retainFont() {
		// fontCount sizes fontChunks in constructors created after this call.
		FontStore.fontCount++;
	}

	public static void deleteFontRecords(byte packId) {
		FontStore.fontCount--;
		FontRecord fr;
		for (int i = 0; i < HistoryList.fontRecords.size(); i++) {
			fr = (FontRecord) HistoryList.fontRecords.elementAt(i);
			if (fr.rsId == packId)
				fr.loaded = 0;
		}
		Screen.refresh();
		String[] storeNames = CalraRel.listRecordStores("al");
		if (storeNames != null) {
			String toDelete = "FontDatalpk" + packId;
			for (int i = 0; i < storeNames.length; i++) {
				// Every store carrying this id prefix is deleted; deletion failures are ignored.
				if (storeNames[i].startsWith(toDelete)) {
					try {
						CalraRel.deleteRecordStore(
								storeNames[i], "al");
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Renders a range of UTF-8 encoded text with this font into the specified
	 * Graphics context. Decoding stops at a zero byte or an incomplete
	 * sequence, and drawing stops once the right edge of the clip is passed.
	 * 
	 * @param g The Graphics context into which the text is rendered.
	 * @param text The UTF-8 encoded text.
	 * @param off The offset of the first byte.
	 * @param len The number of bytes.
	 * @param x The x-coordinate of the left edge of the text.
	 * @param y The y-coordinate of the baseline.
	 * @return The width drawn, in pixels.
	 */
	public final int drawUtf8Range(Graphics g, byte[] text, int off, int len, int x,
			int y) {
		short ch;
		ByteCursor cursor = new ByteCursor();
		int ix, clipx, clipy, clipRight, clipBottom;

		// len becomes the end index from here on.
		len += off;

		// Only off + len <= 0 returns 0. A range that decodes nothing returns 1.
		if (len <= 0) return 0;
		// Draw the glyphs out to the Graphics context.

		clipx = g.getClipX();
		clipy = g.getClipY();
		clipRight = g.getClipX() + g.getClipWidth() - 1;
		clipBottom = g.getClipY() + g.getClipHeight() - 1;

		ix = x;
		fontColor = g.getColor();

		cursor.pos = off;
		// A -1 from the decoder ends drawing at a zero byte or a truncated sequence.
		while (cursor.pos < len && (ch = utf8GetChar(text, len, cursor)) != -1) {
			loadGlyphInfo(ch);

			// test if in clip and render
			if (ix + glyph.left + glyph.width > clipx
					&& y - glyph.top + glyph.height > clipy) {
				drawGlyph(ix + glyph.left, y - glyph.top, glyph, g, clipx,
						clipy, clipRight, clipBottom);
			}

			ix += glyph.advance;
			if (ch != ' ')
				ix += kerning;

			if (ix > clipRight) {
				break;
			}

			++cursor.pos;
		}

		return ix - x + 1;
	}

	/**
	 * Determines the width in pixels of the specified UTF-8 encoded text.
	 * 
	 * @param text The text to measure the width of.
	 * @return The amount of pixels needed to write the text, or -1 if it is
	 *         empty.
	 */
	public final int utf8Width(byte[] text) {
		int len = text.length;

		if (len <= 0) return -1;

		int w = 0;
		short ch;
		int i;

		ByteCursor cursor = new ByteCursor();
		cursor.pos = 0;
		while (cursor.pos < len && (ch = utf8GetChar(text, len, cursor)) != -1) {
			i = glyphIndex((char) ch);
			// Same advance rule as charWidth.
			w += (short) ((chunk[1] & 1) == 0 ? chunk[i + 2] & 0xFF : (chunk[i + 1] & 0xF0) >> 4);
			if (ch != ' ')
				w += kerning;
			++cursor.pos;
		}
		if (isSlanted())
			w += (getHeight() + 3) >> 2;

		return w;
	}

	/**
	 * Finds the amount of characters that fit in the allocated width.
	 * 
	 * @param str The string to measure.
	 * @param desiredStringWidth The available width in pixels.
	 * @return The number of characters that fit, or -1 if the string is
	 *         empty.
	 */
	public final int charsFitting(String str, int desiredStringWidth) {
		// Find out how many characters to write.
		final int strLen = str.length();

		if (strLen <= 0) return -1;

		short glyphAdvance;
		int numFit = 0, pxlCount = 0;
		int i;

		char ch;

		for (int pos = 0; pos < strLen && (ch = str.charAt(pos)) != -1; pos++) {
			i = glyphIndex(ch);
			glyphAdvance = (short) ((chunk[1] & 1) == 0 ? chunk[i + 2] & 0xFF : (chunk[i + 1] & 0xF0) >> 4);
			// Kerning is counted before the fit test, so a glyph fits only if its advance fits
			// after its spacing.
			pxlCount += (ch != ' ') ? kerning : 0;

			if (desiredStringWidth < pxlCount + glyphAdvance) {
				break;
			}
			pxlCount += glyphAdvance;
			numFit++;
		}

		return numFit;
	}

	private final void drawGlyph(int ix, int iy, GlyphInfo gi, Graphics g,
			int clipx, int clipy, int clipRight, int clipBottom) {
		if (chunk == null)
			return;
		final int width = gi.width, height = gi.height;

		int count = width * height;
		if (count == 0) { return; }
		// Leaves an extra row and kerning columns so that emboldening and slanting can rewrite the
		// buffer in place.
		int w = width, h = height, x = ix, y = iy, lengthEx = (w + kerning)
				* (h + 1), drawx = 0, drawy = 0, slantSize = 0;

		if ((style & 2) == 2) {
			slantSize = (h >> 2);
			lengthEx = (w + kerning + slantSize) * (h + 1);
		}

		if (rgbDataLength < lengthEx) {
			rgbDataLength = lengthEx;
			rgbData = new int[rgbDataLength];
		}

		// expand the glyph bitmap to ARGB pixels in the font color.
		if (isAntiAliased) {
			int src = gi.dataOffset, dst = 0, nibbleCount = count;
			byte b;
			int alpha1;
			int alpha2;

			for (int i = nibbleCount >> 1; i > 0; --i) {
				b = chunk[src++];
				alpha1 = b & 0x0F;
				alpha2 = (b & 0xF0) >> 4;
				// Nibble n becomes alpha n*17, for example 0x8 to 0x88 and 0xF to 0xFF. The high
				// nibble is the earlier pixel.
				rgbData[dst++] = (alpha2 << 4) + alpha2 << 24 | fontColor;
				rgbData[dst++] = (alpha1 << 4) + alpha1 << 24 | fontColor;
			}
			if ((nibbleCount & 1) == 1) {
				// An odd last pixel uses the high nibble of its byte, shifted without the *17
				// scaling.
				rgbData[dst] = (chunk[src] & 0xF0) << 24 | fontColor;
			}
		} else {
			int src = gi.dataOffset, dst = 0;
			int setPixel = 0xFF << 24, clearPixel = 0, rowBytes = 0, bit;

			setPixel |= fontColor;
			clearPixel |= fontColor;
			// Rows are padded to whole bytes, most significant bit first: width 10 uses 2 bytes
			// per row.
			rowBytes = width + 7 >> 3;
			for (int row = height; row > 0; --row) {
				for (int col = 0; col < width; ++col) {
					bit = (chunk[src + (col >> 3)] & 0xFF) & (128 >> (col & 7));
					rgbData[dst++] = (bit > 0 ? setPixel : clearPixel);
				}
				src += rowBytes; // next row.
			}
		}
		// embolden: smear each pixel to the right by the kerning amount
		if (isBold()) {
			int t;
			h = height;
			{
				count = w * h;
				for (int i = count; i < rgbDataLength; i++) {
					rgbData[i] = 0;
				}
				t = height * w;
				t -= width;
				int opacity;
				int shift = 0;
				w = width;
				// Row i moves from stride width to stride width+kerning, which is an offset of
				// i*kerning. Walking bottom-up and right-to-left keeps unread pixels from being
				// overwritten.
				int rowShift = kerning * (h - 1);
				for (int i = height - 1; i >= 0; i--) {
					for (int j = w - 1; j >= 0; j--) {
						shift = t + j;
						rgbData[shift + rowShift] = rgbData[shift];// forecolor
						if (i != 0)
							rgbData[shift] = 0;// backcolor;
						// Alpha from the two overlapping copies adds up to at most 255.
						opacity = Math.min((rgbData[shift + rowShift] >>> 24)
								+ (rgbData[shift + rowShift + kerning] >>> 24),
								255);
						rgbData[shift + rowShift + kerning] = rgbData[shift
								+ rowShift] | (opacity << 24);
					}
					t -= width;
					rowShift -= kerning;
				}
				w = width;
				w += kerning;
			}

		}
		// slant: shift lower rows progressively to the right
		if (isSlanted()) {
			int shift = 0;
			int fraction = 0;
			count = 0;
			for (int i = w * h; i < rgbDataLength; i++)
				rgbData[i] = 0;
			h = height;
			// Rows are re-laid at stride w+slantSize, again bottom-up so unread sources are not
			// overwritten.
			int dstRow = (h - 1) * (w + slantSize);
			int srcRow = (h - 1) * w;
			for (int i = h - 1; i >= 0; --i) {
				for (int j = w - 1; j >= 0; --j) {
					count = dstRow + j;
					if (srcRow != dstRow) {
						rgbData[count] = rgbData[srcRow + j];
						if (i != 0)
							rgbData[srcRow + j] = 0;
					}
					if (shift != 0) {
						rgbData[count + shift] = rgbData[count];
						rgbData[count] = 0;
					}
					// The quarter-pixel remainder blends alpha into the right neighbour on
					// anti-aliased fonts.
					if (isAntiAliased && fraction != 0) {
						int opacity = rgbData[count + shift] >>> 24;
						opacity = ((opacity * fraction) >> 2)
								+ (((rgbData[count + shift + 1] >>> 24) * (4 - fraction)) >> 2);
						rgbData[count + shift + 1] = opacity << 24 & 0xFF000000
								| rgbData[count + shift] & 0x00FFFFFF;
						if (j <= shift) {
							opacity = rgbData[count + shift] >>> 24;
							opacity = (opacity * (4 - fraction)) >> 2;
							rgbData[count + shift] = opacity << 24 & 0xFF000000
									| rgbData[count + shift] & 0x00FFFFFF;
						}
					}
				}

				srcRow -= w;
				dstRow -= w + slantSize;
				// Row r, counted from the top, moves right by (h-1-r)>>2 pixels: with h=12 the top
				// row moves 2. Upper rows move furthest.
				shift = (h - i) >> 2;
				fraction = (h - i) & 3;
			}

			w += slantSize;
		}
		if (rgbData == null) return;
		if (w <= 0 && h <= 0) return;
		if (ix > clipRight || iy > clipBottom) return;

		int sWidth = w;
		if (ix < clipx) {
			drawx = clipx - ix;
			x = clipx;
			w -= drawx;
		}
		if (iy < clipy) {
			drawy = clipy - iy;
			y = clipy;
			h -= drawy;
		}
		// Skips the clipped top rows and left columns in the buffer: drawy 2, drawx 1, sWidth 10
		// gives 21.
		int start = drawy * sWidth + drawx;
		if (x + w > clipRight)
			w = clipRight - x + 1;
		if (y + h > clipBottom)
			h = clipBottom - y + 1;

		try {
			// Other kinds draw vertical runs of equal alpha with drawLine in the solid font color,
			// so any nonzero alpha becomes fully opaque.
			if (platformKind == 0) {
				g.drawRGB(rgbData, start, sWidth, x, y, w, h, true);
			} else {
				int color;
				int pos, posDown, downSize, c;
				g.setColor(fontColor);
				for (int i = 0; i < w; i++) {
					pos = start + i;
					for (int j = 0; j < h; j++) {
						color = rgbData[pos] >>> 24;
						if (color > 0) {
							c = j + 1;
							posDown = pos + sWidth;
							while (c < h && color == rgbData[posDown] >>> 24) {
								c++;
								posDown += sWidth;
							}
							pos = posDown;
							pos -= sWidth;
							downSize = c - 1;
							g.drawLine(x + i, y + j, x + i, y + downSize);
							j = downSize;
						}
						pos += sWidth;
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * offset is in shorts from byte 14. Entries are 4-byte (code, glyph offset) pairs sorted by
	 * code, and their count is at byte 12. Returns 0 when no match is found and for codes 0-255.
	 */
	private int findGlyphIndex(short ch, int offset) {
		short result = 0;
		if (ch < 0) {
			result = readShort(14);
		} else if (ch > 255) {
			int left, right, position;

			short sch = ch;
			left = 0;
			right = readShort(12);

			int pair;
			short code;
			while (right > left) {
				position = (left + right) >> 1;
				pair = 14 + (offset << 1) + (position << 2);
				code = readShort(pair);
				if (code == sch) {
					return readShort(14 + (offset << 1) + (position << 2)
							+ 2);
				} else if (code < sch) {
					left = position + 1;
				} else {
					right = position;
				}
			}
		}
		return result;
	}

	private final int glyphIndex(char ch) {
		int result = -1;
		if (ch >= 0 && ch < 256) {
			chunk = fontChunks[0];
			result = readShort(14 + (ch << 1));
		} else {
			int left, right;
			short sch = (short) ch;
			short rangeStart, rangeEnd;
			for (int i = 1; i < FontStore.fontCount; i++) {
				chunk = fontChunks[i];
				if (chunk != null) {
					rangeStart = readShort(2);
					rangeEnd = readShort(4);
					if (ch < rangeStart || ch > rangeEnd)
						continue;
					// Range tables start one entry past 14: with a range start of 0x400, code
					// 0x401 reads from byte 18.
					return readShort(14 + ((ch - rangeStart + 1) << 1));
				}
			}
			chunk = fontChunks[0];
			// After the range chunks, chunk 0's pair table is searched past its 256 direct
			// entries, then each chunk's table past its range entries, and finally the entry at
			// byte 14 is used.
			result = findGlyphIndex(sch, 256);
			if (result == 0) {
				for (int i = 1; i < FontStore.fontCount; i++) {
					chunk = fontChunks[i];
					if (chunk != null) {
						left = readShort(2);
						right = readShort(4);
						result = findGlyphIndex(sch, (right - left + 2));
					}
					if (result > 0)
						return result;
				}
				// The last chunk read may be a slot with no pack loaded.
				if (chunk == null)
					chunk = fontChunks[0];
				result = readShort(14);
			}
		}
		return result;
	}

	private final void loadGlyphInfo(short ch) {
		int st = glyphIndex((char) ch);
		// Full header: top, signed left, advance, width, height. The compact header keeps left in
		// 3 bits plus a sign bit at bit 3 (for example 0xA gives -6) and limits width and height
		// to 15.
		if ((chunk[1] & 1) == 0) {
			glyph.top = chunk[st];
			glyph.left = chunk[st + 1];
			glyph.advance = (short) (chunk[st + 2] & 0xFF);
			glyph.width = (short) (chunk[st + 3] & 0xFF);
			glyph.height = (short) (chunk[st + 4] & 0xFF);
			glyph.dataOffset = st + 5;
		} else {
			glyph.top = chunk[st];
			glyph.left = (byte) (chunk[st + 1] & 7);
			if ((chunk[st + 1] & 8) == 8) {
				glyph.left -= 8;
			}
			glyph.advance = (short) ((chunk[st + 1] & 0xF0) >> 4);
			glyph.width = (short) (chunk[st + 2] & 0xF);
			glyph.height = (short) ((chunk[st + 2] & 0xF0) >> 4);
			glyph.dataOffset = st + 3;
		}
	}

	private final short readShort(int offset) {
		// Big-endian and signed.
		return (short) (((short) (chunk[offset] & 0xFF) << 8) | (short) (chunk[offset + 1] & 0xFF));
	}

	/**
	 * Finds available font sizes.
	 * 
	 * @return Three sizes; missing entries repeat the last available one.
	 */
	public static int[] getAvailableSizes() {
		if (fontStore == null)
			fontStore = new FontStore();
		// Fewer than three loaded sizes can trigger Screen.ensureReady except in display mode 1.
		if (FontStore.loadedCount < 3 && Preferences.displayMode != 1) {
			Screen.ensureReady();
		}
		int[] sizes = new int[3];
		System.arraycopy(FontStore.sizes, 0, sizes, 0, FontStore.loadedCount);
		// Missing entries repeat the last loaded size: {10, 12} becomes {10, 12, 12}. With none
		// loaded, all three are 0.
		if (FontStore.loadedCount > 0 && sizes.length > FontStore.loadedCount) {
			for (int i = FontStore.loadedCount; i < sizes.length; i++) {
				sizes[i] = sizes[FontStore.loadedCount - 1];
			}
		}
		return sizes;
	}

	/**
	 * Deletes stored font records whose size is none of the three slots for
	 * the given value.
	 * 
	 */
	public static void deleteUnusedFonts(int level) {
		int[][] list = listStoredFontIds();
		int slot0 = FontStore.slot(level, 0);
		int slot1 = FontStore.slot(level, 1);
		int slot2 = FontStore.slot(level, 2);
		String prefix = "FontData";
		int k = 0;
		for (int i = 0; i < list.length; i++) {
			// Row 0 uses the built-in prefix and row i the id of the i-th loaded font record, as
			// listStoredFontIds builds them. Zero entries are empty slots and are skipped.
			while (i > 0 && k < HistoryList.fontRecords.size()
					&& ((FontRecord) HistoryList.fontRecords.elementAt(k)).loaded != 1)
				k++;
			if (i > 0 && k < HistoryList.fontRecords.size())
				prefix = "FontDatalpk"
						+ ((FontRecord) HistoryList.fontRecords.elementAt(k++)).rsId;
			for (int j = 0; j < list[i].length; j++)
				if (list[i][j] != slot0 && list[i][j] != slot1
						&& list[i][j] != slot2 && list[i][j] > 0) {
					String toDelete = prefix + list[i][j];
					try {
						CalraRel.deleteRecordStore(toDelete, "al");
					} catch (Exception e) {
					}
				}
		}
	}

	/**
	 * Finds the stored font sizes, the first row for the built-in font and
	 * one row for each loaded font record.
	 * 
	 * @return a 2-d array of available font sizes.
	 */
	public static int[][] listStoredFontIds() {
		int[][] list = new int[FontStore.fontCount][fontSizes.length];
		int j = 0, a = 0;
		String[] storeNames = CalraRel.listRecordStores("al");
		String prefix = "FontData";
		for (int i = 0; i < fontSizes.length; i++) {
			// The first storedCount sizes count as present without a store check; the others need
			// a store. Found sizes are packed to the front of the row, with 0 after them.
			if (i < FontStore.storedCount) {
				list[0][j++] = fontSizes[i];
			} else {
				list[0][i] = 0;
				String toFind = prefix + fontSizes[i];
				if (storeNames != null) {
					for (a = 0; a < storeNames.length; a++) {
						if (toFind.equals(storeNames[a])) {
							list[0][j++] = fontSizes[i];
							break;
						}
					}
				}
			}
		}
		if (FontStore.fontCount > 1) {
			FontRecord fr;
			int m = 1;
			for (int k = 0; k < HistoryList.fontRecords.size(); k++) {
				j = 0;
				fr = (FontRecord) HistoryList.fontRecords.elementAt(k);
				if (fr.loaded == 1) {
					prefix = "FontDatalpk" + fr.rsId;
					for (int i = 0; i < fontSizes.length; i++) {
						list[m][i] = 0;
						String toFind = prefix + fontSizes[i];
						if (storeNames != null) {
							for (a = 0; a < storeNames.length; a++) {
								if (toFind.equals(storeNames[a])) {
									list[m][j++] = fontSizes[i];
									break;
								}
							}
						}
					}
					m++;
				}
			}
		}
		return list;
	}

	/**
	 * @see FontStore#slot(int, int)
	 */
	public static int getFontSlot(int i, int j) {
		return FontStore.slot(i, j);
	}

	/**
	 * Clears all fonts from memory for higher available memory.
	 * 
	 */
	public static void releaseFontStore() {
		if (fontStore != null) {
			// Existing BitmapFont instances keep their own chunk references. The next constructor builds a
			// new store.
			fontStore.fontChunks = null;
			Screen.imageCache = null;
			fontStore = null;
		}
	}

	/**
	 * Encodes unicode string to a UTF-8 byte array object.
	 * 
	 */
	public static byte[] toUtf8(String str) {
		byte[] utf8 = null;
		try {
			utf8 = str.getBytes("UTF-8");
		} catch (Exception e) {
			// An encoding failure yields an empty array.
			utf8 = "".getBytes();
		}
		return utf8;
	}

	/**
	 * Decodes a UTF-8 byte array object into a unicode string.
	 * 
	 */
	public static String fromUtf8(byte[] utf8) {
		String str = "";
		if (utf8 == null)
			return str;
		try {
			// A decoding failure leaves the empty string.
			str = new String(utf8, "UTF-8");
		} catch (Exception e) {
		}
		return str;
	}

	static boolean allPartsStored(int packId, int level) {
		String[] storeNames = CalraRel.listRecordStores("al");
		if (storeNames == null)
			return false;
		int counter = 0;
		int a = FontStore.slot(level, 0);
		int b = FontStore.slot(level, 1);
		int c = FontStore.slot(level, 2);
		// Names join prefix, id and slot without separators. The result is true only when all
		// three slot stores exist.
		String toFind1 = "FontDatalpk" + packId + a;
		String toFind2 = "FontDatalpk" + packId + b;
		String toFind3 = "FontDatalpk" + packId + c;
		for (int i = 0; i < storeNames.length; i++) {
			if (toFind1.equals(storeNames[i]) || toFind2.equals(storeNames[i]) || toFind3.equals(storeNames[i])) {
				counter++;
			}
		}
		if (counter == 3)
			return true;
		else
			return false;
	}

	/**
	 * Repeats the static initializer; the two must stay in step.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("al");
		if (Draw.platformName != null) {
			if (Draw.platformName.indexOf("j2me") != -1) {
				platformKind = 1;
			} else if (Draw.platformName.indexOf("P910") != -1) {
				platformKind = 2;
			} else {
				platformKind = 0;
			}
		} else {
			platformKind = 0;
		}
		fontSizes = new int[] { 8, 9, 10, 11, 12, 14, 16, 18, 21, 24 };
		fontStore = null;
	}

	public static void staticSuperCleaningRoutine() {
		// The next constructor or getAvailableSizes call creates a new store.
		fontStore = null;
	}

}
