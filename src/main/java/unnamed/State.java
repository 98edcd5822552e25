package unnamed;

import calrarel.CalraRel;

/** A request queued for the UI thread (Display.callSerially); run() sends it once. */
public final class State implements Runnable {
  /** The queued request of each window, by window id. */
  static State[] active;
  /** A request is under way (set and cleared by THJava.send). */
  static boolean busy;
  private final String cmd;
  boolean queued;
  /** Sent through the secure path (THJava.submit). */
  boolean secure;
  /** Session id in the high 16 bits, window id in the low 16. */
  int requestKey;

  State(String cmd) {
    this.cmd = cmd;
  }

  /** A URL line: "<u," + hex length + "," + url + ">" CRLF. */
  static String encode(String url) {
    return "<u," + Integer.toHexString(url.length()) + "," + url + ">\r\n";
  }

  public final void run() {
    if (!queued) {
      return;
    }
    queued = false;
    int window = requestKey & 0xffff;
    if (active != null && window < active.length && active[window] == this) {
      active[window] = null;
    }
    if (secure) {
      THJava.submit(window, cmd);
    } else {
      THJava.send(window, cmd);
    }
  }

  static {
    CalraRel.classLoaded("b");
    active = new State[16];
    busy = false;
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("b");
    active = new State[16];
    busy = false;
  }

  public static void staticSuperCleaningRoutine() {
    active = null;
    busy = false;
  }
}
