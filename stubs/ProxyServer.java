/*
 * A stand-in for the browser's server, written for this project; it is not the real server.
 * It lays out small text page files itself and answers in the binary records the client reads.
 *
 * Run from the repo root (or from stubs/):  java stubs/ProxyServer.java [PORT] [PAGES_DIR]
 * It listens on localhost (default port 8080) and prints every request body it gets.
 *
 * Answers, computed from each POST body:
 *  - <SID 1 n> + <u,HEXLEN,url>: the page file PAGES_DIR/url.txt as records (or a "not found" page);
 *  - <font,PACK,SIZE,TYPE> lines: one FONT record each, rasterised from a JDK font with java.awt;
 *    a page with Cyrillic text is sent after FONT records of pack 1 (0x400..0x45F) in the three
 *    sizes of the <ses> line and the TYPE last asked for;
 *  - <el,X,Y> on a call/sms/link button of the last page served: a DIAL record, or the linked page;
 *  - any other tag lines: a page that lists the lines received, with a button back to the start.
 * The <ses,ID,S0,S1,S2,W> line gives the client's three font pixel sizes for text levels 0, 1, 2,
 * and the width of its view, which pages are laid out to.
 *
 * Page file syntax: one element per line, laid out top to bottom at x = 4, each element 4 px below
 * the one before it, on a page as wide as the client's view. Blank lines and lines starting with '#' are skipped.
 *   text [0|1|2] WORDS...           text at size level 0/1/2 (default 0), wrapped to the width
 *   field TYPE MAXLEN PAIR [TEXT]   text field: type 1 text, 5 password, 6 shows the history label
 *                                   as a hint when empty; types 4 and 5 with the same PAIR (not 0)
 *                                   form a login pair
 *   list A|B|C                      list box showing all items
 *   dropdown A|B|C                  drop-down list
 *   check [+]NAME LABEL...          check box ('+': checked)
 *   radio [+]NAME LABEL...          radio button; radio buttons with one NAME form a group
 *   button CAPTION...               button (its tag is sent)
 *   history CAPTION...              history button (button kind 4)
 *   link PAGE CAPTION...            button that opens page PAGE
 *   call NUMBER CAPTION...          button that starts a call to NUMBER
 *   sms NUMBER CAPTION...           button that starts an SMS to NUMBER
 *   image FILE.png                  image (file in the pages folder)
 *   tiled FILE.png W H              FILE repeated over a W x H area
 *   panel W H                       nested scrolling panel W x H; the lines up to the matching
 *   endpanel                        endpanel are laid out inside it (its inner height follows them)
 *   menu1 LABEL URL                 extra menu entry opening URL (all menu lines go into one
 *   menu2 LABEL URL CHILD=URL,...   MENUS record); menu2 has a submenu of CHILD entries
 *   message TITLE|TEXT|FLAGS|PRIMARY|SECONDARY    popup shown over the page
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ProxyServer {
    static final int HEIGHT = 320, GAP = 4;
    static int width = 240;
    // Record types.
    static final int PANEL = 1, END = 2, TEXT = 3, MODE = 4, FIELD = 5, LIST = 6, CHECK = 7,
            BUTTON = 8, IMAGE = 9, MENUS = 10, MESSAGE = 11, DIAL = 12, FONT = 13;

    /** A call, sms or link button of the last page served, found again by its position. */
    record Target(int x, int y, String kind, String arg) {}

    static Path pages;
    static int[] sizes = {10, 12, 14};
    static int fontType;
    static final List<String> received = new ArrayList<>();
    static List<Target> targets = new ArrayList<>();
    // State of the page being laid out.
    static List<String> lines;
    static int pos, imageParam, menuCount;
    static Out menus, tail;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        pages = Paths.get(args.length > 1 ? args[1] : "stubs/pages");
        if (!Files.isDirectory(pages)) pages = Paths.get("pages");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ProxyServer::handle);
        server.start();
        System.out.println("Stand-in server on http://localhost:" + port + "/ , pages in " + pages.toAbsolutePath());
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            System.out.println("--- " + ex.getRequestMethod() + " " + ex.getRequestURI() + ", " + body.length() + " chars:");
            System.out.print(body.endsWith("\n") || body.isEmpty() ? body : body + "\n");
            reply = answer(body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = String.valueOf(e).getBytes(UTF_8);
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(reply);
        }
    }

    static byte[] answer(String body) throws IOException {
        Out out = new Out();
        List<String> actions = new ArrayList<>();
        String url = null;
        for (String tag : tags(body)) {
            String[] p = tag.substring(1, tag.length() - 1).split(",");
            if (tag.startsWith("<ses,") && p.length >= 5) {
                for (int i = 0; i < 3; i++) {
                    int s = num(p[2 + i], 0);
                    if (s > 0) sizes[i] = s;
                }
                if (p.length >= 6) width = Math.max(64, num(p[5], width));
            } else if (tag.startsWith("<u,")) {
                url = value(tag);
            } else if (tag.startsWith("<font,") && p.length >= 4) {
                int pack = num(p[1], 0), size = Math.max(4, Math.min(64, num(p[2], 12))), type = fontType = num(p[3], 0) == 1 ? 1 : 0;
                byte[] data = fontChunk(pack, size, type);
                if (data == null) {
                    System.out.println("=> no font for pack " + pack);
                    continue;
                }
                out.v(FONT, pack, size, type).b(data);
                System.out.println("=> font pack " + pack + " size " + size + " type " + type + ": " + data.length + " bytes");
            } else if (!tag.startsWith("<SID")) {
                actions.add(tag);
            }
        }
        received.addAll(actions);
        if (url != null) {
            page(out, url);
        } else if (!actions.isEmpty()) {
            Target t = null;
            String el = actions.get(0);
            String[] p = el.substring(1, el.length() - 1).split(",");
            for (Target c : targets)
                if (p.length == 3 && p[0].equals("el") && c.x == num(p[1], -1) && c.y == num(p[2], -1)) t = c;
            if (t == null) {
                echo(out, actions);
            } else if (t.kind.equals("link")) {
                page(out, t.arg);
            } else {
                out.v(DIAL, t.kind.equals("sms") ? 1 : 0).s(t.arg);
                System.out.println("=> dial " + t.kind + " " + t.arg);
            }
        }
        return out.toByteArray();
    }

    /** Splits a body into its tags; <u,..> and <tf,..> take exactly HEXLEN characters of text. */
    static List<String> tags(String b) {
        List<String> r = new ArrayList<>();
        int i = 0, e;
        while ((i = b.indexOf('<', i)) >= 0 && (e = b.indexOf('>', i)) >= 0) {
            if (b.startsWith("<u,", i) || b.startsWith("<tf,", i)) {
                int c1 = b.indexOf(',', i), c2 = b.indexOf(',', c1 + 1);
                if (c2 > 0) {
                    int end = c2 + 1 + num(b.substring(c1 + 1, c2), 16, -1);
                    if (end > c2 && end < b.length() && b.charAt(end) == '>') e = end;
                }
            }
            r.add(b.substring(i, e + 1));
            i = e + 1;
        }
        return r;
    }

    /** The text after a tag's second comma: "<u,5,start>" gives "start". */
    static String value(String tag) {
        int c = tag.indexOf(',', tag.indexOf(',') + 1);
        return c < 0 ? "" : tag.substring(c + 1, tag.length() - 1);
    }

    static int num(String s, int dflt) {
        return num(s, 10, dflt);
    }

    static int num(String s, int radix, int dflt) {
        try {
            return Integer.parseInt(s.trim(), radix);
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static void page(Out out, String url) throws IOException {
        String name = url.replaceFirst("^https?://", ""); // https://login is the secure page login
        Path f = name.matches("[\\w-]+") ? pages.resolve(name + ".txt") : null;
        if (f != null && Files.isRegularFile(f)) {
            List<String> l = Files.readAllLines(f, UTF_8);
            if (String.join("", l).chars().anyMatch(c -> c >= 0x400 && c <= 0x45F)) {
                for (int size : Arrays.stream(sizes).distinct().toArray()) {
                    out.v(FONT, 1, size, fontType).b(fontChunk(1, size, fontType));
                    System.out.println("=> font pack 1 size " + size + " type " + fontType);
                }
            }
            render(out, l);
        } else {
            render(out, List.of("text 1 not found: " + url, "link start Back to start"));
        }
        System.out.println("=> page " + url + ", " + out.size() + " bytes");
    }

    static void echo(Out out, List<String> actions) throws IOException {
        List<String> l = new ArrayList<>();
        l.add("text 1 Received " + actions.size() + " line(s):");
        for (String a : actions) l.add("text 0 " + a.replaceAll("\\r?\\n", " | "));
        l.add("text 0 (" + received.size() + " action lines so far)");
        l.add("link start Back to start");
        render(out, l);
        System.out.println("=> echo page, " + out.size() + " bytes");
    }

    /** Writes a page: the root panel with the laid-out elements, then menus and messages. */
    static void render(Out out, List<String> pageLines) throws IOException {
        lines = pageLines;
        pos = 0;
        imageParam = 0;
        menuCount = 0;
        menus = new Out();
        tail = new Out();
        targets = new ArrayList<>();
        Out content = new Out();
        int end = layout(GAP, GAP, width - 2 * GAP, content);
        out.v(PANEL, 0, 0, 0, width, HEIGHT, width, end, 0);
        content.writeTo(out);
        out.v(END);
        if (menuCount > 0) {
            Out m = new Out();
            m.write(new byte[] {0, 0, 0, 1}); // version
            m.v(menuCount);
            menus.writeTo(m);
            out.v(MENUS).b(m.toByteArray());
        }
        tail.writeTo(out);
    }

    /** Lays lines out from (x, y) in width w up to an endpanel or the end; returns the next y. */
    static int layout(int x, int y, int w, Out o) throws IOException {
        while (pos < lines.size()) {
            String ln = lines.get(pos++).trim();
            if (ln.isEmpty() || ln.startsWith("#")) continue;
            String[] t = ln.split("\\s+", 2);
            String k = t[0], r = t.length > 1 ? t[1] : "";
            String[] f = r.split("\\s+", 2);
            String rest = f.length > 1 ? f[1] : "";
            int h = 0;
            switch (k) {
                case "endpanel":
                    return y;
                case "text": {
                    int lv = 0;
                    if (r.matches("[012](\\s.*)?")) {
                        lv = r.charAt(0) - '0';
                        r = r.substring(1).trim();
                    }
                    o.v(MODE, sizes[lv]);
                    for (String s : wrap(r, sizes[lv], w)) {
                        o.v(TEXT, x, y + h, 0).s(s);
                        h += lineHeight(sizes[lv]);
                    }
                    break;
                }
                case "field": {
                    String[] a = r.split("\\s+", 4);
                    h = lineHeight(sizes[0]) + 6;
                    o.v(FIELD, x, y, w, h, num(a[0], 1), 0, 0, num(a[1], 32), num(a[2], 0), 0)
                            .s(a.length > 3 ? a[3] : "");
                    break;
                }
                case "list":
                case "dropdown": {
                    String[] items = r.split("\\|");
                    boolean drop = k.equals("dropdown");
                    h = (drop ? 1 : items.length) * lineHeight(sizes[0]) + 2;
                    Out data = new Out();
                    for (String s : items) {
                        data.write(s.getBytes(UTF_8));
                        data.write(0xFE);
                    }
                    o.v(LIST, x, y, w, h, 0, drop ? 1 : 0).b(data.toByteArray());
                    break;
                }
                case "check":
                case "radio": {
                    boolean box = k.equals("check"), on = f[0].startsWith("+");
                    int size = box ? 12 : 9;
                    h = Math.max(size, 18); // the label uses the system font
                    o.v(CHECK, x, y, size, size, on ? 1 : 0, box ? 1 : 0, 1).s(f[0].substring(on ? 1 : 0)).s(rest);
                    break;
                }
                case "button":
                case "history":
                    button(o, x, y, k.equals("history") ? 4 : 0, "", r);
                    h = lineHeight(sizes[2]) + 2;
                    break;
                case "link":
                case "call":
                case "sms":
                    button(o, x, y, 0, k.equals("link") ? f[0] : "", rest);
                    targets.add(new Target(x, y, k, f[0]));
                    h = lineHeight(sizes[2]) + 2;
                    break;
                case "image":
                case "tiled": {
                    String[] a = r.split("\\s+");
                    byte[] png = Files.readAllBytes(pages.resolve(a[0]));
                    boolean tiled = k.equals("tiled");
                    int iw = tiled ? num(a[1], 0) : readInt(png, 16), ih = tiled ? num(a[2], 0) : readInt(png, 20);
                    o.v(IMAGE, x, y, iw, ih, a[0].hashCode() & 0x7FFFFFFF, ++imageParam, tiled ? 1 : 0).b(png);
                    h = ih;
                    break;
                }
                case "panel": {
                    int pw = num(f[0], w), ph = num(rest, 60);
                    Out inner = new Out();
                    int end = layout(x + GAP, y + GAP, pw - 2 * GAP - 10, inner); // 10: scroll bar
                    o.v(PANEL, 0, x, y, pw, ph, pw, end - y, 1);
                    inner.writeTo(o);
                    o.v(END);
                    h = ph;
                    break;
                }
                case "menu1":
                case "menu2": {
                    String[] a = r.split("\\s+");
                    menus.v(k.equals("menu1") ? 1 : 2).s(a[0]).s(a.length > 1 ? a[1] : "").v(0);
                    if (k.equals("menu2")) {
                        String[] kids = a.length > 2 ? a[2].split(",") : new String[0];
                        menus.v(kids.length);
                        for (String kid : kids) {
                            String[] lu = kid.split("=", 2);
                            menus.s(lu[0]).s(lu.length > 1 ? lu[1] : "").v(0);
                        }
                    }
                    menuCount++;
                    break;
                }
                case "message": {
                    String[] a = (r + "||||").split("\\|", -1);
                    tail.v(MESSAGE).s(a[0]).s(a[1]).v(num(a[2], 1), num(a[3], 0), num(a[4], 0));
                    break;
                }
                default:
                    System.out.println("page line not understood: " + ln);
            }
            if (h > 0) y += h + GAP;
        }
        return y;
    }

    /** A button that sizes itself (w, h 0 0); it is drawn in the level 2 font. */
    /** A button; a link's title is the address it opens, which the client sends with its press. */
    static void button(Out o, int x, int y, int kind, String title, String caption) {
        o.v(BUTTON, x, y, 0, 0, kind, 1).s(title).s(caption);
    }

    static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | b[at + 3] & 0xFF;
    }

    // ---- Fonts ----

    static final BufferedImage SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    static Font font(int size) {
        return new Font(Font.SANS_SERIF, Font.PLAIN, size);
    }

    static FontMetrics metrics(int size) {
        Graphics2D g = SCRATCH.createGraphics();
        FontMetrics m = g.getFontMetrics(font(size));
        g.dispose();
        return m;
    }

    /** The client's font height for this size (ascent - descent of the font data sent). */
    static int lineHeight(int size) {
        FontMetrics m = metrics(size);
        return m.getAscent() + m.getDescent();
    }

    /** Greedy word wrap, measured with the advances the font data carries. */
    static List<String> wrap(String text, int size, int w) {
        FontMetrics m = metrics(size);
        List<String> out = new ArrayList<>();
        String line = "";
        for (String word : text.split(" ")) {
            String next = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && m.stringWidth(next) > w) {
                out.add(line);
                next = word;
            }
            line = next;
        }
        out.add(line);
        return out;
    }

    /**
     * One font chunk as BitmapFont reads it. Pack 0: codes 0..255 in a direct table of 256 entries;
     * pack 1: the range 0x400..0x45F (Cyrillic), table entry 0 = fallback, entry k = code start+k-1.
     * Glyphs that would push the chunk past 32767 bytes (offsets are signed shorts) use the fallback.
     */
    static byte[] fontChunk(int pack, int size, int type) {
        int start, end, entries;
        if (pack == 0) {
            start = 0;
            end = 255;
            entries = 256;
        } else if (pack == 1) {
            start = 0x400;
            end = 0x45F;
            entries = end - start + 2;
        } else {
            return null;
        }
        Font f = font(size);
        FontMetrics m = metrics(size);
        int ascent = m.getAscent(), base = 14 + 2 * entries;
        Out glyphs = new Out();
        // The fallback glyph: an outlined box.
        int bw = Math.max(3, size / 2), bh = Math.max(4, ascent * 2 / 3);
        int[] alpha = new int[bw * bh];
        for (int i = 0; i < alpha.length; i++) {
            int x = i % bw, y = i / bw;
            alpha[i] = x == 0 || y == 0 || x == bw - 1 || y == bh - 1 ? 255 : 0;
        }
        encode(glyphs, bh, 1, bw + 2, bw, bh, alpha, type);
        int[] table = new int[entries];
        Arrays.fill(table, base);
        // Printable ASCII first, so that it is kept when the chunk runs full.
        List<Integer> codes = new ArrayList<>();
        for (int c = start; c <= end; c++) if (c >= 0x20 && c < 0x7F) codes.add(c);
        for (int c = start; c <= end; c++) if (c >= 0xA0) codes.add(c);
        for (int c : codes) {
            if (!f.canDisplay(c) || Character.isISOControl(c)) continue;
            Out g = new Out();
            glyph(g, f, m, (char) c, type);
            if (base + glyphs.size() + g.size() > 32767) continue;
            table[pack == 0 ? c : c - start + 1] = base + glyphs.size();
            g.writeTo(glyphs);
        }
        Out out = new Out();
        out.write(new byte[] {(byte) type, 0, (byte) (start >> 8), (byte) start, (byte) (end >> 8), (byte) end, 0, 0,
                (byte) ascent, (byte) -m.getDescent(), (byte) m.getLeading(), (byte) m.charWidth(' '), 0, 0});
        for (int e : table) out.write(new byte[] {(byte) (e >> 8), (byte) e});
        glyphs.writeTo(out);
        return out.toByteArray();
    }

    /** Draws one character and writes it as a glyph cut to its inked pixels. */
    static void glyph(Out o, Font f, FontMetrics m, char c, int type) {
        int adv = m.charWidth(c), s = f.getSize(), penX = s + 2, baseY = 2 * s + 2;
        int iw = adv + 2 * s + 4, ih = 3 * s + 4;
        BufferedImage img = new BufferedImage(iw, ih, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, type == 1
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        g.drawString(String.valueOf(c), penX, baseY);
        g.dispose();
        int x0 = iw, y0 = ih, x1 = -1, y1 = -1;
        for (int y = 0; y < ih; y++)
            for (int x = 0; x < iw; x++)
                if (inked(img.getRGB(x, y) >>> 24, type)) {
                    x0 = Math.min(x0, x);
                    x1 = Math.max(x1, x);
                    y0 = Math.min(y0, y);
                    y1 = Math.max(y1, y);
                }
        if (x1 < 0) { // nothing drawn, e.g. a space
            encode(o, 0, 0, adv, 0, 0, new int[0], type);
            return;
        }
        int w = x1 - x0 + 1, h = y1 - y0 + 1;
        int[] alpha = new int[w * h];
        for (int i = 0; i < alpha.length; i++) alpha[i] = img.getRGB(x0 + i % w, y0 + i / w) >>> 24;
        encode(o, baseY - y0, x0 - penX, adv, w, h, alpha, type);
    }

    static boolean inked(int alpha, int type) {
        return type == 1 ? alpha >> 4 > 0 : alpha >= 128;
    }

    /** Full glyph header (top, left, advance, width, height), then 1 bpp rows or 4 bpp nibbles. */
    static void encode(Out o, int top, int left, int adv, int w, int h, int[] alpha, int type) {
        o.write(new byte[] {(byte) top, (byte) left, (byte) adv, (byte) w, (byte) h});
        if (type == 1) {
            for (int i = 0; i < alpha.length; i += 2)
                o.write((alpha[i] >> 4) << 4 | (i + 1 < alpha.length ? alpha[i + 1] >> 4 : 0));
        } else {
            for (int y = 0; y < h; y++) {
                byte[] row = new byte[(w + 7) >> 3];
                for (int x = 0; x < w; x++)
                    if (inked(alpha[y * w + x], 0)) row[x >> 3] |= (byte) (128 >> (x & 7));
                o.write(row);
            }
        }
    }

    /** Record writer: varints (unsigned LEB128 of the 32 bits), byte fields, UTF-8 strings. */
    static class Out extends ByteArrayOutputStream {
        Out v(int... ns) {
            for (int n : ns) {
                while ((n & ~0x7F) != 0) {
                    write((n & 0x7F) | 0x80);
                    n >>>= 7;
                }
                write(n);
            }
            return this;
        }

        Out b(byte[] d) {
            v(d.length);
            write(d, 0, d.length);
            return this;
        }

        Out s(String t) {
            return b(t.getBytes(UTF_8));
        }

        @Override
        public void write(byte[] d) {
            write(d, 0, d.length);
        }

        @Override
        public void writeTo(OutputStream os) {
            try {
                super.writeTo(os);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
