package unnamed;

/** Hands an SMS (number and body from the compose form) to the phone, off the UI thread. */
final class DialTask implements Runnable {
  private final String number;
  private final String text;

  DialTask(String number, String text) {
    this.number = number;
    this.text = text;
  }

  public final void run() {
    try {
      THJava.display.platformRequest("sms:" + number + "?body=" + text);
    } catch (Exception e) {
      TextPopup.create(Strings.get(217), e.toString(), 1, 0, 0, THJava.currentForm);
    }
  }
}
