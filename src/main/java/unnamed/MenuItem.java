package unnamed;

/** One options-menu entry; set by MenuTree.add and MenuStore.attachMenus. */
final class MenuItem {
  String label;
  int id;
  /** Submenu shown when picked, or null. */
  MenuTree sub;
  /** Server menu that opens the entry (MenuStore.openItem), or null for a program entry. */
  MenuStore menu;
  /** A server menu's child entry, or null for a menu's own entry. */
  HistoryEntry entry;
}
