package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The options menu (or one of its submenus), shown as a MIDP List of its items' labels. */
final class MenuTree implements CommandListener {
  final Vector items;
  private Command back;

  /** capacity is the expected item count; a, b and submenu are not needed to show a List. */
  MenuTree(int capacity, int a, int b, boolean submenu) {
    items = new Vector(capacity);
  }

  /** Appends an entry; icon is not shown by a MIDP List. */
  final MenuItem add(int icon, String label, int id, MenuTree sub) {
    MenuItem item = new MenuItem();
    item.label = label;
    item.id = id;
    item.sub = sub;
    items.addElement(item);
    return item;
  }

  final void show(String title) {
    List list = new List(title, List.IMPLICIT);
    for (int i = 0; i < items.size(); ++i) {
      list.append(((MenuItem) items.elementAt(i)).label, null);
    }
    list.addCommand(back = new Command(Strings.get(2), Command.BACK, 1));
    list.setCommandListener(this);
    Canvas.setCurrent(list);
  }

  public final void commandAction(Command c, Displayable d) {
    int i = ((List) d).getSelectedIndex();
    if (c == back || i < 0) {
      Canvas.setCurrent(THJava.display.getCanvas());
      return;
    }
    MenuItem item = (MenuItem) items.elementAt(i);
    if (item.sub != null) {
      item.sub.show(item.label);
      return;
    }
    Canvas.setCurrent(THJava.display.getCanvas());
    if (item.menu != null) {
      // A menu's own entry (-1: its type decides), or a child entry given by its id and entry.
      item.menu.openItem(item.entry == null ? -1 : item.id, item.entry);
    } else {
      THJava.display.menuAction(item.id);
    }
  }
}
