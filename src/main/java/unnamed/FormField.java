package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import calrarel.FakeDisplay;
import calrarel.CalraRel;

/**
 * Text input element. content holds the value as UTF-8 bytes.
 */
public final class FormField extends PageElement
{
    static FormField activeField;
    static Clipboard pendingSelection;
    int maxLength;
    int fieldType;
    boolean readOnly;
    BitmapFont renderer;
    Font font;
    boolean editing;
    ClickListener validator;
    boolean multiline;
    int rows;
    byte[] content;

    static {
        CalraRel.classLoaded("af");
    }

    public FormField(int x, int y, int width, int height, int fieldType, int fontIndex, 
            byte[] content, Panel parent, boolean usePlatform, int maxLength, 
            int rows, int formId)
    {
        this.maxLength = 0;
        renderer = null;
        font = null;
        multiline = false;
        this.rows = 0;
        BitmapFont myTmp = null;
        Resource res = null;
        // Types 4 and 5 with a bitmap font keep the passed height; other fonts force height to the
        // font height + 6.
        kind = 2;
        this.fieldType = fieldType;
        this.maxLength = maxLength;
        this.rows = rows;
        if(usePlatform)
        {
            font = Preferences.textFont;
            height = 0 + (font.getHeight() + 6);
        }
        else
        if(fieldType == 4 || fieldType == 5)
            myTmp = Display.getFont(0, false);
        else
        {
            myTmp = Display.getFont(fontIndex, false);
            height = 0 + (myTmp.height() + 6);
        }
        renderer = myTmp;
        // With form flag 0x10, the address comes from the outer frame's inner resource.
        if((KeyTable.formFlags[formId] & 0x10) != 0)
            if(Display.outerFrame != null)
                res = Display.outerFrame.inner;
            else
                res = null;
        else
            res = Display.currentResource;
        setBounds(x, y, width, height);
        this.parent = parent;
        this.content = content;
        if(this.fieldType == 0)
        {
            if(res != null && (KeyTable.formFlags[formId] & 1) == 0)
                this.content = BitmapFont.toUtf8(res.address);
            else
            if(Clipboard.lastAddress != null && Clipboard.lastAddress.length() > 0 && (KeyTable.formFlags[formId] & 1) == 0)
                this.content = BitmapFont.toUtf8(Clipboard.lastAddress);
            if(this.content == null || this.content.length <= 0)
                this.content = BitmapFont.toUtf8("www.");
        }        
        editing = false;
        // Constructing any field clears the shared editor state.
        activeField = null;
        pendingSelection = null;        
        validator = null;
    }

     final void paint()
{
    int fx = left - parent.absoluteX(), fy = top - parent.absoluteY();
    int fw = getWidth(), fh = getHeight();
    Display.beginClip();
    Graphics g = Display.graphics;
    int c = g.getColor();
    try
    {
        g.setColor(0xffffff);
        if(!multiline && fieldType != 4 && fieldType != 5)
        {
            // Type 3 or form flag 1 gets a white inset box. Other fields get a double border with
            // a light-yellow fill and a 2 px gray frame outside.
            g.setColor((fieldType == 3 || (KeyTable.formFlags[THJava.currentForm] & 1) != 0) ? 0xffffff : 0xccdddd);
            if(fieldType == 3 || (KeyTable.formFlags[THJava.currentForm] & 1) != 0)
            {
                g.setColor(0xffffff);
                g.fillRect(fx, fy, fw, fh);
                Platform.drawInset(g, fx, fy, fw, fh);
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
            if(fieldType != 3 && (KeyTable.formFlags[THJava.currentForm] & 1) == 0)
            {
                g.setColor(0xc0c0c0);
                g.fillRect(fx - 2, fy - 2, fw + 4, 2);
                g.fillRect(fx - 2, fy, 2, fh);
                g.fillRect(fx - 2, fy + fh, fw + 4, 2);
                g.fillRect(fx + fw, fy, 2, fh);
            }
            g.clipRect(fx, fy, fw, fh);
            if(font != null)
            {
                g.setFont(font);
                g.setColor(0);
                g.drawString(BitmapFont.fromUtf8(content), fx + 2, fy + (fh - font.getHeight() >> 1), 0x14);
            }
            else
            if(renderer != null)
            {
                int bmpHeight = renderer.height();
                // An empty type 6 field shows the selected registry entry's label in gray as a
                // hint.
                if(fieldType == 6 && (content == null || content.length == 0)  
                        && FontRegistry.selectedIndex != -1 && FontRegistry.entries.size() > 0)
                {
                    g.setColor(0xccccdd);
                    String s = ((HistoryEntry) FontRegistry.entries.elementAt(FontRegistry.selectedIndex)).label;
                    renderer.draw(g, s, fx + 2, fy + (fh - bmpHeight >> 1) + renderer.baseline());
                } 
                else
                {
                    renderer.draw(g, content, fx + 2, fy + (fh - bmpHeight >> 1) + renderer.baseline());
                }
            }
        } 
        else
        {
            BitmapFont drawFont = Display.getFont(0, false);
            ScreenState.fillBackground(fx, fy, fw, fh, g);
            if(multiline && fh > 18)
            {
                g.setColor(0xeeede3);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 0, fx, fy + fh - 9, 0);
                ScreenState.fillBackground(fx + 9, fy + fh - 9, fw - 27, 9, g);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 3, fx + fw - 18, fy + fh - 9, 0);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 5, fx + fw - 9, fy, 0);
                ScreenState.fillBackground(fx + fw - 9, fy + 9, 9, fh - 27, g);
                g.drawRegion(Sprites.cornerImage, 0, 0, 9, 9, 6, fx + fw - 9, fy + fh - 18, 0);
            }
            g.setColor(0x7f9db9);
            g.drawRect(fx, fy, fw - 1,  fh - 1);
            Display.beginClip();
            if(multiline && fh > 18)
                g.clipRect(fx, fy, fw - 9, fh - 9);
            else
                g.clipRect(fx, fy, fw, fh);
            g.setColor(0);
            if(multiline)
            {
                int lineStart, lineEnd, lineLength, lineY, line;
                lineStart = lineEnd = 0;
                // Shows fh / 10 lines when taller than 18 px; for example, 45 px gives 4 lines.
                // Each line runs up to the next '\n', and the newline itself is skipped.
                line = fh > 18 ? fh / 10 : 1;
                for(int i = 0; i < line; i++){
                    lineStart = lineEnd;
                    for(; lineEnd < content.length && content[lineEnd] != '\n'; lineEnd++);

                    lineLength = lineEnd - lineStart;
                    lineY = drawFont.lineHeight() * i;
                    drawFont.draw(g, content, lineStart, lineLength, fx + 3, fy + 1 + lineY + drawFont.baseline());
                    if(++lineEnd > content.length){
                        break;
                    }
                }
            } else if(fieldType == 4){
               drawFont.draw(g, content, fx + 2, fy + 1 + drawFont.baseline());
            }else{
                // One asterisk per UTF-8 byte, not per character.
                drawFont.draw(g, FormField.maskText(content.length), fx + 2, fy + 1 + drawFont.baseline());
            }
        }
    }
    catch(Exception exception) { }
    Display.endClip();

    if(THJava.app.getScreen().overlayMode != 0 && ScreenState.overlayEnabled)
        THJava.app.getScreen().drawOverlay(this, 0, null);
    g.setColor(c);
    if(Display.currentResource.inner != null)
        Display.currentResource.inner.paint();
}


     /**
      * Any tap inside the field is consumed, even when it is ignored.
      */
     final boolean handlePointer(int pointerX, int pointerY){
     int fieldId = 0;
    if(contains(pointerX, pointerY)){
      // While another form has focus, only type 0 fields react.
      if((fieldId = KeyTable.focusedForm()) >= 0 && fieldId != THJava.currentForm && fieldType != 0){
          return true;
      }else if(!multiline && (DeviceInfo.inputMode != 0 || fieldType != 4 && fieldType != 5)){
        if(State.busy && !ScreenState.canEdit()){
            return true;
        }else{
          // The editor reads the current text from Clipboard.text. activeField tells it which
          // field receives the result.
          Clipboard.text = null;
          activeField = this;
          Clipboard.text = BitmapFont.fromUtf8(content);
          THJava.openEditor(fieldType);
          return true;
        }
      }else if(State.busy){
        return true;
      }else if(readOnly){
          return true;
      }else{
          // Multiline fields, and types 4 and 5 in input mode 0, go through a Validation thread
          // instead of the editor.
          Validation e = new Validation(this, THJava.currentForm);
          e.start();

          return true;
      }
    }

    return false;
  }

     
             /**
              * Returns an empty string for 0 or negative counts.
              */
             static String maskText(int i){

                StringBuffer tmp = new StringBuffer();
                for(int x = 0; x < i; x++){
                    tmp.append("*");
                }
                         
                return tmp.toString();
             }

     final String getText(){
       String content = BitmapFont.fromUtf8(this.content);
       // Length is the hex character count: "hello" gives "<tf,5,hello>\r\n", and 20 characters
       // give "14".
       return (new StringBuffer().append(getTagPrefix()).append("<tf,").append(Integer.toHexString(content.length())).append(",").append(content).append(">\r\n")).toString();
     }

      final void commit(String text, boolean isSecurePage)
  {
    ScreenState.prepareSubmit(THJava.app.getScreen());
    String cmd = (new StringBuffer().append(getTagPrefix()).append("<tf,").append(Integer.toHexString(text.length())).append(",").append(text).append(">\r\n").
      append(isSecurePage ? getTextTail() : "")).toString();
    // Non-secure single-line type 4/5 fields send nothing when the device already has the linked
    // field named by rows.
    if(!isSecurePage && (fieldType == 5 || fieldType == 4) && !multiline && rows != 0 && DeviceInfo.hasField((new StringBuffer().append("").append(rows).toString())))
      return;
    // In the secure case with a linked row, either only the tail is appended to pendingData, or
    // the linked text plus the tail replaces cmd.
    if(isSecurePage && rows != 0)
    {
      String masked;
      if((masked = linkedFieldText(rows, this)) == "")
      {
        THJava.pendingData = (new StringBuffer().append(THJava.pendingData).append(getTextTail()).toString());
        return;
      }
      cmd = (new StringBuffer().append(masked).append(getTextTail()).toString());
    }
    DeviceInfo.flags |= 2;
    if(!multiline && fieldType == 5){
      try{
        State jmp = new State(cmd);
        // Session id in the high 16 bits and form id in the low 16: session 3, form 5 gives
        // 0x00030005.
        jmp.requestKey = THJava.sessionId << 16 & 0xffff0000 | THJava.currentForm;
        State.active[THJava.currentForm] = jmp;
        jmp.secure = isSecurePage;
        jmp.queued = true;
        // Runs later on the UI thread. Any failure here drops the submit silently.
        FakeDisplay.getDisplay(THJava.app).callSerially(jmp);
        return;
      }
      catch(Exception _ex){
          return;
      }
    }
    else{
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
        ScreenState screen = THJava.app.getScreen();
        BitmapFont tf = Display.getFont(0, false);
        int x = left - parent.absoluteX() - screen.scrollX;
        int y = top - parent.absoluteY() - screen.scrollY;
        if(screen.overlayMode == 2)
        {
            y += screen.headerBottom + 1;
            // In overlay mode 2, drawing is clipped to the body below the header.
            g.setClip(x, screen.headerBottom + 1, getWidth(), screen.bodyHeight);
        } 
        else{
            g.setClip(x, 0, getWidth(), screen.clipHeight);
        }
        g.setColor(0xffffaa);
        g.fillRect(x + 1, y + 1, getWidth() - 2, getHeight() - 2);
        g.setColor(0xff);
        tf.draw(g, Strings.get(252), x + 2, y + 1 + tf.baseline());
        // Restores a full-screen clip for later painting.
        g.setClip(0, 0, screen.screenWidth(), screen.screenHeight());
    }
}

public static void staticClinitSuperClone() {
    CalraRel.classLoaded("af");
}

public static void staticSuperCleaningRoutine() {
    activeField = null;
    pendingSelection = null;

}
}
