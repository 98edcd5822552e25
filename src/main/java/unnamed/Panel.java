/*
 * Panel is a scrollable container component that holds child components and paints them clipped to
 * its on-screen window. It also routes pointer taps to the topmost willing item and picks the next
 * focus target for a directional move. The constructor fixes the panel rectangle, the full content
 * size and the scrolled window `bounds`, and may add scrollbars. Items, selectables and nested
 * panels are then added, and `finishLayout` builds a spatial index over the selectables, recursing
 * into nested panels. `paint` and `updateClip` keep each panel's `visibleClip` as the intersection
 * with its parent's, so nested panels depend on their parent being clipped first. Static pointer
 * coordinates recorded by the root panel's `handlePointer` are shared by every nested panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Panel extends Component {
    static {
        CalraRel.classLoaded("bc");
        // The class initializer and `staticClinitSuperClone` do the same two steps, so the static
        // state can be restored without reloading the class.
        clipDirty = false;
    }

    int originX;
    /**
     * Full size of the scrolled content, unlike `width()` and `height()`, which give the panel's
     * own window; `finishLayout` indexes an area this size.
     */
    int width;
    int height;
    /**
     * Positive values let the panel own its scrollbars. Zero or negative values point the Canvas
     * page scrollbars at this panel instead. Any nonzero value makes the panel add its offset in
     * `scrollOffsetX` and `scrollOffsetY`.
     */
    short layoutMode;
    Sprites verticalBar;
    Sprites horizontalBar;
    /**
     * Window onto the scrolled content. It starts equal to the panel rectangle and shrinks by 10
     * on the right and bottom when bars exist. `shift` moves it, so `bounds.left - left` is the
     * horizontal scroll offset.
     */
    Rect bounds;
    /**
     * Every component that is painted and hit-tested, in add order; painting goes forward, so
     * later items draw over earlier ones, and hit tests go backward, so they are tried first.
     */
    Vector items;
    /**
     * Focusable items only: `addSelectable` keeps an item just when its state is positive at the
     * time it is added.
     */
    Vector selectables;
    /**
     * Nested panels, cast to Panel in `finishLayout` and `findFocusTarget`, so nothing else may be
     * added through `addChild`.
     */
    private Vector children;
    /**
     * Null until `finishLayout` runs; without it `findFocusTarget` scans all selectables as a
     * single row.
     */
    private SpatialNode layout;
    /**
     * On-screen rectangle where this panel's content may draw, less the bar strips and cut to the
     * parent's clip; null when nothing of the panel is visible.
     */
    private Rect visibleClip;
    /**
     * When set, the next ordinary paint of a nested panel rebuilds its parent's clip chain before
     * using it.
     */
    public static boolean clipDirty;
    /**
     * Only the root panel's `handlePointer` writes these; nested panels test taps against them.
     */
    private static int pointerX;
    private static int pointerY;
    /**
     * Set by `paint`: the root uses the screen clip moved by the viewport, and a nested panel uses
     * its `bounds`. `getText` filters on it, so a paint must come first.
     */
    Rect paintArea;
    /**
     * True only inside `repaintAll`; it skips clip setup in `paint` and makes items repaint fully
     * instead of painting normally.
     */
    private boolean painting = false;
    private boolean fullRepaint = false;
    /**
     * Clip saved by `pushClip` and put back by `popClip`.
     */
    private int savedClipX;
    private int savedClipY;
    private int savedClipWidth;
    private int savedClipHeight;

    Panel(int originX, int x, int y, int w, int h, int innerWidth, int innerHeight, int scrollType) {
        this.originX = originX;
        // Sets the panel's own rectangle; `bounds` below starts as a copy of it.
        this.set(x, y, w, h);
        this.width = innerWidth;
        this.height = innerHeight;
        layoutMode = (short) scrollType;
        items = new Vector();
        selectables = new Vector();
        children = new Vector();
        this.bounds = new Rect();
        this.bounds.left = this.left;
        this.bounds.top = this.top;
        this.bounds.right = this.right;
        this.bounds.bottom = this.bottom;

        if (layoutMode > 0) {
            // Both bars are made together once either axis overflows, but only when the panel is
            // taller than 18; after both, `bounds` is 10 smaller on the right and bottom (9 px bar
            // plus 1).
            if ((w < innerWidth || h < innerHeight) && this.height() > 18) {
                // Add horizontal bar
                this.horizontalBar = new Sprites(this.left, this.bottom - 9, this.width() - 9, 9, this, false, false);
                bounds.right -= 10;
                // Add vertical bar
                int vHeight = ((this.height() > 27) ? this.height() - 9 : this.height() - 1);
                this.verticalBar = new Sprites(this.right - 9, this.top, 9, vHeight, this, true, false);
                bounds.bottom -= 10;
            }
        } else if (THJava.display.getCanvas().scrollMode == 0) {
            // With no own scrolling, this panel sets up the Canvas page bars, 6 px thick along the
            // view edges. Scroll mode 0 sizes them to `viewHeight`; otherwise they are sized to
            // `trackHeight` and given starting values.
            Canvas.hScrollbar = new Sprites(0, THJava.display.getCanvas().viewHeight - 6, THJava.display.getCanvas().viewWidth, 6, this, false, true);
            Canvas.vScrollbar = new Sprites(THJava.display.getCanvas().viewWidth - 6, 0, 6, THJava.display.getCanvas().viewHeight, this, true, true);
        } else {
            Canvas.hScrollbar = new Sprites(0, THJava.display.getCanvas().trackHeight - 6, THJava.display.getCanvas().viewWidth, 6, this, false, true);
            Canvas.vScrollbar = new Sprites(THJava.display.getCanvas().viewWidth - 6, 0, 6, THJava.display.getCanvas().trackHeight, this, true, true);
            // The bar value is scaled to the track: contentOriginY 100, trackHeight 200 and totalHeight
            // 800 give 25. totalHeight and totalWidth must be nonzero here.
            Canvas.vScrollbar.setValue((THJava.display.getCanvas().contentOriginY * THJava.display.getCanvas().trackHeight) / Screen.current.totalHeight);
            // The same scaling horizontally: `contentOriginX` 60, `viewWidth` 240 and `totalWidth`
            // 480 give 30.
            Canvas.hScrollbar.setValue((THJava.display.getCanvas().contentOriginX * THJava.display.getCanvas().viewWidth) / Screen.current.totalWidth);
        }
    }

    /**
     * Drops any scroll offset and bar shrinking by giving `bounds` a new Rect. A `paintArea` taken
     * from the old `bounds` keeps the old object until the next paint.
     */
    final void resetBounds() {
        this.bounds = new Rect();
        this.bounds.left = this.left;
        this.bounds.top = this.top;
        this.bounds.right = this.right;
        this.bounds.bottom = this.bottom;
    }

    final void addItem(Component item) {
        items.addElement(item);
    }

    /**
     * An item whose state is zero or less is skipped silently, and a later change of state does
     * not add it; the same item added twice appears twice.
     */
    final void addSelectable(Component item) {
        if (item.state > 0) selectables.addElement(item);
    }

    final void removeSelectable(Component item) {
        // Removes only the first occurrence of the item.
        selectables.removeElement(item);
    }

    final void addChild(Component item) {
        this.children.addElement(item);
    }

    /**
     * Trims all three vectors and indexes the selectables over the full content area, from the
     * panel origin with the `width` and `height` fields, then repeats this for each nested panel.
     */
    final void finishLayout() {
        items.trimToSize();
        selectables.trimToSize();
        children.trimToSize();

        layout = new SpatialNode(0);
        layout.build(new Rect(this.left, this.top, this.width, this.height), this.selectables);

        for(int i = 0; i < children.size(); i++) {
            Panel child = (Panel)children.elementAt(i);
            child.finishLayout();
        }
    }

    /**
     * Hit-tests a tap and returns true when this panel takes it. A nested panel returns false when
     * it is hidden or the stored pointer is outside its clip. Otherwise the result is true, even
     * when no item accepts the tap or an item throws.
     */
    final boolean handlePointer(int x, int y) {
        int i;

        if(this.parent == null) {
            pointerX = x;
            pointerY = y;
        } else {
            // Rebuilds the clip chain from the root down, so the test below uses current scroll
            // positions.
            updateClip();

            if(visibleClip == null) {
                return false;
            }

            i = 0;
            if(horizontalBar != null) {
                i = 10;
            }

            // Nested panels test the pointer stored by the root call, not x and y. When horizontalBar
            // exists, the 10 px cut from the clip for the bars is added back on both right and
            // bottom, so taps on the bars still count.
            if(pointerX < visibleClip.left
            || pointerY < visibleClip.top
            || pointerX > visibleClip.right + i
            || pointerY > visibleClip.bottom + i) {
                return false;
            }

            // The bars get the raw coordinates before any translation into content space.
            if(verticalBar != null && verticalBar.handlePointer(x, y)) {
                return true;
            }

            if(horizontalBar != null && horizontalBar.handlePointer(x, y)) {
                return true;
            }
        }

        // translate into the scrolled content's coordinates
        x += bounds.left - this.left;
        y += bounds.top - this.top;

        try {
        if(items != null) {
        for(i = items.size() - 1; i >= 0; i--) {
            Component item = (Component)items.elementAt(i);

            // With focus flag bit 0 clear, only items with positive state are tried. With it set,
            // only Panels and ImageSprites are tried, whatever their state. `containersOnly`
            // further limits the candidates to Panels. The first item that accepts wins.
            if(item != null
                && (item.state > 0 || (Canvas.focusFlags & 1) == 1)
                && (!Canvas.containersOnly || item instanceof Panel)
                && ((Canvas.focusFlags & 1) != 1 || item instanceof Panel || ((Canvas.focusFlags & 1) == 1 && item instanceof ImageSprite))
                && item.handlePointer(x, y)) {
                return true;
            }
        }
        }

        } catch(OutOfMemoryError e) {
            // Running out of memory reports lowMemory with no panel. Any other exception
            // only ends the search.
            THJava.reportError(THJava.lowMemory, null);
        } catch(Exception e) {
            // a failing item ends the search without resetting the focus
        }

        // A nested panel that no item claimed flips `toggled`: the first unclaimed tap focuses the
        // panel itself, and the next clears the focus. The root always clears it.
        if(this.parent != null) {
            THJava.toggled = !THJava.toggled;
            if(THJava.toggled)
                THJava.focusedPanel = this;
            else {
                THJava.focusedPanel = null;
                Canvas.focusMode = 0;
            }
        } else {
            THJava.toggled = false;
            THJava.focusedPanel = null;
            Canvas.focusMode = 0;
        }

        return true;
    }

    /**
     * Gap from the start point to the target's near edge in the move direction. Direction 2 is
     * left, 5 right, 1 up and 6 down, as the cases show. The gap is positive when the target lies
     * wholly ahead and zero or negative when it touches or overlaps. For example, fromX 100 and
     * target.right 80 with direction 2 give 20. Any other direction gives 0.
     */
    private static int directionalDistance(int fromX, int fromY, Component target, int dir) {
        int dist = 0;
        if (dir == 2) {
            dist = fromX - target.right;
        } else if (dir == 5) {
            dist = target.left - fromX;
        } else if (dir == 1) {
            dist = fromY - target.bottom;
        } else if (dir == 6) {
            dist = target.top - fromY;
        }
        return dist;
    }

    /**
     * Picks the component a directional move should focus inside `area`, trying bars, then nested
     * panels, then this panel's selectables. It may set the Canvas scroll step or nudge on the
     * way. It mutates `area`, which is why nested calls get a copy. Any exception makes it return
     * null.
     */
    final Component findFocusTarget(int fromX, int fromY, Rect area, int direction) {
        try {
        int step;
        // Vertical scrollbar
        if (this.verticalBar != null && area.overlap(this.verticalBar) > 0) {
            // A bar ahead of the start point is taken first if it is within the scan limit, or a
            // touching bar that is not already focused.
            step = directionalDistance(fromX, fromY, this.verticalBar, direction);
            if (step > 0 || step == 0 && Canvas.focused != this.verticalBar) {
                THJava.display.getCanvas().beginScan();
                if (step <= THJava.display.getCanvas().scanLimit()) {
                    // Scrolls to the bar's middle: a gap of 12 and a bar 9 wide give 12 + 4 = 16.
                    step += this.verticalBar.width() - 1 >> 1;
                    THJava.display.getCanvas().setScroll(step);
                    return this.verticalBar;
                }
            }
        }

        // Horizontal scrollbar
        if (this.horizontalBar != null && area.overlap(this.horizontalBar) > 0) {
            step = directionalDistance(fromX, fromY, this.horizontalBar, direction);
            if (step > 0 || step == 0 && Canvas.focused != this.horizontalBar) {
                THJava.display.getCanvas().beginScan();
                if (step <= THJava.display.getCanvas().scanLimit()) {
                    step += this.horizontalBar.height() - 1 >> 1;
                    THJava.display.getCanvas().setScroll(step);
                    return this.horizontalBar;
                }
            }
        }

        // translate into the scrolled content's coordinates
        area.left += bounds.left - this.left;
        area.right += bounds.left - this.left;
        area.top += bounds.top - this.top;
        area.bottom += bounds.top - this.top;
        fromX += bounds.left - this.left;
        fromY += bounds.top - this.top;

        // bestDist starts above any reachable gap so the first ahead candidate always beats it.
        Component best = null;
        int bestDist = 999999;
        int bestOverlap = 0;
        Component backupInside = null;
        Component focusInside = null;
        int scanLimit = THJava.display.getCanvas().scanLimit();

        // Before leaving the focused item, a probe one scan step ahead checks whether the move
        // should instead scroll within that item; a locked ImageSprite halves the step.
        if (Canvas.focused != null && Canvas.focused.parent == this) {
            int probeX = fromX;
            int probeY = fromY;
            int probeStep = THJava.display.getCanvas().scanLimit();
            boolean lockedFocus = false;

            if (Canvas.focused instanceof ImageSprite && ((ImageSprite)Canvas.focused).locked) {
                lockedFocus = true;
                probeStep >>= 1;
            }

            if (direction == 2) {
                probeX = fromX - probeStep;
            } else if (direction == 5) {
                probeX = fromX + probeStep;
            } else if (direction == 1) {
                probeY = fromY - probeStep;
            } else if (direction == 6) {
                probeY = fromY + probeStep;
            }

            // For example, scanLimit 20, fromY 100 and direction 6 put the probe at 120. If the
            // focused item reaches down to 150, the move stays inside it.
            Component focusedItem = Canvas.focused;
            if (probeX >= focusedItem.left && probeX <= focusedItem.right
                && probeY >= focusedItem.top && probeY <= focusedItem.bottom) {

                if (!lockedFocus) {
                    int fullStep = probeStep;
                    if (direction == 2) {
                        probeX -= fullStep;
                    } else if (direction == 5) {
                        probeX += fullStep;
                    } else if (direction == 1) {
                        probeY -= fullStep;
                    } else if (direction == 6) {
                        probeY += fullStep;
                    }

                    // A second probe one more step ahead that is still inside the item widens the
                    // area and scrolls by both steps. With scanLimit 20 the scroll is 40;
                    // otherwise probeStep falls back to 20.
                    probeStep += fullStep;
                    // probe a second step further
                    if (probeX < focusedItem.left || probeX > focusedItem.right
                        || probeY < focusedItem.top || probeY > focusedItem.bottom) {
                        probeStep -= fullStep;
                    } else {
                        if (direction == 2) {
                            area.left -= fullStep;
                        } else if (direction == 5) {
                            area.growRight(probeStep);
                        } else if (direction == 1) {
                            area.top -= fullStep;
                        } else if (direction == 6) {
                            area.growDown(probeStep);
                        }
                    }
                }

                // The inner scroll raises the limit for a later jump, and the focused item becomes
                // the fallback if no other candidate appears.
                THJava.display.getCanvas().setScroll(probeStep);
                scanLimit = Math.max(scanLimit, probeStep);
                focusInside = focusedItem;
            }
        }

        // A second probe one scan step ahead marks which candidates lie under the move's path; it
        // is used for the fallback item and for keeping the current best.
        int probeX = fromX;
        int probeY = fromY;
        int scanLimitVal = THJava.display.getCanvas().scanLimit();
        if (direction == 2) {
            probeX = fromX - scanLimitVal;
        } else if (direction == 5) {
            probeX = fromX + scanLimitVal;
        } else if (direction == 1) {
            probeY = fromY - scanLimitVal;
        } else if (direction == 6) {
            probeY = fromY + scanLimitVal;
        }

        int i;
        // Find any children that overlap the target area and query them
        for (i = this.children.size() - 1; i >= 0; --i) {
            Panel inner = (Panel)this.children.elementAt(i);
            if (area.overlap(inner) > 0) {
                Component inside = inner.findFocusTarget(fromX, fromY, new Rect(area), direction);
                if (inside != null) {
                    return inside;
                }
            }
        }

        if (this.selectables != null) {
            Vector rows = new Vector();

            // The index returns the rows that overlap `area`; without it, all selectables form one
            // row.
            if (this.layout != null) {
                this.layout.collect(area, rows);
            } else {
                SpatialNode rowNode;
                (rowNode = new SpatialNode(0)).items = this.selectables;
                rows.addElement(rowNode);
            }

            for (int r = 0; r < rows.size(); ++r) {
                SpatialNode rowNode = (SpatialNode)rows.elementAt(r);
                Vector rowItems = rowNode.items;

                for (i = rowItems.size() - 1; i >= 0; --i) {
                    Component item = (Component)rowItems.elementAt(i);
                    // Only items with positive state that overlap `area` are candidates.
                    if (item != null && item.state > 0) {
                        int overlap = area.overlap(item);
                        if (overlap > 0) {
                            int d = directionalDistance(fromX, fromY, item, direction);
                            // For moves other than 1, 2, 5 or 6, the largest overlap wins and
                            // bestDist stays at its start value.
                            if (direction != 2 && direction != 5) {
                                if (direction != 1 && direction != 6) {
                                    if (overlap > bestOverlap) {
                                        best = item;
                                        bestOverlap = overlap;
                                    }
                                } else if ((d <= 0 || d >= area.height() + 6) && (d != 0 || Canvas.focused == item || best != null)) {
                                    // For up and down moves, an item counts when its gap is
                                    // between 1 and area.height() + 5. A touching item counts only
                                    // when it is not focused and nothing is chosen yet. An
                                    // overlapping item under the probe, seen before any best, is
                                    // kept as a fallback.
                                    if (d < 0 && best == null && probeX >= item.left && probeX <= item.right && probeY >= item.top && probeY <= item.bottom) {
                                        backupInside = item;
                                    }
                                } else if ((d < bestDist || d == bestDist && overlap > bestOverlap) && (best == null || probeX < best.left || probeX > best.right || bestDist - d > Screen.gaps[1] >> 1)) {
                                    // A nearer item, or an equally near one with more overlap,
                                    // replaces the best only when no best exists, when the probe
                                    // is outside the best's column, or when the new one is more
                                    // than half of Screen.gaps[1] nearer. With gaps[1] 10, that
                                    // means more than 5 px nearer.
                                    best = item;
                                    bestDist = d;
                                    bestOverlap = overlap;
                                }
                            } else if ((d <= 0 || d >= area.width() + 5) && (d != 0 || Canvas.focused == item || best != null)) {
                                // Horizontal moves follow the same rules, with the width limit set
                                // at area.width() + 5 and the probe tested against the best's row.
                                if (d < 0 && best == null && probeX >= item.left && probeX <= item.right && probeY >= item.top && probeY <= item.bottom) {
                                    backupInside = item;
                                }
                            } else if ((d < bestDist || d == bestDist && overlap > bestOverlap) && (best == null || probeY < best.top || probeY > best.bottom || (bestDist - d) > Screen.gaps[1] >> 1)) {
                                best = item;
                                bestDist = d;
                                bestOverlap = overlap;
                            }
                        }
                    }
                }
            }
        }

        // With no candidate, the order of fallback is the item being scrolled within, then an
        // overlapped item still under the probe, scrolled by one scan step, then null.
        if (best == null) {
            if (focusInside != null) {
                return focusInside;
            }

            if(backupInside != null && probeX >= backupInside.left && probeX <= backupInside.right && probeY >= backupInside.top && probeY <= backupInside.bottom) {
                THJava.display.getCanvas().setScroll(scanLimitVal);
                return backupInside;
            }
            return null;
        }

        // For overlap-only moves bestDist is still 999999, so the best item is returned only when
        // the direction is 0.
        if (bestDist >= 0) {
            // The scroll step adds 8 for items taller or wider than 15 along the move, otherwise
            // half the size. For example, a gap of 10 and a height of 11 scroll 15.
            if (bestDist <= scanLimit) {
                step = bestDist;
                int nudgeAmount = 0;
                int nudgeDirection = 0;
                // vertical move: nudge sideways when the target lies beside the pointer
                if (direction == 1 || direction == 6) {
                    if (best.height() > 15) {
                        step = bestDist + 8;
                    } else {
                        step = bestDist + (best.height() - 1 >> 1);
                    }
                    // For example, fromX 50 and best.right 30 nudge 20 to the left, so the pointer
                    // lines up with the target.
                    int distRight = fromX - best.right;
                    int distLeft = best.left - fromX;
                    if (distRight > 0) {
                        nudgeAmount = distRight;
                        nudgeDirection = 2;
                    } else if (distLeft > 0) {
                        nudgeAmount = distLeft;
                        nudgeDirection = 5;
                    }
                }

                // horizontal move: nudge up or down when the target lies above or below the pointer
                if (direction == 2 || direction == 5) {
                    if (best.width() > 15) {
                        step = bestDist + 8;
                    } else {
                        step = bestDist + (best.width() - 1 >> 1);
                    }
                    int distBelow = fromY - best.bottom;
                    int distAbove = best.top - fromY;
                    if (distBelow > 0) {
                        nudgeAmount = distBelow;
                        nudgeDirection = 1;
                    } else if (distAbove > 0) {
                        nudgeAmount = distAbove;
                        nudgeDirection = 6;
                    }
                }

                // A touching target still scrolls by 2, so the move is never a no-op.
                if (step == 0) {
                    step = 2;
                }

                THJava.display.getCanvas().setScroll(step);
                if (nudgeAmount > 0) {
                    THJava.display.getCanvas().nudge(nudgeAmount, nudgeDirection);
                }

                return best;
            }
            // A target beyond the scan limit is left for a later call; only direction 0 accepts it
            // anyway.
            if (direction != 0) {
                return null;
            }
        }
            return best;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Repaints every item fully, without recomputing clips. The flag is cleared here, or earlier
     * by `paint` if an item throws.
     */
    final void repaintAll(boolean full) {
        painting = true;
        this.fullRepaint = full;
        paint();
        painting = false;
    }

    /**
     * Draws the bars and the items under the panel's clip and always restores the caller's clip
     * before returning, even when the panel is hidden.
     */
    final void paint() {
        Graphics g = Screen.graphics;
        // Saved clip, restored on every exit below.
        Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        int x = this.left;
        int y = this.top;
        Rect screen = Screen.current.clip;
        g.setClip(screen.left, screen.top, screen.width(), screen.height());
        // `repaintAll` keeps whatever clip is already set; only an ordinary paint recomputes
        // `visibleClip`.
        if (!this.painting) {
            if (this.parent != null) {
                if (clipDirty) {
                    this.parent.updateClip();
                    clipDirty = false;
                }

                // Subtracting the parent's scroll offset turns the panel position into screen
                // space, and the parent's clip bounds where the bars may draw.
                x -= this.parent.absoluteX();
                y -= this.parent.absoluteY();
                g.clipRect(this.parent.visibleClip.left, this.parent.visibleClip.top, this.parent.visibleClip.width(), this.parent.visibleClip.height());
            }

            this.visibleClip = new Rect(x, y, this.width(), this.height());
            // Bars are painted before the content clip is set, so they are not cut by their own
            // strip.
            if (this.verticalBar != null) {
                this.verticalBar.paint();
                this.visibleClip.bottom -= 10;
            }

            if (this.horizontalBar != null) {
                this.horizontalBar.paint();
                this.visibleClip.right -= 10;
            }

            // A panel entirely outside its parent ends here with `visibleClip` null, which makes
            // its nested panels and `handlePointer` treat it as hidden.
            if (this.parent != null) {
                this.visibleClip = intersect(this.visibleClip, this.parent.visibleClip);
                if (this.visibleClip == null) {
                    g.setClip(clip.left, clip.top, clip.width(), clip.height());
                    return;
                }
            }

            g.clipRect(this.visibleClip.left, this.visibleClip.top, this.visibleClip.width(), this.visibleClip.height());
        }

        // `paintArea` is reset even for `repaintAll`, so `getText` after any paint uses the latest
        // area.
        this.paintArea = null;
        Rect aperture = null;
        Rect screenRect;
        if (this.parent == null) {
            screenRect = Screen.current.viewport;
            this.paintArea = new Rect();
            this.paintArea.set(screen.left + screenRect.left, screen.top + screenRect.top, screen.width(), screen.height());
            aperture = this.paintArea;
        } else {
            // Items are culled in content coordinates, because `bounds` is the scrolled window.
            this.paintArea = this.bounds;
            // Vertical culling against the parent's paint area applies only when this panel shows
            // its whole content height and has no horizontalBar. Horizontal culling always uses
            // paintArea.
            if (this.bottom - this.top + 1 == this.height && this.horizontalBar == null) {
                aperture = intersect(this.bounds, this.parent.paintArea);
            }

            if (aperture == null) {
                aperture = this.paintArea;
            }
        }

        int i;
        int size = this.items.size();
        try {
            for (i = 0; i < size; ++i) {
                Component item = (Component)this.items.elementAt(i);
                    // An item is drawn when it meets the aperture vertically and the paint area
                    // horizontally. An item with right below left skips the test and is always
                    // drawn.
                    if ((item.top <= aperture.bottom && item.bottom >= aperture.top && item.left <= this.paintArea.right && item.right >= this.paintArea.left || item.right < item.left)) {
                        if (this.painting) {
                            item.repaintAll(this.fullRepaint);
                        } else {
                            item.paint();
                        }
                    }
            }

        } catch (Exception e) {
            this.painting = false;
        }

        // Restores the clip saved at entry, undoing the panel and parent clipping.
        g.setClip(clip.left, clip.top, clip.width(), clip.height());
    }

    /**
     * Joins the text of the items that lie in the last paint area, in item order.
     */
    public final String getText() {
        return this.collectText();
    }

    private String collectText() {
        String text = "";
        int i;
        int size = this.items.size();
        try {
            for (i = 0; i < size; ++i) {
                Component item = (Component)this.items.elementAt(i);
                // Same visibility test as painting. A null `paintArea` or any other failure ends
                // the scan and returns what was joined so far.
                if ((item.top <= this.paintArea.bottom && item.bottom >= this.paintArea.top && item.left <= this.paintArea.right && item.right >= this.paintArea.left || item.right < item.left)){
                    String itemText = item.getText();
                    if(itemText != null)
                        text = new StringBuffer().append(text).append(itemText).toString();
                }
            }
        }catch(Exception e){
        }

        return text;
    }

    /**
     * The search is depth-first in item order. Fields whose pairNumber is num fill first for type 4
     * and second for type 5, and each one appends its text to buff. It returns true once filled,
     * including any earlier count, reaches 2. A repeated type overwrites its slot and still
     * counts.
     */
    public final boolean collectNumbered(int num, AnswerSlot parts, StringBuffer buff) {
        // A null slot gives false at once; a failure part way also gives false, though slots and
        // `buff` may already be filled.
        if (parts == null) {
            return false;
        } else {
            int size = this.items.size();
            try {
                for (int i = 0; i < size; ++i) {
                    Component item = (Component)this.items.elementAt(i);
                    // Nested panels share the same slot, so fields found at any depth count toward
                    // the two.
                    if (item instanceof Panel && ((Panel)item).collectNumbered(num, parts, buff)) {
                        return true;
                    }
                    if (item instanceof FormField) {
                        FormField fld = (FormField)item;
                        // Fields with the matching number but another type add nothing. For
                        // example, number 3 on a type 4 field and then a type 5 field gives filled
                        // 2 and true.
                        if (fld.pairNumber == num) {
                            if (fld.fieldType == 4) {
                                CalraRel.out.println("Got number 4>>>>>");
                                buff.append(fld.getText());
                                parts.first = new String(fld.content);
                                ++parts.filled;
                            } else if (fld.fieldType == 5) {
                                CalraRel.out.println("Got number 5>>>>>");
                                buff.append(fld.getText());
                                parts.second = new String(fld.content);
                                ++parts.filled;
                            }

                            if (parts.filled >= 2) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Links only upward; the parent's `items` and `children` are filled separately by `addItem`
     * and `addChild`.
     */
    public final void setParent(Panel parent) {
        this.parent = parent;
    }

    public final Panel getParent() {
        return this.parent;
    }

    /**
     * Replaces the content window in place, so holders of the same Rect see the change.
     */
    final void setBounds(int x, int y, int w, int h) {
        this.bounds.set(x, y, w, h);
    }

    /**
     * Moves the content window, which adds x and y to the offsets `absoluteX` and `absoluteY`
     * report.
     */
    final void shift(int x, int y) {
        bounds.left += x;
        bounds.top += y;
        bounds.right += x;
        bounds.bottom += y;
    }

    /**
     * Saves the current clip, then clips to this panel's visible area. `visibleClip` must be
     * non-null here. For the root it comes from the last paint, since `updateClip` does not
     * recompute it.
     */
    final void pushClip() {
        savedClipX = Screen.graphics.getClipX();
        savedClipY = Screen.graphics.getClipY();
        savedClipWidth = Screen.graphics.getClipWidth();
        savedClipHeight = Screen.graphics.getClipHeight();
        updateClip();
        Screen.graphics.setClip(this.visibleClip.left, this.visibleClip.top, this.visibleClip.width(), this.visibleClip.height());
    }

    /**
     * Restores the clip from the last `pushClip`; calls are not nested, as there is one saved
     * slot.
     */
    final void popClip() {
        Screen.graphics.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    /**
     * Sums the scroll offsets up to the root: a child offset of 30 under a parent offset of 10
     * gives 40.
     */
    final int absoluteX() {
        return this.parent != null ? this.bounds.left - this.left + this.parent.absoluteX() : this.bounds.left - this.left;
    }

    final int absoluteY() {
        return this.parent != null ? this.bounds.top - this.top + this.parent.absoluteY() : this.bounds.top - this.top;
    }

    /**
     * Like `absoluteY`, but a panel with layoutMode 0 gives 0 and does not ask its parent.
     */
    final int scrollOffsetY() {
        int offset;
        if (this.layoutMode != 0) {
            if (this.parent != null) {
                offset = this.bounds.top - this.top + this.parent.scrollOffsetY();
            } else {
                offset = this.bounds.top - this.top;
            }
        } else {
            offset = 0;
        }

        return offset;
    }

    final int scrollOffsetX() {
        int offset;
        if (this.layoutMode != 0) {
            if (this.parent != null) {
                offset = this.bounds.left - this.left + this.parent.scrollOffsetX();
            } else {
                offset = this.bounds.left - this.left;
            }
        } else {
            offset = 0;
        }

        return offset;
    }

    /**
     * Overlap of two rectangles with inclusive edges. For example, 0..10 and 5..20 give 5..10, and
     * 0..4 and 5..9 give null.
     */
    static final Rect intersect(Rect a, Rect b) {
        Rect out = new Rect();
        out.left = a.left > b.left ? a.left : b.left;
        out.top = a.top > b.top ? a.top : b.top;
        out.right = a.right < b.right ? a.right : b.right;
        out.bottom = a.bottom < b.bottom ? a.bottom : b.bottom;
        if(out.left <= out.right && out.top <= out.bottom) {
            return out;
        }

        return null;
    }

    /**
     * Recomputes the clip from the root down without painting. The root keeps the clip from its
     * last paint, and every other panel needs a parent.
     */
    private void updateClip() {
        if (this == Screen.current.root) {
            return;
        }

        this.parent.updateClip();
        // Matches the clip `paint` computes, less bar painting and the hidden-panel exit.
        this.visibleClip = new Rect(this.left - this.parent.absoluteX(), this.top - this.parent.absoluteY(), this.width(), this.height());
        if(this.verticalBar != null) {
            this.visibleClip.bottom -= 10;
        }

        if (this.horizontalBar != null) {
            this.visibleClip.right -= 10;
        }

        this.visibleClip = intersect(this.visibleClip, this.parent.visibleClip);
    }

    /**
     * Moves focus to the nearest selectable past the Canvas pointer in the given direction. It
     * relies on the selectables being stored in reading order. It scrolls this panel and the page
     * so the target shows, moves the pointer onto it, and returns true. It returns false and
     * scrolls 0 when nothing lies that way.
     */
    public final boolean moveFocus(int direction) {
        int scrollAmount = 0;
        int limit = selectables.size();
        // Offsets from this panel's content coordinates to view coordinates, so item edges can be
        // compared with the pointer.
        int dX = THJava.display.getCanvas().contentX - THJava.display.getCanvas().contentOriginX - absoluteX();
        int dY = THJava.display.getCanvas().contentY - THJava.display.getCanvas().contentOriginY - absoluteY();
        int result = -1;

        // Moving up scans from the end for the first item wholly above the pointer. Moving down
        // scans from the start for the first item wholly below it.
        if (direction == 1) {
            for (int i = limit - 1; i >= 0; --i) {
                int itemBottom = ((Component)selectables.elementAt(i)).bottom + dY;
                if (itemBottom < THJava.display.getCanvas().pointerY) {
                    // Unless form flag 0x80 is set, the scan continues through neighbouring items
                    // on the same row, or lower, and picks the one whose centre is closest to
                    // pointerX.
                    if ((Flags.bits[THJava.currentForm] & 0x80) == 0) {
                        // pick the item of this row closest to the pointer
                        int rowBottom = itemBottom;
                        result = i;
                        int itemX = ((Component)selectables.elementAt(i)).left + dX;
                        int bestDistance = Math.abs(THJava.display.getCanvas().pointerX - (itemX + (((Component)selectables.elementAt(i)).width() >> 1)));

                        while (rowBottom <= itemBottom) {
                            if (i > 0) {
                                --i;
                                itemBottom = ((Component)selectables.elementAt(i)).bottom + dY;
                                itemX = ((Component)selectables.elementAt(i)).left + dX;
                                int distance = Math.abs(THJava.display.getCanvas().pointerX - (itemX + (((Component)selectables.elementAt(i)).width() >> 1)));
                                if (distance < bestDistance && rowBottom <= itemBottom) {
                                    bestDistance = distance;
                                    result = i;
                                }
                            } else {
                                // Ends the row search at the first item.
                                rowBottom = itemBottom + 1;
                            }
                        }
                    } else {
                        result = i;
                    }

                    break;
                }
            }
        } else if (direction == 6) {
            for (int i = 0; i < limit; ++i) {
                int itemTop = ((Component)selectables.elementAt(i)).top + dY;
                if (itemTop > THJava.display.getCanvas().pointerY) {
                    if ((Flags.bits[THJava.currentForm] & 0x80) == 0) {
                        // pick the item of this row closest to the pointer
                        int rowTop = itemTop;
                        result = i;
                        int itemX = ((Component)selectables.elementAt(i)).left + dX;
                        int bestDistance = Math.abs(THJava.display.getCanvas().pointerX - (itemX + (((Component)selectables.elementAt(i)).width() >> 1)));

                        while (rowTop >= itemTop) {
                            if (i < limit - 1) {
                                ++i;
                                itemTop = ((Component)selectables.elementAt(i)).top + dY;
                                itemX = ((Component)selectables.elementAt(i)).left + dX;
                                int distance = Math.abs(THJava.display.getCanvas().pointerX - (itemX + (((Component)selectables.elementAt(i)).width() >> 1)));
                                if (distance < bestDistance && rowTop >= itemTop) {
                                    bestDistance = distance;
                                    result = i;
                                }
                            } else {
                                rowTop = itemTop - 1;
                            }
                        }
                    } else {
                        result = i;
                    }

                    break;
                }
            }
        } else if (direction == 2) {
            // Left and right moves take the first item beside the pointer whose vertical span
            // strictly contains pointerY; there is no row search.
            for (int i = limit - 1; i >= 0; --i) {
                int itemX = ((Component)selectables.elementAt(i)).right + dX;
                int itemTop = ((Component)selectables.elementAt(i)).top + dY;
                int itemBottom = ((Component)selectables.elementAt(i)).bottom + dY;
                if (itemX < THJava.display.getCanvas().pointerX && THJava.display.getCanvas().pointerY > itemTop && THJava.display.getCanvas().pointerY < itemBottom) {
                    result = i;
                    break;
                }
            }
        } else if (direction == 5) {
            for (int i = 0; i < limit; ++i) {
                int itemX = ((Component)selectables.elementAt(i)).left + dX;
                int itemTop = ((Component)selectables.elementAt(i)).top + dY;
                int itemBottom = ((Component)selectables.elementAt(i)).bottom + dY;
                if (itemX > THJava.display.getCanvas().pointerX && THJava.display.getCanvas().pointerY > itemTop && THJava.display.getCanvas().pointerY < itemBottom) {
                    result = i;
                    break;
                }
            }
        }

        Canvas canvas = THJava.display.getCanvas();
        if (result != -1) {
            // For example, target.right 130 against bounds.right 100 shifts by 30, and a target
            // already inside shifts by 0.
            Component target = (Component)selectables.elementAt(result);
            // the panel scrolls to show the target in its window; ox and oy map it to the page
            shift(Math.max(target.right - bounds.right, 0) + Math.min(target.left - bounds.left, 0), Math.max(target.bottom - bounds.bottom, 0) + Math.min(target.top - bounds.top, 0));
            int ox = absoluteX(), oy = absoluteY();

            // The vertical scroll brings the target's centre to the pointer row; left and right
            // moves scroll 0 vertically.
            if (6 == direction) {
                scrollAmount = target.bottom - oy - (target.height() >> 1) - canvas.pointerY - canvas.contentOriginY + canvas.contentY;
            } else if (1 == direction) {
                scrollAmount = canvas.pointerY - (target.top - oy + (target.height() >> 1)) + canvas.contentOriginY - canvas.contentY;
            }

            // The target's edges in view coordinates, after this panel's shift.
            int itemLeft = target.left - ox + canvas.contentX - canvas.contentOriginX;
            int itemRight = target.right - ox + canvas.contentX - canvas.contentOriginX;
            // The page scrolls sideways when the target is off either edge, or when it overflows
            // the right side by more than it shows.
            if (itemRight < 0 || itemLeft > canvas.viewWidth || itemLeft < 0 || itemRight > canvas.viewWidth && itemRight - canvas.viewWidth > canvas.viewWidth - itemLeft) {
                // bring the target into view horizontally
                canvas.scrollTo(target.left - ox, canvas.contentOriginY - canvas.contentY);
                itemLeft = target.left - ox + canvas.contentX - canvas.contentOriginX;
                itemRight = target.right - ox + canvas.contentX - canvas.contentOriginX;
            }

            // Puts the pointer midway across the visible part: itemLeft 20 and itemRight 60 give
            // (20 + 60 - 1) >> 1 = 39.
            canvas.pointerX = itemLeft + Math.min(itemRight, canvas.viewWidth) - 1 >> 1;
            canvas.setScroll(scrollAmount);
            Canvas.focused = target;
            Canvas.focusMode = 1;
            return true;
        }
        canvas.setScroll(0);
        return false;
    }

    /**
     * Pass 1 resets every ByteTextItem in the tree to mode 0. Any other pass appends, each
     * followed by a space, the text of every ByteTextItem and FormField under the Canvas selector,
     * searching nested panels that meet it. Each call repaints the Canvas.
     */
    public final void refreshText(byte pass) {

        String elementText = "";
        // the selector in this panel's scrolled content, cut to the panel's window
        Rect sel = new Rect(THJava.display.getCanvas().selector);
        sel.translateX(absoluteX());
        sel.translateY(absoluteY());
        // A selector wholly outside the window gives null, so nothing is collected here, though
        // pass 1 still resets.
        sel = intersect(sel, bounds);

        for (int i = 0; i < this.items.size(); ++i) {
            Component item = (Component)this.items.elementAt(i);
            if (item instanceof Panel) {
                // Pass 1 visits every nested panel. Otherwise only panels overlapping the selector
                // are visited.
                if (pass == 1 || sel != null && sel.overlap(item) > 0) {
                    ((Panel)item).refreshText(pass);
                }
            } else if (item instanceof ByteTextItem || item instanceof FormField) {
                if (pass == 1) {
                    if (item instanceof ByteTextItem) {
                        ((ByteTextItem)item).mode = 0;
                    }
                } else if (sel != null && sel.overlap(item) > 0) {
                    if (item instanceof ByteTextItem) {
                        THJava.display.getCanvas().textMode = 1;
                        ((ByteTextItem)item).mode = 2;
                        // Items in state 4 must hold a zero byte, since the length scan has no
                        // other bound.
                        if (item.state == 4) {
                            // text ends at the first zero byte
                            int length;
                            for (length = 0; ((ByteTextItem)item).bytes[length] != 0; ++length) {
                            }

                            byte[] internalBytes = new byte[length];
                            System.arraycopy(((ByteTextItem)item).bytes, 0, internalBytes, 0, length);
                            elementText = BitmapFont.fromUtf8(internalBytes);
                        } else {
                            elementText = BitmapFont.fromUtf8(((ByteTextItem)item).bytes);
                        }
                    } else if (item instanceof FormField) {
                        elementText = BitmapFont.fromUtf8(((FormField)item).content);
                    }

                    // Text builds up across calls and nested panels; only the root's call trims
                    // the trailing space.
                    Canvas.collectedText = new StringBuffer().append(Canvas.collectedText).append(elementText).toString();
                    Canvas.collectedText = new StringBuffer().append(Canvas.collectedText).append(" ").toString();
                }
            }
        }

        if (this.parent == null) Canvas.collectedText = Canvas.collectedText.trim();
        // The previous value of `suppressRepaint` is restored after the repaint, so nested calls
        // do not clear an outer setting.
        boolean suppress = Canvas.suppressRepaint;
        Canvas.suppressRepaint = true;
        THJava.display.getCanvas().repaint();
        Canvas.suppressRepaint = suppress;
    }

    /**
     * Repeats the class initializer's work.
     */
    public static void staticClinitSuperClone() {
        CalraRel.classLoaded("bc");
        clipDirty = false;
    }

    /**
     * Resets the shared static state, including the pointer recorded by the root panel.
     */
    public static void staticSuperCleaningRoutine() {
        clipDirty = false;
        pointerX = 0;
        pointerY = 0;
    }
}
