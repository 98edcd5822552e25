package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

/**
 * The statics are the paint context and the page shown now; an instance is one page read from
 * the server's records.
 */
public final class Screen {
    static Graphics graphics;
    static BitmapFont currentFont;
    static BitmapFont defaultFont;
    /** The image cache: Long image id to CachedImage. */
    static Hashtable imageCache;
    static Screen current;
    static Screen outerFrame;
    /** The three pixel sizes of font 0, 1 and 2. */
    static int[] fontSizes;
    /** Gaps between elements: [0] across, [1] down. */
    static int[] gaps;
    /** 0 for fonts of 1 bit a pixel, 1 for the anti-aliased kind. */
    static int fontType;
    private static BitmapFont[] fonts;
    private static int[] savedClip;

    Panel root;
    Rect clip = new Rect();
    Rect viewport = new Rect();
    Screen inner;
    String address;
    int totalHeight;
    int totalWidth;
    /** The page's check boxes, which radio groups are looked up in. */
    Vector components = new Vector();

    static {
        CalraRel.classLoaded("as");
        init();
    }

    private static void init() {
        imageCache = new Hashtable();
        fontSizes = new int[3];
        gaps = new int[] { 4, 8 };
        fonts = new BitmapFont[6];
    }

    final void paint() {
        if (root != null) {
            root.paint();
        }
    }

    /**
     * Font 0, 1 or 2 of the current sizes; bold fonts are kept apart from plain ones.
     */
    static BitmapFont getFont(int index, boolean bold) {
        int slot = index + (bold ? 3 : 0);
        if (fonts[slot] == null) {
            fonts[slot] = new BitmapFont(fontSizes[index], bold ? 1 : 0, fontType);
        }
        return fonts[slot];
    }

    /** Reads the stored font sizes again and drops the fonts made from the old ones. */
    static void refresh() {
        fontSizes = BitmapFont.getAvailableSizes();
        fonts = new BitmapFont[6];
        defaultFont = currentFont = getFont(0, false);
    }

    /** Asks the server for the sizes of the current level that are not stored. */
    static void ensureReady() {
        new FontStore();
        StringBuffer request = new StringBuffer();
        for (int j = 0; j < 3; j++) {
            int size = FontStore.slot(Preferences.fontLevel, j);
            boolean stored = false;
            for (int i = 0; i < FontStore.loadedCount; i++) {
                stored |= FontStore.sizes[i] == size;
            }
            if (!stored) {
                request.append("<font,0," + size + "," + fontType + ">\r\n");
            }
        }
        if (request.length() > 0) {
            try {
                read(THJava.post(request.toString()), null);
            } catch (Exception e) {
                // without a server the sizes stay missing
            }
        }
        new FontStore();
    }

    /**
     * The line that starts every request: the session, the three font sizes in use and the view's
     * width, which the server lays pages out to.
     */
    static String prefix() {
        return "<ses," + THJava.sessionId + "," + fontSizes[0] + "," + fontSizes[1] + "," + fontSizes[2] + ","
                + THJava.display.getCanvas().viewWidth + ">\r\n";
    }

    /**
     * An unsigned LEB128 number: 7 bits a byte, low bits first, the high bit set on all bytes but
     * the last. Five bytes give any int, negative ones included.
     */
    static int readVarInt(InputStream in) throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        do {
            if ((b = in.read()) < 0) {
                throw new IOException();
            }
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        byte[] data = new byte[readVarInt(in)];
        int n = 0;
        while (n < data.length) {
            int r = in.read(data, n, data.length - n);
            if (r < 0) {
                throw new IOException();
            }
            n += r;
        }
        return data;
    }

    private static String readString(InputStream in) throws IOException {
        return BitmapFont.fromUtf8(readBytes(in));
    }

    /**
     * Saves the clip in one place, as Panel.pushClip does: a second push before popClip
     * overwrites it (FormField pushes the same clip twice and pops once).
     */
    static void pushClip() {
        savedClip = new int[] { graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight() };
    }

    static void popClip() {
        graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
    }

    /**
     * Reads a reply's records. A reply that opens a panel is a page and becomes current; the
     * other records (fonts, menus, messages, calls) act on their own. Returns the page, or null.
     */
    static synchronized Screen read(byte[] data, String address) throws Exception {
        InputStream in = new ByteArrayInputStream(data);
        Screen page = new Screen();
        Screen shown = current;
        page.address = address != null ? address : shown != null ? shown.address : "";
        Canvas canvas = THJava.display.getCanvas();
        Panel open = null;
        try {
            while (in.available() > 0) {
                int type = readVarInt(in);
                if (type == 1) {
                    int originX = readVarInt(in), x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), h = readVarInt(in);
                    int innerW = readVarInt(in), innerH = readVarInt(in), scrollType = readVarInt(in);
                    if (open == null) {
                        // the root spans the page (the canvas scrolls it); its inner size is the page's size
                        page.totalWidth = Math.max(innerW, 1);
                        page.totalHeight = Math.max(innerH, 1);
                        current = page;
                        open = page.root = new Panel(originX, 0, 0, page.totalWidth, page.totalHeight, innerW, innerH, scrollType);
                    } else {
                        Panel panel = new Panel(originX, x, y, w, h, innerW, innerH, scrollType);
                        // a nested panel passes taps on to its items
                        panel.state = 1;
                        panel.setParent(open);
                        if (panel.verticalBar != null) {
                            // the bars lie in the panel's own place, in its parent's content
                            panel.verticalBar.parent = panel.horizontalBar.parent = open;
                        }
                        open.addItem(panel);
                        open.addChild(panel);
                        open = panel;
                    }
                    Screen.currentFont = getFont(0, false);
                } else if (type == 2) {
                    open = open.getParent() != null ? open.getParent() : open;
                } else if (type == 3) {
                    int x = readVarInt(in), y = readVarInt(in), state = readVarInt(in);
                    add(open, new ByteTextItem(x, y, state, readBytes(in), open));
                } else if (type == 4) {
                    open.addItem(new ModeSetter(readVarInt(in)));
                } else if (type == 5) {
                    int x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), h = readVarInt(in), fieldType = readVarInt(in);
                    int fontIndex = readVarInt(in), usePlatform = readVarInt(in), maxLength = readVarInt(in), pairNumber = readVarInt(in);
                    int formId = readVarInt(in);
                    add(open, new FormField(x, y, w, h, fieldType, fontIndex, readBytes(in), open, usePlatform != 0, maxLength, pairNumber, formId));
                } else if (type == 6) {
                    int x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), h = readVarInt(in), selected = readVarInt(in);
                    int dropDown = readVarInt(in);
                    add(open, new ListBox(x, y, w, h, readBytes(in), selected, open, dropDown != 0));
                } else if (type == 7) {
                    int x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), boxSize = readVarInt(in), checked = readVarInt(in);
                    int drawsBox = readVarInt(in), mode = readVarInt(in);
                    byte[] name = readBytes(in);
                    CheckBox box = new CheckBox(x, y, w, boxSize, name, checked != 0, open, drawsBox != 0, readString(in), mode);
                    page.components.addElement(box);
                    add(open, box);
                } else if (type == 8) {
                    int x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), h = readVarInt(in), kind = readVarInt(in);
                    boolean enabled = readVarInt(in) != 0;
                    String title = readString(in);
                    Button button = new Button(x, y, w, h, null, open, title, readString(in), null, enabled, false);
                    button.kind = kind;
                    button.state = (byte) (enabled ? 1 : 0);
                    button.clickListener = THJava.display;
                    if (w == 0) {
                        button.measure();
                    }
                    add(open, button);
                } else if (type == 9) {
                    int x = readVarInt(in), y = readVarInt(in), w = readVarInt(in), h = readVarInt(in);
                    long id = readVarInt(in);
                    int paramId = readVarInt(in), tiled = readVarInt(in);
                    byte[] png = readBytes(in);
                    if (png.length > 0) {
                        imageCache.put(new Long(id), new CachedImage(png, System.currentTimeMillis(), (short) w, (short) h));
                    }
                    ImageSprite sprite = new ImageSprite(x, y, id, open, paramId);
                    sprite.tiled = tiled != 0;
                    sprite.setWidth(w);
                    sprite.setHeight(h);
                    add(open, sprite);
                } else if (type == 10) {
                    MenuStore.persistMenus(readBytes(in), false);
                } else if (type == 11) {
                    String title = readString(in), message = readString(in);
                    int flags = readVarInt(in), primary = readVarInt(in);
                    TextPopup.create(title, message, flags, primary, readVarInt(in), THJava.currentForm);
                } else if (type == 12) {
                    boolean sms = readVarInt(in) != 0;
                    PhoneDialer.dial(readString(in), sms);
                } else if (type == 13) {
                    int pack = readVarInt(in), size = readVarInt(in);
                    readVarInt(in);
                    byte[] font = readBytes(in);
                    String name = pack == 0 ? "FontData" + size : "FontDatalpk" + pack + size;
                    try {
                        CalraRel.deleteRecordStore(name, "as");
                    } catch (Exception e) {
                    }
                    RecordStore store = CalraRel.openRecordStore(name, true, "as");
                    try {
                        store.addRecord(font, 0, font.length);
                    } finally {
                        store.closeRecordStore();
                    }
                    // a language pack is taken into use once the level's three sizes are stored
                    boolean known = pack == 0;
                    for (int i = 0; i < HistoryList.fontRecords.size(); i++) {
                        known |= ((FontRecord) HistoryList.fontRecords.elementAt(i)).rsId == pack;
                    }
                    if (!known && BitmapFont.allPartsStored(pack, Preferences.fontLevel)) {
                        FontRecord record = new FontRecord();
                        record.rsId = (byte) pack;
                        record.loaded = 1;
                        HistoryList.fontRecords.addElement(record);
                        BitmapFont.retainFont();
                    }
                    fonts = new BitmapFont[6];
                } else {
                    throw new IOException("record " + type);
                }
            }
        } finally {
            if (page.root == null) {
                current = shown;
            }
        }
        if (page.root == null) {
            return null;
        }
        page.root.finishLayout();
        HistoryList.visited(page.address);
        canvas.pageShown();
        return page;
    }

    private static void add(Panel panel, Component item) {
        panel.addItem(item);
        panel.addSelectable(item);
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("as");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        graphics = null;
        currentFont = defaultFont = null;
        imageCache = null;
        current = outerFrame = null;
        fonts = null;
        savedClip = null;
    }
}
