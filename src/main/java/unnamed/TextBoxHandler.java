package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

/**
 * The text editor: a MIDP TextBox holding Clipboard.text; OK writes the text into
 * FormField.activeField and commits it, Cancel leaves the field as it was.
 */
public final class TextBoxHandler implements CommandListener {
  /** The open editor, or null. */
  private static TextBox box;

  /** Opens the editor for FormField.activeField; fieldType picks the input constraints. */
  static void open(int fieldType) {
    FormField field = FormField.activeField;
    String text = Clipboard.text == null ? "" : Clipboard.text;
    int max = field != null && field.maxLength > 0 ? field.maxLength : 256;
    if (text.length() > max) {
      text = text.substring(0, max);
    }
    // 5 is a password, 0 an address; the other types take any text.
    int constraints = fieldType == 5 ? TextField.PASSWORD : fieldType == 0 ? TextField.URL : TextField.ANY;
    box = new TextBox(Strings.get(252), text, max, constraints);
    box.addCommand(new Command(Strings.get(48), Command.OK, 1));
    box.addCommand(new Command(Strings.get(20), Command.CANCEL, 2));
    box.setCommandListener(new TextBoxHandler());
    Canvas.setCurrent(box);
  }

  public final void commandAction(Command c, Displayable d) {
    FormField field = FormField.activeField;
    String text = ((TextBox) d).getString();
    box = null;
    if (c.getCommandType() == Command.OK && field != null) {
      field.content = BitmapFont.toUtf8(text);
      Screen page = Screen.current;
      boolean secure = page != null && page.address != null && page.address.startsWith("https");
      field.commit(text, secure);
      // after a secure login the device has the pair's field: non-secure pages do not get it again
      if (secure && field.pairNumber != 0) {
        Preferences.sentFields.put("" + field.pairNumber, text);
      }
    }
    Canvas.setCurrent(THJava.display.getCanvas());
    THJava.updateScreen();
  }

  static {
    CalraRel.classLoaded("TextBoxHandler");
  }

  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("TextBoxHandler");
  }

  public static void staticSuperCleaningRoutine() {
    box = null;
  }
}
