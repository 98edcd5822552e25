package unnamed;

/**
 * A read position in a byte array, moved by the UTF-8 decoder.
 */
final class ByteCursor {
	int pos;
}
