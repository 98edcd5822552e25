package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * A choice list shown as a MIDP List for a list box, an image's context menu or a server menu's
 * children. A choice goes back to the canvas and is handed to whoever asked; Back changes nothing.
 */
final class Menu implements CommandListener {
  /** Who gets the choice when no list box does: an ImageSprite or a MenuStore. */
  Object owner;
  private final ListBox box;
  private final int window;
  private final List list;
  private final Command back;

  /** The list box's entries, its selected entry preselected. */
  Menu(ListBox box, int window) {
    String[] labels = new String[box.items.size()];
    box.items.copyInto(labels);
    this.box = box;
    this.window = window;
    this.list = new List(null, List.IMPLICIT, labels, null);
    this.back = init(box.selectedIndex);
  }

  /** Fixed labels under a title; id (the caller's icon id) is not shown by a MIDP List. */
  Menu(String[] labels, String title, int selected, int id, int window) {
    this.box = null;
    this.window = window;
    this.list = new List(title, List.IMPLICIT, labels, null);
    this.back = init(selected);
  }

  private Command init(int selected) {
    if (selected >= 0 && selected < list.size()) {
      list.setSelectedIndex(selected, true);
    }
    Command c = new Command(Strings.get(2), Command.BACK, 1);
    list.addCommand(c);
    list.setCommandListener(this);
    return c;
  }

  final void show() {
    Canvas.setCurrent(list);
  }

  public final void commandAction(Command c, Displayable d) {
    int choice = list.getSelectedIndex();
    Canvas.setCurrent(THJava.display.getCanvas());
    if (c == back || choice < 0) {
      return;
    }
    if (box != null) {
      box.selectedIndex = (short) choice;
      THJava.updateScreen();
      // A list box with its own listener handles the pick; otherwise its tag line is sent.
      if (box.listener != null) {
        box.listener.onClick(box, choice);
      } else {
        THJava.send(window, box.getText());
      }
    } else if (owner instanceof ImageSprite) {
      THJava.send(window, "<imm," + ((ImageSprite) owner).paramId + "," + choice + ">\r\n");
    } else if (owner instanceof MenuStore) {
      ((MenuStore) owner).openItem(choice, null);
    }
  }
}
