package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static int port;

    @BeforeClass
    public static void start() throws Exception {
        // The assignment runs first, so the server is listening before the browser is pointed at
        // it.
        Host.startBrowser(port = Host.startServer());
        Host.nextPage(null);
    }

    /** Picks entry i of the List shown after old, as its select key does. */
    static List pick(final Displayable old, int i) throws Exception {
        // Waiting for old to disappear ensures the List read below was opened by the previous
        // action.
        Host.waitFor(new Host.Condition() {
            boolean holds() {
                return !Host.isCurrent(old);
            }
        });
        List list = (List) Display.getDisplay(THJava.display).getCurrent();
        list.setSelectedIndex(i, true);
        Method m = Displayable.class.getDeclaredMethod("getCommandListener");
        m.setAccessible(true);
        CommandListener listener = (CommandListener) m.invoke(list);
        // Runs SELECT on the event thread, as the phone's select key would.
        Host.ui(() -> listener.commandAction(List.SELECT_COMMAND, list));
        return list;
    }

    /** Options > Pages > Cyrillic opens that page; the history lists both and reopens one. */
    @Test
    public void a_serverMenuAndHistory() throws Exception {
        Screen start = Screen.current;
        Host.ui(() -> THJava.display.menuAction(1));
        // Opens the options menu, picks entry 4 of the first List and then entry 1 of the List
        // that opens.
        pick(pick(THJava.display.getCanvas(), 4), 1);
        Screen page = Host.nextPage(start);
        // The request must carry the session tag right before the chosen page's address.
        assertTrue(Host.serverLog(port).indexOf("<SID 1 0>\r\n<u,8,cyrillic>") > 0);
        Host.ui(() -> THJava.display.menuAction(3));
        // Two history entries are listed; picking the first reopens start.
        assertEquals(2, pick(THJava.display.getCanvas(), 0).size());
        assertEquals("start", Host.nextPage(page).address);
    }

    /** Menus of types 1 and 2 are read back after a restart, with ids from baseId; history position. */
    @Test
    public void b_rules() throws Exception {
        MenuStore.persistMenus(new byte[] { 0, 0, 0, 1, 2, 1, 1, 'A', 5, 's', 't', 'a', 'r', 't', 5, 2, 0, 0, 0, 1, 0, 1, 'c', 7 }, false);
        // Clears the menus held in memory, so the call with null data has to read them back from
        // storage.
        MenuStore.staticSuperCleaningRoutine();
        MenuStore.persistMenus(null, true);
        MenuTree tree = new MenuTree(2, 0, 0, false);
        // Returns two attached menus; with baseId 200 the second one gets id 201.
        assertEquals(2, MenuStore.attachMenus(tree, 200));
        MenuItem b = (MenuItem) tree.items.elementAt(1);
        HistoryEntry c = ((MenuItem) b.sub.items.elementAt(0)).entry;
        assertEquals("201 c7", b.id + " " + c.url + c.index);
        Screen shown = Screen.current;
        ((MenuItem) tree.items.elementAt(0)).menu.openItem(-1, null);
        Host.nextPage(shown);
        assertTrue(Host.serverLog(port).indexOf("<SID 1 5>\r\n<u,5,start>") > 0);
        HistoryList.visited("x");
        // Visiting the same address twice adds one entry, and the selection lands on index 1.
        HistoryList.visited("x");
        assertEquals(2, HistoryList.entries.size());
        assertEquals(1, HistoryList.selectedIndex);
        // cut off after the first menu's label: no menus, version bytes unsigned
        MenuStore.persistMenus(new byte[] { 0, 0, 1, (byte) 0x80, 2, 1, 1, 'A' }, false);
        assertEquals(0x180, MenuStore.version);
        // Data that stops after the first label yields no menus, even though the version was read.
        assertEquals(0, MenuStore.attachMenus(new MenuTree(2, 0, 0, false), 200));
    }
}
