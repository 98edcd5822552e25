package unnamed;

import java.io.File;
import java.net.Socket;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the stand-in server and the MIDlet as MicroEmulator does without a window.
 */
final class Host {
    static Process server;

    /** The stand-in on a loopback port, until the test JVM ends. */
    static int startServer() throws Exception {
        int port = 20000 + (int) (System.nanoTime() % 20000);
        server = new ProcessBuilder("java", "stubs/ProxyServer.java", "" + port).directory(new File("."))
                .redirectErrorStream(true).redirectOutput(new File("target/server-" + port + ".log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                new Socket("localhost", port).close();
                return port;
            } catch (Exception e) {
                // not listening yet
            }
        }
        throw new IllegalStateException("no stand-in server");
    }

    /** The server's log: what it was sent. */
    static String serverLog(int port) throws Exception {
        return new String(java.nio.file.Files.readAllBytes(new File("target/server-" + port + ".log").toPath()), "UTF-8");
    }

    /** Waits until the stand-in printed the text and its reply is read; the stand-in's log. */
    static String sent(final int port, final String text) throws Exception {
        waitFor(new Condition() {
            boolean holds() {
                try {
                    return serverLog(port).indexOf(text) >= 0 && !State.busy;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        return serverLog(port);
    }

    /** Starts THJava against the port and waits for the condition's first truth. */
    static void startBrowser(int port) throws Exception {
        System.setProperty("Server-URL", "http://localhost:" + port + "/");
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--device",
                "org/microemu/device/default/j2me.xml", "unnamed.THJava" });
        waitFor(new Condition() {
            boolean holds() {
                return THJava.display != null && THJava.display.getCanvas() != null;
            }
        });
    }

    abstract static class Condition {
        abstract boolean holds();
    }

    static void waitFor(Condition c) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !c.holds(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** Waits for a page other than the one shown now. */
    static Screen nextPage(final Screen old) throws Exception {
        waitFor(new Condition() {
            boolean holds() {
                return Screen.current != old && Screen.current != null && Screen.current.root != null && !State.busy;
            }
        });
        return Screen.current;
    }

    /**
     * Runs the call on MicroEmulator's event thread, where the phone delivers keys, taps and
     * commands and paints, and waits for its result.
     */
    static <T> T get(final java.util.concurrent.Callable<T> call) throws Exception {
        final Object[] result = new Object[2];
        Display.getDisplay(THJava.display).callSerially(new Runnable() {
            public void run() {
                try {
                    result[0] = call.call();
                } catch (Throwable t) {
                    result[1] = t;
                }
                result[1] = result[1] == null ? Boolean.TRUE : result[1];
            }
        });
        waitFor(new Condition() {
            boolean holds() {
                return result[1] != null;
            }
        });
        if (result[1] instanceof Throwable) {
            throw new RuntimeException((Throwable) result[1]);
        }
        return (T) result[0];
    }

    static void ui(final Runnable r) throws Exception {
        get(() -> {
            r.run();
            return null;
        });
    }

    /** The canvas painted into an image of its size. */
    static Image paint() throws Exception {
        return get(() -> {
            Canvas canvas = THJava.display.getCanvas();
            Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
            canvas.paint(image.getGraphics());
            return image;
        });
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static boolean isCurrent(Object displayable) {
        return Display.getDisplay(THJava.display).getCurrent() == displayable;
    }
}
