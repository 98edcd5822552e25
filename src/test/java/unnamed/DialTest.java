/*
 * Tests drive the running browser and check what it asks the phone to do. A microemu Message
 * listener records each shown message's text after its first colon, and waitAsked blocks until an
 * expected tel: or sms: address has been recorded. The first test follows the call and SMS links
 * and fills the SMS form. The second calls PhoneDialer directly, with dialEnabled off, and while
 * its static state is cleared.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class DialTest {
    static final Vector asked = new Vector();

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Drops everything up to the first colon and the character after it, so "x: tel:3"
                // is recorded as "tel:3"; a text with no colon loses only its first character.
                asked.addElement(text.substring(text.indexOf(':') + 2));
            }
        });
        Host.startBrowser(Host.startServer());
        Host.nextPage(null);
    }

    static void waitAsked(final String uri) throws Exception {
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return asked.contains(uri);
            }
        });
    }

    /** The call link asks the phone for tel:; the SMS link opens the form, whose Send hands both on. */
    @Test
    public void callsAndSendsAnSms() throws Exception {
        MessageTest.press("Call 555-0100");
        waitAsked("tel:5550100");
        MessageTest.press("SMS to 555-0100");
        final Display d = Display.getDisplay(THJava.display);
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return d.getCurrent() instanceof Form;
            }
        });
        Form f = (Form) d.getCurrent();
        assertEquals("5550100", ((TextField) f.get(0)).getString());
        TextField text = (TextField) f.get(1);
        text.setString("junk");
        ((ItemCommandListener) MessageTest.call(text, Item.class, "getItemCommandListener")).commandAction(THJava.clearCommand, text);
        assertEquals("", text.getString());
        text.setString("hi");
        MessageTest.softKey(f, "Send");
        waitAsked("sms:5550100?body=hi");
        // After Send, the page's canvas must be shown again.
        assertTrue(Host.isCurrent(THJava.display.getCanvas()));
    }

    /** Without SMS the request goes straight to the phone; while a request is barred none goes out. */
    @Test
    public void smsWithoutFormAndGuard() throws Exception {
        // With dialEnabled off, dial hands the sms: address on at once instead of opening the
        // form.
        THJava.dialEnabled = false;
        PhoneDialer.dial("1", true);
        waitAsked("sms:1");
        // Between the cleaning routine and the clinit call, dial("2") must ask nothing, while
        // dial("3") afterwards does.
        PhoneDialer.staticSuperCleaningRoutine();
        PhoneDialer.dial("2", false);
        PhoneDialer.staticClinitSuperClone();
        PhoneDialer.dial("3", false);
        waitAsked("tel:3");
        assertFalse(asked.contains("tel:2"));
        // The flag is static and shared with later tests, so it is set back.
        THJava.dialEnabled = true;
    }
}
