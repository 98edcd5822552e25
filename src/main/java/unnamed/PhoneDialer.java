/*
 * Starts phone calls and text messages. For an SMS request with dialing enabled it shows a form
 * with a number field and a message field. On OK, a DialTask thread gets both strings and the
 * canvas returns. Any other request goes to the platform as a tel: or sms: URI, and a short
 * background run then clears the current display so the phone's own screen stays in front. A
 * single shared instance serves as the command listener for the form, its fields and that thread.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import calrarel.CalraRel;

public final class PhoneDialer implements Runnable, CommandListener, ItemCommandListener  {
  private static boolean isNokia;
  /**
   * 1 means ready. dial() raises it only while a platform request is under way, and resets it to 1
   * afterwards or on failure.
   */
  private static int dialState;
  private static PhoneDialer instance;
  
  public final void commandAction(Command c, Displayable d) {
     if (!CalraRel.previewCommandAction(this, c, d)) {
        // The form is recognised by its title. Any command, including cancel, falls through to
        // restoring the canvas below.
        if (d instanceof Form && c.getCommandType() == Command.OK && d.getTitle().equals(Strings.get(117))) {
           Canvas.setCurrent(THJava.display.getCanvas());
           Canvas.busy = false;

           try {
              (new Thread(new DialTask(((TextField)((Form)d).get(0)).getString(), ((TextField)((Form)d).get(1)).getString()))).start();
           } catch (Error ee) {
              TextPopup.create(Strings.get(217), ee.toString(), 1, 0, 0, THJava.currentForm);
           }
        }

        Canvas.setCurrent(THJava.display.getCanvas());
        Canvas.busy = false;
     }
  }
  
  /**
   * The form path is used only when isSms and THJava.dialEnabled are both true. A plain call with
   * dialState other than 1 does nothing.
   */
  public static void dial(String s, boolean isSms) {
     try {
        if (isSms && THJava.dialEnabled) {
           Form form = new Form(Strings.get(117));
           // The platforms matched by isNokia get DECIMAL.
           form.append(new TextField(Strings.get(184), s, 64, isNokia ? TextField.DECIMAL : TextField.PHONENUMBER));
           // The message field accepts any text, up to 512 characters.
           form.append(new TextField(Strings.get(251) + ":", "", 512, TextField.ANY));
           form.addCommand(new Command(Strings.get(128), Command.OK, 1));
           form.addCommand(THJava.cancelCommand);
           for (int i = 0; i < 2; i++) {
              // each field's Clear empties it: commandAction(Command, Item)
              form.get(i).addCommand(THJava.clearCommand);
              form.get(i).setItemCommandListener(instance);
           }
           form.setCommandListener(instance);
           Canvas.setCurrent(form);
           Canvas.busy = false;
        } else if (dialState == 1) {
           // Guards against issuing a second platform request while one is in progress.
           dialState++;
           String uri = (isSms ? "sms:" : "tel:") + s;
           THJava.display.platformRequest(uri);
           // the phone's own screen takes over: run() hides the browser
           new Thread(instance).start();
           // Reset as soon as the request returns, so a later dial can go ahead. An exception
           // reaches the same state through the catch.
           dialState = 1;
        }
     } catch (Exception e) {
        dialState = 1;
     }
  }
  
  /**
   * Waits 500 ms before clearing the current displayable, so it runs after the platform request
   * has begun.
   */
  public final void run() {
     Draw.sleep(500);
     Canvas.setCurrent(null);
  }
  
  public final void commandAction(Command c, Item item) {
     if (c == THJava.clearCommand) {
        ((TextField)item).setString("");
     }

  }
  
  static {
     CalraRel.classLoaded("p");
     // isNokia is set when Draw.platformName contains any one of three model strings. A null name
     // gives false.
     isNokia = Draw.platformName != null && (Draw.platformName.indexOf("Nokia6600") >= 0 | Draw.platformName.indexOf("Nokia6630") >= 0 | Draw.platformName.indexOf("Nokia6260") >= 0);
     dialState = 1;
     instance = new PhoneDialer();
  }

  /**
   * Repeats the static initializer, recomputing isNokia and recreating the shared instance.
   */
  public static void staticClinitSuperClone() {
     CalraRel.classLoaded("p");
     isNokia = Draw.platformName != null && (Draw.platformName.indexOf("Nokia6600") >= 0 | Draw.platformName.indexOf("Nokia6630") >= 0 | Draw.platformName.indexOf("Nokia6260") >= 0);
     dialState = 1;
     instance = new PhoneDialer();
  }

  /**
   * Leaves dialState at 0, so the tel: path does nothing until the fields are set again.
   */
  public static void staticSuperCleaningRoutine() {
     isNokia = false;
     dialState = 0;
     instance = null;
  }
}
