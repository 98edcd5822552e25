/*
 * Models a text field on a form page whose text is held as bytes converted with BitmapFont.toUtf8
 * and fromUtf8. The constructor fixes the height from the chosen font and, for type 0, pre-fills
 * an address. paint draws one of two looks: a framed single-line box, or a plain box holding
 * newline-split rows, plain text (type 4) or asterisks (type 5). It may then notify the canvas and
 * repaints the current screen's inner screen. A pointer press either publishes the text and owner
 * in shared statics for the platform editor, or starts a Validation. commit builds a
 * "<tf,length,text>" command, adds the secure tail or linked pair text, and then sends, submits or
 * queues it.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class FormField extends Component
{
    /**
     * Field whose text was handed to the platform editor; set on pointer press, cleared by every
     * new field and by staticSuperCleaningRoutine.
     */
    static FormField activeField;
    /**
     * Cleared together with activeField in the constructor and the cleanup routine.
     */
    static Clipboard pendingSelection;
    int maxLength;
    /**
     * Selects behaviour: 0 pre-fills an address, 3 gets the white inset frame, 4 and 5 use font 0
     * and the plain box (5 masked), 6 shows a history hint when empty.
     */
    int fieldType;
    boolean readOnly;
    /**
     * Bitmap font used when font is null; stays null when the platform font is chosen.
     */
    BitmapFont renderer;
    /**
     * Platform font, set only when usePlatform; paint prefers it over renderer.
     */
    Font font;
    boolean editing;
    ClickListener validator;
    /**
     * When true, paint splits content into rows at newline bytes and a press starts a Validation
     * instead of the editor.
     */
    boolean multiline;
    /**
     * Links a type 4/5 field to its partner; 0 disables every pair branch in commit.
     */
    int pairNumber;
    /**
     * An empty array makes paintEmpty draw its hint.
     */
    byte[] content;

    static {
        // Reports the load under the tag "af"; staticClinitSuperClone repeats the same call.
        CalraRel.classLoaded("af");
    }

    public FormField(int x, int y, int width, int height, int fieldType, int fontIndex, 
            byte[] content, Panel parent, boolean usePlatform, int maxLength, 
            int pairNumber, int formId)
    {
        this.maxLength = 0;
        renderer = null;
        font = null;
        multiline = false;
        this.pairNumber = 0;
        BitmapFont bitmapFont = null;
        Screen page = null;
        state = 2;
        this.fieldType = fieldType;
        this.maxLength = maxLength;
        this.pairNumber = pairNumber;
        // Padding is 6 pixels over the font's line height, so a 14-pixel font gives a 20-pixel
        // field; types 4 and 5 keep the given height and always use bitmap font 0.
        if(usePlatform)
        {
            font = Preferences.textFont;
            height = font.getHeight() + 6;
        }
        else
        if(fieldType == 4 || fieldType == 5)
            bitmapFont = Screen.getFont(0, false);
        else
        {
            bitmapFont = Screen.getFont(fontIndex, false);
            height = bitmapFont.getHeight() + 6;
        }
        renderer = bitmapFont;
        // Form flag bit 0x10 takes the page from the outer frame's inner screen (or none);
        // otherwise the current screen supplies the address for type 0.
        if((Flags.bits[formId] & 0x10) != 0)
            if(Screen.outerFrame != null)
                page = Screen.outerFrame.inner;
            else
                page = null;
        else
            page = Screen.current;
        set(x, y, width, height);
        this.parent = parent;
        this.content = content;
        if(this.fieldType == 0)
        {
            if(page != null && (Flags.bits[formId] & 1) == 0)
                this.content = BitmapFont.toUtf8(page.address);
            else
            if(Clipboard.lastAddress != null && Clipboard.lastAddress.length() > 0 && (Flags.bits[formId] & 1) == 0)
                this.content = BitmapFont.toUtf8(Clipboard.lastAddress);
            if(this.content == null || this.content.length <= 0)
                this.content = BitmapFont.toUtf8("www.");
        }        
        editing = false;
        // Creating any field resets the shared edit state left by an earlier field.
        activeField = null;
        pendingSelection = null;        
        validator = null;
    }

     final void paint()
{
    // Coordinates are made relative to the parent's absolute origin.
    int fx = left - parent.absoluteX(), fy = top - parent.absoluteY();
    int fw = width(), fh = height();
    // Popped after the try, so a swallowed drawing exception still restores the clip.
    Screen.pushClip();
    Graphics g = Screen.graphics;
    int c = g.getColor();
    try
    {
        g.setColor(0xffffff);
        // Single-line fields other than types 4 and 5 get the framed look; the rest get the plain
        // box.
        if(!multiline && fieldType != 4 && fieldType != 5)
        {
            g.setColor((fieldType == 3 || (Flags.bits[THJava.currentForm] & 1) != 0) ? 0xffffff : 0xccdddd);
            // Type 3, or form flag bit 1, gives a white box with an inset and black border;
            // otherwise a black double border with a pale yellow fill.
            if(fieldType == 3 || (Flags.bits[THJava.currentForm] & 1) != 0)
            {
                g.setColor(0xffffff);
                g.fillRect(fx, fy, fw, fh);
                Draw.drawInset(g, fx, fy, fw, fh);
                g.setColor(0);
                g.drawRect(fx, fy, fw, fh);
            }
            else
            {
                g.setColor(0);
                g.drawRect(fx - 2, fy - 2, fw + 4, fh + 4);
                g.drawRect(fx, fy, fw, fh);
                g.setColor(0xffffe0);
                g.fillRect(fx, fy, fw, fh);
            }
            // The 2-pixel gray ring is painted over the outer border drawn above.
            if(fieldType != 3 && (Flags.bits[THJava.currentForm] & 1) == 0)
            {
                g.setColor(0xc0c0c0);
                g.fillRect(fx - 2, fy - 2, fw + 4, 2);
                g.fillRect(fx - 2, fy, 2, fh);
                g.fillRect(fx - 2, fy + fh, fw + 4, 2);
                g.fillRect(fx + fw, fy, 2, fh);
            }
            // Clipping to the box cuts long text at the right edge.
            g.clipRect(fx, fy, fw, fh);
            g.setColor(0); // the text is black; the frame's gray is for hints
            if(font != null)
            {
                g.setFont(font);
                g.setColor(0);
                // The shift binds after the subtraction, so text is centred: fh 20 with a 14-pixel
                // font starts 3 pixels below fy.
                g.drawString(BitmapFont.fromUtf8(content), fx + 2, fy + (fh - font.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
            else
            if(renderer != null)
            {
                int bmpHeight = renderer.getHeight();
                // An empty type 6 field shows the selected history entry's label in a light
                // colour, but only when an entry is selected.
                if(fieldType == 6 && (content == null || content.length == 0)  
                        && HistoryList.selectedIndex != -1 && HistoryList.entries.size() > 0)
                {
                    g.setColor(0xccccdd);
                    String s = ((HistoryEntry) HistoryList.entries.elementAt(HistoryList.selectedIndex)).label;
                    renderer.drawString(g, s, fx + 2, fy + (fh - bmpHeight >> 1) + renderer.getAscent());
                } 
                else
                {
                    // Bitmap text is positioned by baseline, hence the ascent added to the centred
                    // top.
                    renderer.drawUtf8(g, content, fx + 2, fy + (fh - bmpHeight >> 1) + renderer.getAscent());
                }
            }
        } 
        else
        {
            BitmapFont drawFont = Screen.getFont(0, false);
            Canvas.fillBox(fx, fy, fw, fh, g);
            // Boxes taller than 18 pixels get a 9-pixel strip along the bottom and right, with
            // cornerImage drawn in rotated forms at its ends.
            if(multiline && fh > 18)
            {
                g.setColor(0xeeede3);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 0, fx, fy + fh - 9, 0);
                Canvas.fillBox(fx + 9, fy + fh - 9, fw - 27, 9, g);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 3, fx + fw - 18, fy + fh - 9, 0);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 5, fx + fw - 9, fy, 0);
                Canvas.fillBox(fx + fw - 9, fy + 9, 9, fh - 27, g);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 6, fx + fw - 9, fy + fh - 18, 0);
            }
            g.setColor(0x7f9db9);
            g.drawRect(fx, fy, fw - 1,  fh - 1);
            Screen.pushClip();
            if(multiline && fh > 18)
                g.clipRect(fx, fy, fw - 9, fh - 9);
            else
                g.clipRect(fx, fy, fw, fh);
            g.setColor(0);
            if(multiline)
            {
                int lineStart, lineEnd, lineLength, lineY, line;
                lineStart = lineEnd = 0;
                // One row per 10 pixels of a tall box, so fh 45 gives 4 rows; otherwise a single
                // row.
                line = fh > 18 ? fh / 10 : 1;
                for(int i = 0; i < line; i++){
                    lineStart = lineEnd;
                    // Advances to the next newline byte or the end; the row is the bytes between.
                    for(; lineEnd < content.length && content[lineEnd] != '\n'; lineEnd++);

                    lineLength = lineEnd - lineStart;
                    lineY = drawFont.getHeight() * i;
                    drawFont.drawUtf8Range(g, content, lineStart, lineLength, fx + 3, fy + 1 + lineY + drawFont.getAscent());
                    // Steps past the newline; for content "ab" lineEnd goes from 2 to 3, past the
                    // length, and the loop stops.
                    if(++lineEnd > content.length){
                        break;
                    }
                }
            } else if(fieldType == 4){
               drawFont.drawUtf8(g, content, fx + 2, fy + 1 + drawFont.getAscent());
            }else{
                // One asterisk per content byte, so a character encoded in several bytes shows
                // several asterisks.
                drawFont.drawString(g, FormField.maskText(content.length), fx + 2, fy + 1 + drawFont.getAscent());
            }
        }
    }
    catch(Exception exception) { }
    Screen.popClip();

    // With an overlay active and the canvas dirty, the canvas is told about this field with code
    // 0.
    if(THJava.display.getCanvas().overlayMode != 0 && Canvas.dirty)
        THJava.display.getCanvas().dispatch(this, 0, null);
    g.setColor(c);
    // The inner screen is repainted last so it stays above the field.
    if(Screen.current.inner != null)
        Screen.current.inner.paint();
}


     /**
      * Any press inside the field returns true, consumed even when nothing happens; only presses
      * outside return false.
      */
     final boolean handlePointer(int pointerX, int pointerY){
     int owner = 0;
    if(contains(pointerX, pointerY)){
      // A pending flag owned by another form blocks every field except type 0.
      if((owner = Flags.pendingFlag()) >= 0 && owner != THJava.currentForm && fieldType != 0){
          return true;
      }else if(!multiline && (Preferences.inputMode != 0 || fieldType != 4 && fieldType != 5)){
        if(State.busy && !Canvas.canEdit()){
            return true;
        }else{
          Clipboard.text = null;
          activeField = this;
          // The owner and text are published in shared statics before openEditor, which receives
          // only the field type.
          Clipboard.text = BitmapFont.fromUtf8(content);
          THJava.openEditor(fieldType);
          return true;
        }
      }else if(State.busy){
        return true;
      }else if(readOnly){
          return true;
      }else{
          // Reached for multiline fields, or types 4 and 5 with inputMode 0, when neither busy nor
          // read-only.
          Validation e = new Validation(this, THJava.currentForm);
          e.start();

          return true;
      }
    }

    return false;
  }

     
             /**
              * Returns i asterisks, e.g. 3 gives "***"; zero or negative gives "".
              */
             static String maskText(int i){

                StringBuffer mask = new StringBuffer();
                for(int x = 0; x < i; x++){
                    mask.append("*");
                }
                         
                return mask.toString();
             }

     final String getText(){
       String content = BitmapFont.fromUtf8(this.content);
       // The length is the decoded string's character count in hex, so 20 characters give
       // "<tf,14,...>".
       return (new StringBuffer().append(describe()).append("<tf,").append(Integer.toHexString(content.length())).append(",").append(content).append(">\r\n")).toString();
     }

      final void commit(String text, boolean isSecurePage)
  {
    Canvas.prepareSubmit(THJava.display.getCanvas());
    // Built from the text argument rather than content; on a secure page getTextTail is appended.
    String cmd = (new StringBuffer().append(describe()).append("<tf,").append(Integer.toHexString(text.length())).append(",").append(text).append(">\r\n").
      append(isSecurePage ? getTextTail() : "")).toString();
    // Non-secure single-line type 4/5 fields send nothing when the device already has the linked
    // field named by pairNumber.
    if(!isSecurePage && (fieldType == 5 || fieldType == 4) && !multiline && pairNumber != 0 && Preferences.hasField(String.valueOf(pairNumber)))
      return;
    // In the secure case with a pair number, either only the tail is appended to pendingData, or
    // the linked text plus the tail replaces cmd.
    if(isSecurePage && pairNumber != 0)
    {
      String linked;
      // Reference comparison works because linkedFieldText returns the literal "" when the pair is
      // missing.
      if((linked = linkedFieldText(pairNumber, this)) == "")
      {
        THJava.pendingData = (new StringBuffer().append(THJava.pendingData).append(getTextTail()).toString());
        return;
      }
      cmd = (new StringBuffer().append(linked).append(getTextTail()).toString());
    }
    // Flag bit 2 is set for each commit that gets this far.
    Preferences.flags |= 2;
    // A single-line type 5 commit is queued as a State request on the display's serial queue
    // instead of sent directly.
    if(!multiline && fieldType == 5){
      try{
        State request = new State(cmd);
        // The session id fills the high half and the form the low half: session 3 with form 7
        // gives 0x00030007.
        request.requestKey = THJava.sessionId << 16 & 0xffff0000 | THJava.currentForm;
        // Replaces any earlier request stored for this form.
        State.active[THJava.currentForm] = request;
        request.secure = isSecurePage;
        request.queued = true;
        Display.getDisplay(THJava.display).callSerially(request);
        return;
      }
      catch(Exception _ex){
          return;
      }
    }
    else{
      // Secure pages go through submit, others through send, both for the current form.
      if(isSecurePage)
        THJava.submit(THJava.currentForm, cmd);
      else
        THJava.send(THJava.currentForm, cmd);
    }
  }

   
    
     // draws the placeholder hint over an empty field
     final void paintEmpty(Graphics g)
{
    if(content.length == 0)
    {
        Canvas screen = THJava.display.getCanvas();
        BitmapFont hintFont = Screen.getFont(0, false);
        // Besides the parent's position, the canvas content origin is subtracted.
        int x = left - parent.absoluteX() - screen.contentOriginX;
        int y = top - parent.absoluteY() - screen.contentOriginY;
        // Overlay mode 2 shifts the hint below the header and clips to the body height; otherwise
        // the clip spans the full clip height from the top.
        if(screen.overlayMode == 2)
        {
            y += screen.headerBottom + 1;
            g.setClip(x, screen.headerBottom + 1, width(), screen.bodyHeight);
        } 
        else{
            g.setClip(x, 0, width(), screen.clipHeight);
        }
        g.setColor(0xffffaa);
        g.fillRect(x + 1, y + 1, width() - 2, height() - 2);
        g.setColor(0xff);
        hintFont.drawString(g, Strings.get(252), x + 2, y + 1 + hintFont.getAscent());
        // Restores a full-screen clip for later drawing.
        g.setClip(0, 0, screen.screenWidth(), screen.screenHeight());
    }
}

     /**
      * What a secure commit ends with: the secure page's own address, which the values go to.
      */
     final String getTextTail()
{
    return State.encode(Screen.current.address);
}

     /**
      * The texts of the login pair (types 4 and 5) whose pairNumber is pairNumber, when both are on the
      * page; otherwise "".
      */
     static String linkedFieldText(int pairNumber, FormField field)
{
    StringBuffer buff = new StringBuffer();
    // On success the text collectNumbered appended to buff is returned, searching from the current
    // screen's root.
    if(Screen.current.root.collectNumbered(pairNumber, new AnswerSlot(), buff))
        return buff.toString();
    return "";
}

public static void staticClinitSuperClone() {
    CalraRel.classLoaded("af");
}

/**
 * Drops the shared edit references.
 */
public static void staticSuperCleaningRoutine() {
    activeField = null;
    pendingSelection = null;

}
}
