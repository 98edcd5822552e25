package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

/**
 * Platform facts, text fitting and the drawing helpers shared by the page elements.
 */
public final class Draw {
    /** The device's microedition.platform, null when it has none. */
    static String platformName;

    static {
        CalraRel.classLoaded("ag");
        platformName = System.getProperty("microedition.platform");
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Appends text to lines (a new Vector when null) wrapped to width: breaks after the last
     * space that fits, inside a word only when the word alone is too wide; '\n' starts a new line.
     * An empty or null text adds no line.
     */
    static Vector wrapText(String text, int width, Font font, Vector lines) {
        if (lines == null) {
            lines = new Vector();
        }
        if (text == null || text.length() == 0) {
            return lines;
        }
        int start = 0;
        while (true) {
            int nl = text.indexOf('\n', start);
            String p = text.substring(start, nl < 0 ? text.length() : nl);
            int len = p.length();
            if (len == 0) {
                lines.addElement("");
            }
            for (int s = 0; s < len;) {
                // at least one character per line, so a too narrow width still ends
                int e = s + 1;
                while (e < len && font.substringWidth(p, s, e + 1 - s) <= width) {
                    e++;
                }
                if (e < len) {
                    int sp = p.lastIndexOf(' ', e);
                    if (sp > s) {
                        e = sp;
                    }
                }
                lines.addElement(p.substring(s, e));
                for (s = e; s < len && p.charAt(s) == ' '; s++) {
                }
            }
            if (nl < 0) {
                return lines;
            }
            start = nl + 1;
        }
    }

    static String fitText(String text, int width, BitmapFont font, int maxLength) {
        return fit(text, width, font, maxLength);
    }

    static String fitSystemText(String text, int width, Font font, int maxLength) {
        return fit(text, width, font, maxLength);
    }

    /**
     * The text cut to fit width (and, when maxLength >= 0, to maxLength characters); a cut text
     * ends with "..". font is a Font or a BitmapFont.
     */
    private static String fit(String text, int width, Object font, int maxLength) {
        if (text == null) {
            return "";
        }
        int n = text.length();
        if (maxLength >= 0 && n > maxLength) {
            n = Math.max(maxLength - 2, 0);
        } else if (measure(font, text) <= width) {
            return text;
        }
        while (n > 0 && measure(font, text.substring(0, n) + "..") > width) {
            n--;
        }
        return text.substring(0, n) + "..";
    }

    private static int measure(Object font, String s) {
        return font instanceof Font ? ((Font) font).stringWidth(s) : ((BitmapFont) font).stringWidth(s);
    }

    /**
     * A 1 px 3D frame: top and left in light, bottom and right in dark. open != 0 leaves the
     * bottom edge out, so the frame opens onto what is drawn below it. a and c are 0 at every
     * caller and unused.
     */
    static void drawBorder(Graphics g, int x, int y, int w, int h, int light, int dark, int a, int open, int c) {
        int r = x + w - 1, b = y + h - 1;
        g.setColor(light);
        g.drawLine(x, y, r, y);
        g.drawLine(x, y, x, b);
        g.setColor(dark);
        g.drawLine(r, y, r, b);
        if (open == 0) {
            g.drawLine(x, b, r, b);
        }
    }

    /**
     * A raised button face: filled with the colour halfway between light and dark, then framed
     * as drawBorder does.
     */
    static void bevel(Graphics g, int x, int y, int w, int h, int light, int dark, int a, int open, int c) {
        g.setColor(mix(light, dark, 1, 2));
        g.fillRect(x, y, w, h);
        drawBorder(g, x, y, w, h, light, dark, a, open, c);
    }

    /** The light grey vertical gradient of bars. */
    static void fillGradient(Graphics g, int x, int y, int w, int h) {
        fillGradient(g, x, y, w, h, 0xf4f4f4, 0xc4c4c4, 0, 0, 0);
    }

    /**
     * A vertical gradient from top colour c1 to bottom colour c2. a, b and c are 0 at every
     * caller and unused.
     */
    static void fillGradient(Graphics g, int x, int y, int w, int h, int c1, int c2, int a, int b, int c) {
        for (int i = 0; i < h; i++) {
            g.setColor(mix(c1, c2, i, h - 1));
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
    }

    /** The colour i/n of the way from c1 to c2, channel by channel; the alpha byte is dropped. */
    private static int mix(int c1, int c2, int i, int n) {
        int rgb = 0;
        for (int s = 16; s >= 0; s -= 8) {
            int a = c1 >> s & 255, b = c2 >> s & 255;
            rgb |= (n > 0 ? a + (b - a) * i / n : a) << s;
        }
        return rgb;
    }

    /** A small black down-pointing triangle centred in the box. */
    static void drawArrow(Graphics g, int x, int y, int w, int h) {
        int half = Math.max(Math.min(w, h) / 4, 2);
        int cx = x + w / 2, top = y + (h - half) / 2;
        g.setColor(0);
        g.fillTriangle(cx - half, top, cx + half, top, cx, top + half);
    }

    /** A sunken 1 px frame just inside the box: dark top and left, light bottom and right. */
    static void drawInset(Graphics g, int x, int y, int w, int h) {
        drawBorder(g, x + 1, y + 1, w - 1, h - 1, 0x808080, 0xe0e0e0, 0, 0, 0);
    }

    /** A small black right-pointing triangle 2 px in from the left of the area, centred vertically. */
    static void drawMarker(Graphics g, int x, int y, int w, int h) {
        int half = Math.max(Math.min(w, h) / 4, 2);
        int cy = y + h / 2;
        g.setColor(0);
        g.fillTriangle(x + 2, cy - half, x + 2, cy + half, x + 2 + half, cy);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("ag");
        platformName = System.getProperty("microedition.platform");
    }

    /** platformName is kept: a device fact that other classes' re-initialisation may read first. */
    public static void staticSuperCleaningRoutine() {
    }
}
