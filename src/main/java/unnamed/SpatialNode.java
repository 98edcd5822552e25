/*
 * A binary tree over a rectangle, used to find components by area. build halves the area at its
 * horizontal midpoint until a node's list is small, narrow or deep enough, then stores the list in
 * a leaf. collect returns the leaves, not the components, whose bounds overlap a query area. Both
 * methods recurse into the left child and loop on the right one.
 */
package unnamed;

import java.util.Vector;

import calrarel.CalraRel;

final class SpatialNode {
  private int depth;
  private boolean leaf;
  /**
   * Set only on leaves. It is the same Vector handed to build, trimmed in place rather than
   * copied.
   */
  Vector items;
  private SpatialNode left;
  private SpatialNode right;
  private Rect bounds;
  
  public SpatialNode(int depth) {
    this.depth = 0;
    this.leaf = false;
    this.depth = depth;
  }
  
  // Splits the area in halves until it holds few components, is narrow or the tree is deep.
  final void build(Rect area, Vector components) {
    SpatialNode node = this;
    
    while(true) {
      node.bounds = area;
      // A node splits only while it has at least 64 components, is at least 64 pixels wide and has
      // depth at most 8. A root of depth 0 can therefore reach depth 9.
      if (components.size() >= 64 && area.width() >= 64 && node.depth <= 8) {
        node.left = new SpatialNode(node.depth + 1);
        node.right = new SpatialNode(node.depth + 1);
        Vector leftItems = new Vector();
        Vector rightItems = new Vector();
        // For example, area left 0 and width 200 give mid 100, so the halves are 0 to 100 and 100
        // to 200.
        int mid = area.left + area.width() / 2;
        Rect leftArea = new Rect(area);
        Rect rightArea = new Rect(area);
        leftArea.right = (short) mid;
        rightArea.left = (short) mid;
        
        for(int i = 0; i < components.size(); ++i) {
          Component component;
          // The tests are not exclusive. A component spanning the midpoint, such as left 90 and
          // right 110 with mid 100, goes into both halves, and one touching mid lands in both too.
          if ((component = (Component)components.elementAt(i)).left <= mid) {
            leftItems.addElement(component);
          }
          
          if (component.right >= mid) {
            rightItems.addElement(component);
          }
        }
        
        node.left.build(leftArea, leftItems);
        // The right half is handled by the next pass of the loop rather than by a recursive call.
        node = node.right;
        components = rightItems;
        area = rightArea;
      } else {
        node.leaf = true;
        node.items = components;
        node.items.trimToSize();
        return;
      }
    }
  }
  
  final void collect(Rect area, Vector result) {
    SpatialNode node = this;
    
    while(true) {
      // A node is entered only when area.overlap returns non-zero for its bounds. Leaves are added
      // as nodes, and a component in several leaves is reached through each of them.
      if (area.overlap(node.bounds) != 0) {
        if (node.leaf) {
          result.addElement(node);
          return;
        }
        
        if (node.left != null) {
          node.left.collect(area, result);
        }
        
        if (node.right != null) {
          node = node.right;
          continue;
        }

        return;
      }

      return;
    }
  }
  
  static {
    CalraRel.classLoaded("s");
  }

  /**
   * Repeats the static initializer's call.
   */
  public static void staticClinitSuperClone() {
    CalraRel.classLoaded("s");
  }

  public static void staticSuperCleaningRoutine() {}
}
