package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import calrarel.CalraRel;
import calrarel.FakeMIDlet;

/**
 * The MIDlet. It sets up the view, asks the server for the start page, and sends each action of
 * the user to the server as tag lines, whose reply is read as records.
 */
public final class THJava extends FakeMIDlet implements ClickListener, CommandListener {
    static THJava display;
    static int currentForm;
    static int sessionId;
    static String pendingData;
    static Command cancelCommand;
    static Command clearCommand;
    static boolean dialEnabled;
    static boolean clipImages;
    static boolean commandBarVisible;
    static boolean touchScreen;
    static boolean toggled;
    static Panel focusedPanel;
    /** What reportError is told: memory ran out. */
    static int lowMemory;
    private Canvas canvas;
    /** The server's address: the app property or system property Server-URL, else this machine. */
    private String serverUrl;

    static {
        CalraRel.classLoaded("THJava");
        init();
    }

    private static void init() {
        pendingData = "";
        cancelCommand = new Command(Strings.get(20), Command.CANCEL, 2);
        clearCommand = new Command(Strings.get(250), Command.ITEM, 1);
        lowMemory = 1;
        sessionId = (int) (System.currentTimeMillis() & 0x7fff);
    }

    public THJava() {
        display = this;
    }

    final Canvas getCanvas() {
        return canvas;
    }

    protected void startApp() {
        Canvas.stateFlags &= ~2;
        synchronized (Canvas.pauseLock) {
            Canvas.pauseLock.notifyAll();
        }
        if (canvas != null) {
            return;
        }
        serverUrl = setting("Server-URL", "http://localhost:8080/");
        dialEnabled = !"false".equals(setting("SMS-Enabled", "true"));
        touchScreen = commandBarVisible = false;
        canvas = new Canvas();
        Preferences.softKeys = canvas;
        canvas.setCommand(Strings.get(1), 1, 0);
        canvas.setCommand(Strings.get(2), 2, 1);
        commitCommands();
        Canvas.setCurrent(canvas);
        Screen.fontType = BitmapFont.supportsAlphaBlend(this) ? 1 : 0;
        MenuStore.persistMenus(null, true);
        new Thread() {
            public void run() {
                Screen.refresh();
                open("start", 0);
            }
        }.start();
    }

    private String setting(String name, String fallback) {
        String value = getAppProperty(name);
        if (value == null) {
            value = System.getProperty(name);
        }
        return value != null ? value : fallback;
    }

    protected void pauseApp() {
        Canvas.stateFlags |= 2;
    }

    protected void destroyApp(boolean unconditional) {
        super.destroyApp(unconditional);
    }

    /** Asks for a page: the request line and the encoded url. */
    static void open(String url, int index) {
        request(Screen.prefix() + "<SID 1 " + index + ">\r\n" + State.encode(url));
    }

    static void send(int window, final String text) {
        new Thread() {
            public void run() {
                request(text);
            }
        }.start();
    }

    /** The secure path: what earlier fields left in pendingData goes first. */
    static void submit(int window, String text) {
        String data = pendingData;
        pendingData = "";
        send(window, data + text);
    }

    /**
     * Posts the lines and reads the reply's records; a page asked for by url gets that url as its
     * address. Without a server the user is told so.
     */
    static void request(String text) {
        State.busy = true;
        try {
            int u = text.indexOf("<u,");
            String url = u < 0 ? null : text.substring(text.indexOf(',', u + 3) + 1, text.indexOf(">\r\n", u));
            Screen.read(post(text), url);
        } catch (IOException e) {
            TextPopup.create(Strings.get(7), Strings.get(8), 1, 0, 0, currentForm);
        } catch (Exception e) {
            // a reply that could not be read leaves the page as it was
        } finally {
            State.busy = false;
        }
    }

    /** One POST: the body is the prefix line and the text; the reply body is returned. */
    static byte[] post(String text) throws Exception {
        HttpConnection c = (HttpConnection) Connector.open(display.serverUrl);
        try {
            byte[] body = BitmapFont.toUtf8(text.startsWith(Screen.prefix()) ? text : Screen.prefix() + text);
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Length", "" + body.length);
            OutputStream out = c.openOutputStream();
            out.write(body);
            out.close();
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toByteArray();
        } finally {
            c.close();
        }
    }

    /**
     * A button sends its tag and its form's values, and a link button (one with a title) also the
     * address it opens, which the reply page then has; other elements send their tag.
     */
    public final void onClick(Component c, int arg) {
        String values = c instanceof Button && c.parent != null ? c.parent.getText() : "";
        String title = c instanceof Button ? ((Button) c).title : "";
        send(currentForm, c.describe() + values + (title.length() > 0 ? State.encode(title) : ""));
    }

    static void commitCommands() {
        display.canvas.commitCommands();
    }

    static void updateScreen() {
        display.canvas.repaint();
    }

    static void openEditor(int fieldType) {
        TextBoxHandler.open(fieldType);
    }

    /** Out of memory: the fonts and images are let go and the user is told. */
    static void reportError(int what, Panel panel) {
        BitmapFont.releaseFontStore();
        Screen.imageCache = new java.util.Hashtable();
        TextPopup.create(Strings.get(9), Strings.get(10), 1, 0, 0, currentForm);
    }

    static Image cropImage(Image image, int x, int y, int w, int h) {
        return Image.createImage(image, x, y, Math.min(w, image.getWidth() - x), Math.min(h, image.getHeight() - y), Sprite.TRANS_NONE);
    }

    /** A server popup's key sends its action. */
    final void handleAction(int contextId, int action) {
        send(contextId, "<act," + contextId + "," + action + ">\r\n");
    }

    /** The pages seen, as a menu; picking one opens it again. */
    final void openHistory(Button button) {
        MenuTree tree = new MenuTree(HistoryList.entries.size(), 0, 0, false);
        for (int i = 0; i < HistoryList.entries.size(); i++) {
            tree.add(0, ((HistoryEntry) HistoryList.entries.elementAt(i)).label, 100 + i, null);
        }
        tree.show(Strings.get(3));
    }

    /**
     * The soft keys and the options menu: 1 options, 2 back, 3 history, 4 select text, 5 font
     * size, 6 exit, 10 to 14 a font size level, 20 on removing a language pack, 100 on a history
     * entry.
     */
    final void menuAction(int id) {
        if (id == 1) {
            MenuTree tree = new MenuTree(8, 0, 0, false);
            tree.add(0, Strings.get(3), 3, null);
            tree.add(0, Strings.get(4), 4, null);
            tree.add(0, Strings.get(5), 5, null);
            MenuStore.attachMenus(tree, 200);
            tree.add(0, Strings.get(6), 6, null);
            tree.show(Strings.get(1));
        } else if (id == 2) {
            if (HistoryList.selectedIndex > 0) {
                menuAction(99 + HistoryList.selectedIndex);
            }
        } else if (id == 3) {
            openHistory(null);
        } else if (id == 4) {
            canvas.startSelect();
        } else if (id == 5) {
            MenuTree tree = new MenuTree(5, 0, 0, false);
            for (int level = 0; level < 5; level++) {
                tree.add(0, FontStore.slot(level, 0) + "/" + FontStore.slot(level, 1) + "/" + FontStore.slot(level, 2), 10 + level, null);
            }
            for (int k = 0; k < HistoryList.fontRecords.size(); k++) {
                tree.add(0, Strings.get(12) + " " + ((FontRecord) HistoryList.fontRecords.elementAt(k)).rsId, 20 + k, null);
            }
            tree.show(Strings.get(5));
        } else if (id >= 10 && id < 15) {
            Preferences.fontLevel = id - 10;
            new Thread() {
                public void run() {
                    Screen.ensureReady();
                    Screen.refresh();
                    BitmapFont.deleteUnusedFonts(Preferences.fontLevel);
                    open(Screen.current != null ? Screen.current.address : "start", 0);
                }
            }.start();
        } else if (id >= 20 && id - 20 < HistoryList.fontRecords.size()) {
            FontRecord record = (FontRecord) HistoryList.fontRecords.elementAt(id - 20);
            BitmapFont.deleteFontRecords(record.rsId);
            HistoryList.fontRecords.removeElement(record);
            updateScreen();
        } else if (id == 6) {
            destroyApp(true);
            notifyDestroyed();
        } else if (id >= 100 && id - 100 < HistoryList.entries.size()) {
            HistoryList.selectedIndex = id - 100;
            HistoryEntry entry = (HistoryEntry) HistoryList.entries.elementAt(id - 100);
            send(currentForm, Screen.prefix() + "<SID 1 " + entry.index + ">\r\n" + State.encode(entry.url));
        }
    }

    /** The selected-text box's Back returns to the page. */
    public final void commandAction(Command c, Displayable d) {
        if (!CalraRel.previewCommandAction(this, c, d)) {
            Canvas.setCurrent(canvas);
        }
    }

    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("THJava");
        init();
    }

    public static void staticSuperCleaningRoutine() {
        display = null;
        pendingData = null;
        cancelCommand = clearCommand = null;
        focusedPanel = null;
        toggled = false;
        currentForm = 0;
    }
}
