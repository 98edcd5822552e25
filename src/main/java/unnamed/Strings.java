package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import calrarel.CalraRel;

/**
 * The program's texts: line N of the resource /strings.txt (UTF-8) is text N.
 */
public final class Strings {
    /** The lines of /strings.txt, read at the first get; null until then. */
    private static Vector texts;

    static {
        CalraRel.classLoaded("bb");
        texts = null;
    }

    /** Text index; "" for a line the file does not have (or when it cannot be read). */
    static String get(int index) {
        if (texts == null) {
            texts = load();
        }
        return index >= 0 && index < texts.size() ? (String) texts.elementAt(index) : "";
    }

    private static Vector load() {
        Vector lines = new Vector();
        try {
            InputStream in = Class.forName("unnamed.Strings").getResourceAsStream("/strings.txt");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            for (int n; (n = in.read(chunk)) > 0;) {
                buf.write(chunk, 0, n);
            }
            in.close();
            String all = BitmapFont.fromUtf8(buf.toByteArray());
            StringBuffer line = new StringBuffer();
            for (int i = 0; i < all.length(); i++) {
                char ch = all.charAt(i);
                if (ch == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (ch != '\r') {
                    line.append(ch);
                }
            }
            lines.addElement(line.toString());
        } catch (Exception e) {
            // no file: every text is ""
        }
        return lines;
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bb");
        texts = null;
    }

    public static void staticSuperCleaningRoutine() {
        texts = null;
    }
}
