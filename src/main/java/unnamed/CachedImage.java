/*
 * Holds one cached picture with a timestamp, either as a decoded Image whose size is read from it,
 * or as raw bytes with a size the caller supplies.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import calrarel.CalraRel;

final class CachedImage {
	Image image;
	byte[] data;
	long timestamp;
	boolean transparent = false;
	short width;
	short height;

	static {
		CalraRel.classLoaded("am");
	}

	CachedImage(Image img, long timestamp) {
		this.image = img;
		this.timestamp = timestamp;
		// The casts to short wrap any width or height above 32767.
		this.width = (short) img.getWidth();
		this.height = (short) img.getHeight();
	}

	CachedImage(byte[] image, long timestamp, short width, short height) {
		this.data = image;
		this.timestamp = timestamp;
		this.width = width;
		this.height = height;
	}

	/**
	 * Repeats the static initializer's call.
	 */
	public static void staticClinitSuperClone() {
		CalraRel.classLoaded("am");
	}

	public static void staticSuperCleaningRoutine() { }

}
