/*
 * Keeps a set of menus decoded from a byte record that is read from or written to a record store.
 * Each menu holds a top entry, plus child entries when its type is not 1. attachMenus adds one
 * item per menu to a MenuTree, with a submenu for type 2. openItem resolves an entry from a
 * selected index and sends its index and encoded URL to the current form. persistMenus must run
 * first; until it succeeds, menus stays null and attachMenus adds nothing.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import calrarel.CalraRel;

public final class MenuStore {
  private static MenuStore[] menus;
  private static byte menuCount;
  static int version;
  private int type;
  private int childCount;
  /**
   * Slot 0 holds the menu's own entry, and slots 1 to childCount hold its children.
   */
  private HistoryEntry[] items;
  
  private MenuStore() {
    this.type = 0;
    this.childCount = 0;
  }
  
  /**
   * Item ids run from baseId to baseId + menuCount - 1. The count is returned so the caller can
   * continue numbering after them. Submenu items are numbered from 0, by child position.
   */
  static int attachMenus(MenuTree tree, int baseId) {
    if (menus != null) {
      for(int i = 0; i < menuCount; ++i) {
        String label = menus[i].items[0].label;
        int id = baseId + i;
        MenuStore menu = menus[i];
        MenuTree subTree = null;
        // Only type 2 gets a submenu. Other types that are not 1 still have children stored, but
        // get no subtree here.
        if (menu.type == 2) {
          subTree = new MenuTree(menu.childCount, 0, 0, true);
          
          for(int j = 1; j <= menu.childCount; ++j) {
            MenuItem item;
            (item = subTree.add(148, menu.items[j].label, j - 1, null)).entry = menu.items[j];
            item.menu = menu;
          }
        }
        
        (tree.add(148, label, id, subTree)).menu = menus[i];
      }
      
      return menuCount;
    } else {
      return 0;
    }
  }
  
  // Loads the record from storage when load is set, otherwise stores data; then parses it.
  static void persistMenus(byte[] data, boolean load) {
    // Any storage failure is swallowed. On load, data then keeps the value passed in, so a missing
    // store with a null argument just returns.
    try {
      RecordStore store;
      if (load) {
        store = CalraRel.openRecordStore("menuadv", false, "r");
        try {
          data = store.getRecord(1);
        } finally {
          store.closeRecordStore();
        }
      } else {
        try {
          // The old store is removed so the new data ends up as the only record. A failure here,
          // such as no existing store, is ignored.
          CalraRel.deleteRecordStore("menuadv", "r");
        } catch (Exception e) {
          ;
        }
        
        store = CalraRel.openRecordStore("menuadv", true, "r");
        try {
          store.addRecord(data, 0, data.length);
        } finally {
          store.closeRecordStore();
        }
      }
    } catch (Exception e) {
      ;
    }
    
    if (data == null) {
      return;
    }
    
    try {
      // The first four bytes form a big-endian version number. Parsing continues from offset 4.
      version = data[0] << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | data[3] & 0xFF;
      ByteArrayInputStream stream;
      // The count is narrowed to a byte. A value above 127 wraps negative, the array allocation
      // throws, and the catch sets menus to null.
      menus = new MenuStore[(menuCount = (byte)Screen.readVarInt(stream = new ByteArrayInputStream(data, 4, data.length - 4)))];
      
      for(int i = 0; i < menuCount; ++i) {
        HistoryEntry entry = new HistoryEntry();
        MenuStore menu = new MenuStore();
        menus[i] = menu;
        menu.type = Screen.readVarInt(stream);
        byte[] labelBytes = new byte[Screen.readVarInt(stream)];
        stream.read(labelBytes);
        entry.label = BitmapFont.fromUtf8(labelBytes);
        byte[] urlBytes = new byte[Screen.readVarInt(stream)];
        stream.read(urlBytes);
        entry.url = BitmapFont.fromUtf8(urlBytes);
        entry.index = Screen.readVarInt(stream);
        // Type 1 menus stop after their own entry. Every other type reads a child count followed
        // by that many label, URL and index triples.
        if (menu.type != 1) {
          menu.childCount = Screen.readVarInt(stream);
          menu.items = new HistoryEntry[menu.childCount + 1];
          menu.items[0] = entry;
          
          for(int j = 1; j <= menu.childCount; ++j) {
            HistoryEntry child;
            (child = new HistoryEntry()).flagsByte = 3;
            byte[] childLabel = new byte[Screen.readVarInt(stream)];
            stream.read(childLabel);
            child.label = BitmapFont.fromUtf8(childLabel);
            byte[] childUrl = new byte[Screen.readVarInt(stream)];
            stream.read(childUrl);
            child.url = BitmapFont.fromUtf8(childUrl);
            child.index = Screen.readVarInt(stream);
            menu.items[j] = child;
          }
        } else {
          menu.items = new HistoryEntry[1];
          menu.items[0] = entry;
        }
      }
    } catch (Exception e) {
      // Malformed data leaves no menus rather than some with missing entries.
      menus = null;
    }
  }
  
  /**
   * A non-null entry is sent as is. Otherwise type 1 sends its own entry, a negative index shows a
   * chooser of child labels, and an index of 0 or more picks child index + 1, skipping the menu's
   * own slot 0.
   */
  final void openItem(int index, HistoryEntry entry) {
    if (entry == null) {
      if (this.type == 1) {
        entry = this.items[0];
      } else {
        if (index < 0) {
          String[] labels = new String[this.childCount];
          
          for(int i = 0; i < this.childCount; ++i) {
            labels[i] = this.items[i + 1].label;
          }
          
          Menu menu;
          (menu = new Menu(labels, Strings.get(45), 0, 148, THJava.currentForm)).owner = this;
          menu.show();
          return;
        }
        
        entry = this.items[index + 1];
      }
    }
    
    if (entry != null) {
      // The request names the entry's index in an SID header and appends the URL encoded by
      // State.encode.
      THJava.send(THJava.currentForm, Screen.prefix() + "<SID 1 " + entry.index + ">\r\n" + State.encode(entry.url));
    }
  }
  
  static {
    CalraRel.classLoaded("r");
    menus = null;
    menuCount = 0;
    version = 0;
  }

  /**
   * Resets the static fields just as the static initializer does.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("r");
    menus = null;
    menuCount = 0;
    version = 0;
  }

  /**
   * Clears the parsed menus and the version, so attachMenus adds nothing until the next
   * persistMenus.
   */
  public static void staticSuperCleaningRoutine() {
    menus = null;
    menuCount = 0;
    version = 0;
  }
}
