package unnamed;

/**
 * Edits a multiline field, or a login field (type 4/5) in input mode 0, in its own thread: opens
 * the editor on it, then tells the field's validator.
 */
final class Validation extends Thread {
  private final FormField field;
  private final int window;

  Validation(FormField field, int window) {
    this.field = field;
    this.window = window;
  }

  public final void run() {
    FormField.activeField = field;
    Clipboard.text = BitmapFont.fromUtf8(field.content);
    TextBoxHandler.open(field.fieldType);
    if (field.validator != null) {
      field.validator.onClick(field, window);
    }
  }
}
