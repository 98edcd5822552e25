/*
 * Shows a dialog sheet anchored to the screen bottom, with title and message wrapped into one line
 * list and two soft-key commands, 9001 primary and 9002 secondary. The static current tracks the
 * latest popup, and the constructor waits while the previous one is still running, so popups open
 * one at a time. All create overloads but the first start a thread whose run waits out pause
 * states, lays out the text and slides the sheet up by halving scrollRange. Keys and drags move
 * scrollOffset; commands run runAction and forward nonzero action ids with contextId to the
 * display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class TextPopup extends Widget implements Runnable {

    /**
     * Title lines come first, then message lines; titleLineCount marks the boundary.
     */
    private Vector lines;
    static Font lineFont;
    static Font titleFont;
    private Button icon;
    String primaryLabel;
    String secondaryLabel;
    private int primaryAction;
    private int secondaryAction;
    /**
     * Bits from create: 1 and 4 set the primary label and action, 2 and 8 the secondary.
     */
    private int flags;
    boolean primaryEnabled;
    private boolean secondaryEnabled;
    /**
     * Index of the first line painted.
     */
    private int scrollOffset;
    private int titleLineCount;
    /**
     * Pixels the sheet is still drawn below its bounds; run halves it to zero.
     */
    private int scrollRange;
    /**
     * closeCurrent moves this to the parent popup, or null.
     */
    static TextPopup current;
    private String title;
    private String message;
    private boolean running;
    /**
     * Set by setMessage so the next paint rewraps the lines.
     */
    private boolean dirty;
    private int selection;

    static {
        CalraRel.classLoaded("ac");
        // Fonts are copied at load; the cleanup routine nulls them and staticClinitSuperClone
        // copies them again.
        lineFont = Preferences.textFont;
        titleFont = Preferences.headerFont;
        current = null;
    }

     /**
      * Lays out on the caller's thread with primaryAction 0, so the primary key only runs
      * runAction.
      */
     static TextPopup create(String title, String message, String primary, String secondary, int secondaryCommand, int contextId){
    TextPopup popup = null;
    current = popup = new TextPopup(title, message, null);
    popup.primaryAction = 0;
    popup.secondaryAction = secondaryCommand;
    popup.primaryLabel = primary;
    popup.secondaryLabel = secondary;
    popup.layoutText();
    // Zeroed after layoutText, so the sheet appears in place without sliding.
    popup.scrollRange = 0;
    // No run() follows to clear it, so a later popup would wait for this one for ever.
    popup.running = false;
    popup.contextId = contextId;
    THJava.updateScreen();

    return popup;
     }
     static TextPopup create(String title, String message, int flags, int primaryCommand, int secondaryCommand, int contextId){
       return create(title, message, flags, primaryCommand, secondaryCommand, null, contextId);
     }
     /**
      * The thread started below does the layout.
      */
     static TextPopup create(String title, String message, String primary, int primaryCommand, String secondary, int secondaryCommand, int contextId){
    TextPopup popup = null;
    current = popup = new TextPopup(title, message, null);
    popup.primaryAction = primaryCommand;
    popup.secondaryAction = secondaryCommand;
    popup.primaryLabel = primary;
    popup.secondaryLabel = secondary;

    popup.contextId = contextId;
    Thread t = new Thread(popup);
    t.start();
    return popup;
     }
     static TextPopup create(String title, String message, int flags, int primaryCommand, int secondaryCommand, Button icon, int contextId){
     TextPopup popup = null;

     current = popup = new TextPopup(title, message, icon);

     popup.flags = flags;
     popup.contextId = contextId;


     if((popup.flags & 1) != 0){
       popup.primaryLabel = Strings.get(48);
       popup.primaryAction = primaryCommand;
     }


     if((popup.flags & 2) != 0){
       popup.secondaryLabel = Strings.get(20);
       popup.secondaryAction = secondaryCommand;
     }


     // Checked after bits 1 and 2, so flags 5 leave the primary label as Strings.get(145).
     if((popup.flags & 4) != 0){
       popup.primaryLabel = Strings.get(145);
       popup.primaryAction = primaryCommand;
     }


     if((popup.flags & 8) != 0){
       popup.secondaryLabel = Strings.get(146);
       popup.secondaryAction = secondaryCommand;
     }

     Thread t = new Thread(popup);
     t.start();

     return popup;
     }
     final int getSelection(){
    return this.selection;
     }
     final void setSelection(int i){
    this.selection = i;
     }

    private TextPopup(String title, String message, Button icon) {
        lines = null;
        primaryLabel = "";
        secondaryLabel = "";
        primaryAction = 0;
        secondaryAction = 0;
        flags = 0;
        primaryEnabled = true;
        secondaryEnabled = true;
        scrollOffset = 0;
        titleLineCount = 0;
        scrollRange = 0;
        this.title = "";
        this.message = "";
        running = false;
        dirty = false;
        selection = -1;
        this.icon = null;
        // wait until the previous popup has finished opening
        while(current != null && current.running)
            Draw.sleep(200);

        // current still names the previous popup while waiting, since create assigns it only after
        // construction; running stays true until run ends or the first create clears it.
        running = true;
        this.title = title;
        this.message = message;
        this.icon = icon;
    }

     /**
      * Ignored before layoutText builds lines; a locked canvas admits only calls with isUpdate,
      * and the rewrap waits for paint.
      */
     final void setMessage(String message, boolean isUpdate)
{
    if(isUpdate || !Canvas.locked)
    {
        if(lines == null)
            return;
        dirty = true;
        this.message = message;
        THJava.display.getCanvas().repaint();
    }
}



     /**
      * Actions become 0 and 2, so the primary only runs runAction and the secondary forwards
      * action 2.
      */
     final void setLabels(String primary, String secondary){
    Widget savedWidget = null;
    primaryAction = 0;
    secondaryAction = 2;
    primaryLabel = primary;
    secondaryLabel = secondary;
    savedWidget = Canvas.activeWidget;
    // The active widget is cleared while the soft keys are set and redrawn, then restored.
    Canvas.activeWidget = null;
    Preferences.softKeys.setCommand(primaryLabel, 9001, 0);
    Preferences.softKeys.setCommand(secondaryLabel, 9002, 1);
    refreshCanvas();
    Canvas.activeWidget = savedWidget;
     }

    private static void refreshCanvas()
    {
        if(THJava.commandBarVisible || THJava.touchScreen)
            THJava.display.getCanvas().redrawCommands();
    }

    /**
     * Height adds title lines, the remaining lines plus one spare, the area above the bar and 10
     * pixels. Title 20 px, two 16-px lines, screen 320, bar 40 and header 20 give 358, so top 25
     * and height 295.
     */
    private void updateScrollRange()
    {
        int contentHeight;
        int height;
        int maxHeight;
        int top;
        contentHeight = titleLineCount * TextPopup.titleFont.getHeight() + 
                (lines != null ? (lines.size() + 1 - titleLineCount) * lineFont.getHeight() : 0) +
                (THJava.display.getCanvas().screenHeight() - Preferences.barHeight) + 10;
        if(icon != null)
            contentHeight += TextPopup.titleFont.getHeight();
        maxHeight = Math.max(THJava.display.getCanvas().screenHeight() >> 2, contentHeight);
        top = Math.max(THJava.display.getCanvas().screenHeight() - maxHeight, Preferences.headerHeight + 5);
        height = Math.min(maxHeight, THJava.display.getCanvas().screenHeight() - top);
        set(0, top, THJava.display.getCanvas().screenWidth(), height);
    }

    final void layoutText()
    {
        lines = null;
        // Wrapping at contentWidth minus 10 matches the 5-pixel left margin used by paint.
        lines = Draw.wrapText(title, THJava.display.getCanvas().contentWidth - 10, TextPopup.titleFont, lines);
        titleLineCount = lines.size();
        lines = Draw.wrapText(message, THJava.display.getCanvas().contentWidth - 10, lineFont, lines);
        updateScrollRange();
        THJava.updateScreen();
        prepareCommands();
        Preferences.softKeys.setCommand(primaryLabel, 9001, 0);
        Preferences.softKeys.setCommand(secondaryLabel, 9002, 1);
        THJava.commitCommands();
        refreshCanvas();
        current = this;
        Canvas.activeWidget = this;
        // Slide distance is how far the sheet exceeds the area above the bar: 295 - 280 gives 15,
        // which run halves 7, 3, 1, 0.
        scrollRange = height() - (THJava.display.getCanvas().screenHeight() - Preferences.barHeight);
        THJava.display.getCanvas().repaint();
    }

     final void paint(Graphics g)
{
    short x = left;
    // Top moves down while the height shrinks by scrollRange, so the bottom edge stays fixed
    // during the slide.
    int y = top + scrollRange;
    int width = width();
    int height = height() - scrollRange;
    // A 4-pixel gradient above the top edge forms a shadow.
    Draw.fillGradient(g, x, y - 4, width, 4, 0xe0e0e0, 0x505050, 0, 0, 0);
    Draw.fillGradient(g, x, y, width, height, 0xf0b62b, 0xffffff, 0, 0, 0);
    g.setColor(0);
    
    try{
    if(lines != null)
    {
        if(dirty)
        {
            lines.removeAllElements();
            lines = Draw.wrapText(title, THJava.display.getCanvas().contentWidth - 10, TextPopup.titleFont, lines);
            lines = Draw.wrapText(message, THJava.display.getCanvas().contentWidth - 10, TextPopup.lineFont, lines);
            dirty = false;
        }
        Font currentFont = TextPopup.titleFont;
        // Scrolled-off title lines disappear too; the font switches once i reaches titleLineCount.
        for(int i = scrollOffset; i < lines.size(); i++)
        {
            if(i >= titleLineCount)
                currentFont = TextPopup.lineFont;
            // Lines are anchored at their baseline, so y advances by one line height before each
            // line is drawn.
            y += currentFont.getHeight();
            g.setFont(currentFont);
            g.drawString((String) lines.elementAt(i), 5, y, Graphics.BASELINE | Graphics.LEFT);
        }

    }
    if(icon != null)
    {
        // The icon row sits one line below the last text line, its caption fitted to the width
        // left after the image and a 3-pixel gap.
        int iconY = y + TextPopup.lineFont.getHeight();
        g.drawImage(icon.icon, 5, iconY - TextPopup.lineFont.getBaselinePosition(), Graphics.TOP | Graphics.LEFT);
        g.drawString(Draw.fitSystemText(icon.caption, width() - 8 - icon.icon.getWidth(), TextPopup.lineFont, -1), 5 + icon.icon.getWidth() + 3, iconY, Graphics.BASELINE | Graphics.LEFT);
    }
    }catch(Exception ex){}

}


     /**
      * An empty label disables its key; otherwise runAction runs if enabled, then a nonzero action
      * id is forwarded.
      */
     final void handleCommand(int commandId)
{
    switch(commandId)
    {
    case 9001:
        if(!"".equals(primaryLabel))
        {
            if(primaryEnabled)
                runAction();
            if(primaryAction != 0)
            {
                THJava.display.handleAction(contextId, primaryAction);
                return;
            }
        }
        break;

    case 9002:
        if(!"".equals(secondaryLabel))
        {
            if(secondaryEnabled)
                runAction();
            if(secondaryAction != 0)
                THJava.display.handleAction(contextId, secondaryAction);
        }
        break;
    }
}

final boolean handleKey(int keyCode, boolean isRepeat) {
    // Always returns true, so every key is consumed while the popup is active.
    switch (keyAction(keyCode)) {
        case Canvas.FIRE:
            handleCommand(9001);
            break;

        case Canvas.UP:
            if (scrollOffset > 0) {
                scrollOffset--;
                THJava.display.getCanvas().repaint();
            }
            break;

        case Canvas.DOWN:
            // Visible lines use the title font: height 200, margin 20 and an 18-pixel font give
            // 10, so 14 lines stop the offset at 5.
            int visibleHeight = (height() - (Preferences.margin)) / titleFont.getHeight();
            
            if (scrollOffset + visibleHeight <= lines.size()) {
                scrollOffset++;
                THJava.display.getCanvas().repaint();
            }
            break;
    }
    return true;
}

final boolean handleDrag(int pointerX, int pointerY) {
    if (contains(pointerX, pointerY)) {
        // A stored pointerY of 0 starts a drag; the first move only records it.
        if (this.pointerY == 0) {
            this.pointerY = pointerY;
        }
        else {
            int absDelta;
            // Scrolls whole lines once movement exceeds one title-font line, shifting the anchor
            // only by the lines used so the remainder carries over.
            if ((absDelta = Math.abs(pointerY - this.pointerY)) > titleFont.getHeight()) {
                int lineCount = absDelta / titleFont.getHeight();
                if (pointerY < this.pointerY) {
                    int visibleHeight = height() / titleFont.getHeight();
                    int totalLines = lines.size() + 1;
                    scrollOffset += lineCount;
                    // With 20 lines and 10 visible the offset is capped at 21 - 10 + 1 = 12.
                    scrollOffset = Math.min(scrollOffset, totalLines - visibleHeight + 1);
                    scrollOffset = Math.max(scrollOffset, 0);
                    this.pointerY -= lineCount * titleFont.getHeight();
                }
                else {
                    scrollOffset -= lineCount;
                    scrollOffset = Math.max(scrollOffset, 0);
                    this.pointerY += lineCount * titleFont.getHeight();
                }
                THJava.display.getCanvas().repaint();
            }
        }
        return true;
    }
    return false;
}
     /**
      * current becomes null when the closed popup's parent is not a TextPopup.
      */
     static void closeCurrent(){
    TextPopup toClose = null;
    TextPopup parent = null;

    if((toClose = current) != null){
      if(current.parent instanceof TextPopup){
        parent = (TextPopup) toClose.parent;
      }
      toClose.runAction();
      current = parent;
    }
     }
    
     /**
      * A single wait, so it returns on the first notify even if bit 4 or 2 is still set.
      */
     private static void waitWhilePaused()
{
    try
    {
        synchronized(Canvas.pauseLock)
        {
            if((Canvas.stateFlags & 4) == 4 || (Canvas.stateFlags & 2) == 2)
                Canvas.pauseLock.wait();
        }
    }
    catch(Exception _ex) { }
}

public final void run()
{
    try
    {
        boolean pausedState = false;
        // Bit 8 marks a popup animation in progress; finally clears it even after a failure.
        Canvas.stateFlags |= 8;
        Draw.sleep(100);
        if((Canvas.stateFlags & 4) == 4 || (Canvas.stateFlags & 2) == 2)
        {
            waitWhilePaused();
            pausedState = true;
        }
        layoutText();
        // slide the popup in by halving the remaining offset
        while(scrollRange > 0)
        {
            if((Canvas.stateFlags & 4) == 4 || (Canvas.stateFlags & 2) == 2)
            {
                waitWhilePaused();
                pausedState = true;
            }
            THJava.updateScreen();
            scrollRange >>= 1;
            Draw.sleep(100);
        }

        // After any pause the bounds are recomputed from current screen metrics.
        if(pausedState)
            updateScrollRange();
        scrollRange = 0;
        THJava.updateScreen();
        // Releases a constructor waiting on this popup.
        running = false;
    }
    catch(Exception exception1)
    {
    }
    catch(OutOfMemoryError e){
          // Out-of-memory is reported with the low-memory message, unlike other exceptions, which
          // are swallowed.
          THJava.reportError(THJava.lowMemory, null);
    }
    finally
    {
        Canvas.stateFlags &= ~8;
    }
}


public static void staticClinitSuperClone() {
    CalraRel.classLoaded("ac");
    lineFont = Preferences.textFont;
    titleFont = Preferences.headerFont;
    current = null;
}


public static void staticSuperCleaningRoutine() {
    // Nulls the shared fonts and current; staticClinitSuperClone restores the fonts.
    TextPopup.lineFont = null;
    TextPopup.titleFont = null;
    TextPopup.current = null;
}

}
