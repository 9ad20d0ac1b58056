/*
 * Draws a scrolling list of message rows from a MessageBuffer, either as a form item or on an
 * inner full-screen canvas, and turns key presses into cursor moves, menu actions and dialogs.
 * paintList lays the rows out upward from the newest visible one: it wraps each row's text, places
 * inline smiley images where " :)" is followed by a number, reserves lines for attached pictures,
 * highlights the selected row, and adds a header bar and a scrollbar. The item and the canvas both
 * render through paintList into off-screen images, and they share scrollPos, visibleLines and the
 * view size, which the canvas overwrites from its own dimensions. A 500 ms timer bounces
 * scrollOffset to pulse the highlight colour for a limited number of ticks. resizeImages must run
 * before painting or menu building, because it sets the font, the line height and the scaled icons
 * that both use.
 */
package Rise;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class SmileyIcons extends CustomItem implements ItemCommandListener {
    /**
     * Advanced by the timer through addScroll and read when the selected row is filled, where it
     * shifts the green and blue components. It bounces between 0 and 176, so green runs 160..248
     * and blue runs 255..167.
     */
    private int   scrollOffset;
    /**
     * Chooses the smiley frame. Values 0 and 2 draw image [0] and value 1 draws image [1]. It is
     * incremented once per smiley drawn, so the frame moves on across smileys as well as across
     * repaints.
     */
    private int   animFrame;
    private MessageBuffer model;
    private int   viewWidth;
    private int   viewHeight;
    /**
     * Static table taken from resources.faces and indexed [smiley number][frame 0 or 1].
     * resizeImages replaces its entries in place.
     */
    public static Image[][] smileyImages;
    public Image headerImage ;
    Images resources;
    MenuCanvas menuCanvas;
    Font font;
    String currentText;
    /**
     * Number of screen lines used beyond one line per row, counted over a single paintList pass
     * from wrapped text and reserved picture lines. Each row above is pushed up by this amount.
     */
    short extraLines=0;
    /**
     * Number of rows hidden below the bottom edge, counted from the newest row. paintList starts
     * at count - scrollPos. Both showNotify methods reset it to 0, and selection overflow or a
     * DOWN press at the last row changes it.
     */
    short scrollPos=0;
    short lineHeight=20;
    short visibleLines=15;
    /**
     * For type 3 rows, the index of the line after the second newline. Lines from this index on
     * take a third colour. The value 100 means no mark, because a row never reaches that many
     * lines.
     */
    int secondMarkLine=100;
    /**
     * Same as secondMarkLine, but for the first newline. Lines from here on are drawn in the
     * second colour.
     */
    int firstMarkLine=100;
    short lineWidth;
    short yPos;
    short textWidth;
    short charPos;
    short lineCount;
    short smileyIndex;
    short photoX;
    short markCount=0;
    /**
     * Set when DOWN reaches the last row. It lets the next DOWN in traverse return false so focus
     * can leave the item.
     */
    private boolean atBottom=false;
    /**
     * Step added to scrollOffset on each timer tick. It starts at 2, then becomes -4 at 176 and 4
     * at 0.
     */
    short scrollStep=2;
    TimerTask scrollTask;
    Timer scrollTimer;
    /**
     * Cleared by either hideNotify and set by either showNotify. The timer only animates while it
     * is true.
     */
    boolean visible=true;
    boolean isLastLine=false;
    boolean overflowUp=false;
    boolean needsLayout=true;
    AppController controller;
    /**
     * Timer ticks used in the current pulse burst. The timer only works while the value is at most
     * 15. paintList resets it to 0 when a drawn row contains a smiley, and UP sets it to 10, which
     * leaves six more ticks.
     */
    int pulseCount=0;
    boolean animating=false;
    /**
     * Horizontal x at which MenuCanvas draws transitionImage during a slide. It moves 10 px per
     * frame toward its end value.
     */
    int animOffset=0;
    Image transitionImage;
    Image contactIcon;
    char[] chars;
    /**
     * One entry per smiley in the current row: [0] is the character index of the space before
     * ":)", [1] is x, [2] is the row's y, and [3] is the smileyImages index.
     */
    short[][] smileyPositions;
    short firstLine=0;
    short baseLine=0;
    short smileyCount=0;
    short foundIndex=0;
    short maxLineWidth=0;
    short lineStart=0;
    /**
     * One entry per laid-out text line of the current row: [0] is the start index into chars, [1]
     * is the length, [2] is x and [3] is y. It is reallocated with 10 entries for every row.
     */
    short[][] lineRects;
    short wrapWidth=0;
    /**
     * Scratch image shared by createBuffer and buildSoftKeyBar. Each of them replaces it when it
     * runs.
     */
    Image offscreen;
    /**
     * Current dialog of type 1 or 2. MenuCanvas paints it above popupBox, and it takes key presses
     * first.
     */
    DialogBox alertBox;
    DialogBox popupBox;
    /**
     * FIFO of further type 1 or 2 dialogs that wait while alertBox is shown. It is null when
     * empty.
     */
    Vector alertQueue;


    /**
     * controller and model must be assigned before initialize, because the timer task and
     * resizeImages read them.
     */
    public SmileyIcons(String label, AppController controller, MessageBuffer model) {
        super(label);
        this.model = model;
        this.controller = controller;
        this.initialize();
    }

    /**
     * Loads the image resources, scales the icons to the font, sets default view sizes of 176x113
     * until updateMetrics runs, and starts the pulse timer. The timer's first tick runs at once
     * and later ticks follow every 500 ms.
     */
    private void initialize(){
        System.out.println("yarat cagrildiiiiiii");
        resources=new Images();

        // Must be set before resizeImages, which loops over this table.
        smileyImages=resources.faces;

        headerImage = resources.background;

        this.scrollOffset     = 0;
        this.resizeImages();
        this.viewHeight       = 113;
        this.viewWidth        = 176;
        // Runs on the Timer thread. Each tick moves scrollOffset one step and repaints, until
        // pulseCount passes 15.
        this.scrollTask = new TimerTask() {
             public final void run(){
                 // When the full-screen canvas is current, the item has been hidden and its
                 // hideNotify has cleared visible. This line turns it back on so the pulse keeps
                 // running on the canvas.
                 if(controller.display.getCurrent().equals(menuCanvas)){
                 visible=true;
                 }
                if (visible&&pulseCount<=15) {
                    addScroll(SmileyIcons.this, scrollStep);

                    // Bounce example: with a step of 2 from 0, the value climbs 2, 4 and so on to
                    // 176, then falls by 4 to 0, then climbs by 4. Exact equality works because
                    // 176 is a multiple of both 2 and 4.
                    if(scrollOf(SmileyIcons.this)==176){scrollStep=-4;}
                    if(scrollOf(SmileyIcons.this)==0){scrollStep=4;}
                    refresh();
                    pulseCount++;
                }
            }
        };
        this.scrollTimer = new Timer();
        scrollTimer.schedule(scrollTask ,0, 500);
    }
    /**
     * Builds the font from MsnRise.fontSize and derives lineHeight from it. Status, menu and
     * smiley icons are then rescaled so that one icon fits one text line. Each group has its own
     * try block, so a failed scale leaves the earlier image in place.
     */
    public final void resizeImages(){
        font= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN ,MsnRise.fontSize);
        lineHeight=(short)font.getHeight();
        // The large empty picture is two text lines tall so the contact picture spans the name and
        // status rows.
        Images.emptyPictureLarge     =ImageScaler.scaleImage(Images.emptyDisplayPicture,lineHeight*2,false);
        Images.emptyPictureSmall     =ImageScaler.scaleImage(Images.emptyDisplayPicture,20,false);
        ImageScaler.scaleImage(Images.emptyBalloon,20,false);
        ImageScaler.scaleImage(Images.yollaIcon,lineHeight,false);
        Images.cameraAlias       =ImageScaler.scaleImage(Images.camera,lineHeight,false);
        ImageScaler.scaleImage(Images.ship,lineHeight,false);
        Images.settingsAlias     =ImageScaler.scaleImage(Images.settings,lineHeight,false);
        Images.windowCloseAlias  =ImageScaler.scaleImage(Images.windowClose,lineHeight,false);
        // online, away, busy and offline are scaled from their source images into separate fields.
        // The two envelope images are scaled in place.
        if(Images.online.getWidth()!=lineHeight){
            try {
                Images.onlineAlias       =ImageScaler.scaleImage(Images.online,lineHeight,true);
                Images.awayAlias         =ImageScaler.scaleImage(Images.away,lineHeight,true);
                Images.busyAlias         =ImageScaler.scaleImage(Images.busy,lineHeight,true);
                Images.msnEnvelope       =ImageScaler.scaleImage(Images.msnEnvelope,lineHeight,true);
                Images.offlineAlias      =ImageScaler.scaleImage(Images.offline,lineHeight,true);
                Images.mailEnvelope      =ImageScaler.scaleImage(Images.mailEnvelope,lineHeight,true);
            }catch (Exception e) {
                    System.out.println("hata oldu resize ederken"+e);
            }

        }
        // Rescales mailEnvelope again if it still doesn't match lineHeight, for example when the
        // online icon already matched and the block above was skipped.
        if(Images.mailEnvelope.getWidth()!=lineHeight){
            try {
                Images.mailEnvelope       =ImageScaler.scaleImage(Images.mailEnvelope,lineHeight,true);
            }catch (Exception e) {
            }
        }

        if(Images.envelopeAlias.getWidth()!=lineHeight){
            try {
                Images.envelopeAlias  =ImageScaler.scaleImage(Images.envelope,lineHeight,false);
            }catch (Exception e) {
            }
        }

        // Smiley frames are only enlarged, never shrunk, to lineHeight. A missing frame or a row
        // with fewer than two frames throws, and the exception is swallowed.
        for (int i = 0; i < smileyImages.length; i++) {
            for (int j = 0; j < 2; j++) {
                try {
                    if (smileyImages[i][j].getWidth() < lineHeight) {
                        try {
                            smileyImages[i][j] = ImageScaler.scaleImage(smileyImages[i][j],lineHeight,true);
                        } catch (Exception e) {
                        }

                    }
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Example: a form 200 px tall and a text field of 40 px give 155. A result under 10 falls back
     * to 200, 113 or 144 depending on screenHeight.
     */
    protected final int getMinContentHeight() {
        int height;

        // The height is the form's height minus the text field and a 5px gap. Below 10px, it falls
        // back to a fixed height chosen by the screen height stored in screenHeight.
        height=controller.mainForm.getHeight()-controller.textFieldHeight-5;
        if(height<10){

            if (controller.midlet.screenHeight == 320) {
                height = 200;
            } else if (controller.midlet.screenHeight == 208) {
                height = 113;
            } else {
                height = 144;
            }
        }
        return height;
    }

    protected final int getMinContentWidth() {
        return controller.mainForm.getWidth() ;
    }

    /**
     * Same computation as getMinContentHeight. The width argument is not used.
     */
    protected final int getPrefContentHeight(int width) {
        int height;

        height=controller.mainForm.getHeight()-controller.textFieldHeight-5;
        if(height<10){

            if (controller.midlet.screenHeight == 320) {
                height = 200;
            } else if (controller.midlet.screenHeight == 208) {
                height = 113;
            } else {
                height = 144;
            }
        }
        return height;
    }

    protected final int getPrefContentWidth(int height) {
        return controller.mainForm.getWidth() ;
    }

    /**
     * Stops the timer animation while the form item is off screen.
     */
    protected final void hideNotify() {
        System.out.println("Ekran sakland\u0131");
        visible=false;
    }

    /**
     * Resets the view to the newest rows and the model cursor to 0. needsLayout makes the next
     * createBuffer recompute the metrics.
     */
    protected final void showNotify() {
        System.out.println(" EkrAN ortaya CIKTI");

        needsLayout=true;

        scrollPos=0;

        model.cursor=0;

        visible=true;
        refresh();
    }

    /**
     * A headerText of a single space marks a buffer without a contact name, a convention used
     * throughout this class. Only named buffers clear their contact flag here.
     */
    public final void setModel(MessageBuffer mesaj) {
        this.model = mesaj;
        if(!currentName().equals(" ")){controller.midlet.setContactFlag(currentName(), false);}
    }

    /**
     * Switches to the canvas first, because dialogs are painted only by MenuCanvas.paint. Type 0
     * replaces popupBox. Types 1 and 2 show at once or wait in alertQueue while another is shown.
     * Other types add no dialog, but the screen still switches.
     */
    public final void showAlert(String yazi,int tip){
        showMenu();
        controller.midlet.saveCurrentScreen();
        if(tip==0){
            // The dialog width is three quarters of the screen width kept in screenWidth. For
            // example, 176 → 132.
            this.popupBox = new DialogBox(controller.midlet, (controller.midlet.screenWidth/4)*3,yazi,0);
        }else {
            if(tip==1 || tip==2){
                if (alertBox!= null) {
                    if(alertQueue==null){alertQueue = new Vector();}
                    alertQueue.addElement(new DialogBox(controller.midlet, (controller.midlet.screenWidth/4)*3,yazi,tip));
                }else{
                    this.alertBox = new DialogBox(controller.midlet, (controller.midlet.screenWidth/4)*3,yazi,tip);
                }
            }
        }
        menuCanvas.requestRepaint();
    }

    /**
     * Takes the head of the queue as the next alert. Example: with a queue of [A, B], A is shown
     * and the queue becomes [B]. With [A], A is shown and the queue becomes null. Without a queue,
     * only the current alert is cleared.
     */
    public final void dismissAlert() {
        this.alertBox = null;
        try{
            if(alertQueue!=null){
                this.showMenu();
                controller.midlet.saveCurrentScreen();
                this.alertBox = (DialogBox)alertQueue.elementAt(0);
                if(alertQueue.size()<=1){
                    alertQueue= null;
                }else{
                    alertQueue.removeElementAt(0);
                }
                menuCanvas.requestRepaint();
            }
        }catch(Exception e){
            System.out.println(" KillcustomalertBox"+e);
        }
    }

    /**
     * Repaints whichever view is current. When another displayable is shown, nothing is repainted.
     */
    public final void refresh() {
        if (controller.display.getCurrent().equals(this.menuCanvas)) {
            this.menuCanvas.requestRepaint();
        }else{
            if (controller.display.getCurrent().equals(this.controller.mainForm)) {
                this.repaint();
            }
        }
    }

    protected final void sizeChanged(int w, int h) {
        controller.clearScreen();
        this.updateMetrics();
    }

    /**
     * Example: viewHeight 155 with lineHeight 20 gives 7 visible lines, using integer division.
     */
    private void updateMetrics() {
        viewHeight = getMinContentHeight();
        viewWidth = getMinContentWidth();
        visibleLines = (short)(viewHeight / lineHeight);
    }

    /**
     * The content is rendered off-screen each time and blitted at the origin.
     */
    protected final void paint(Graphics grafik, int w, int h) {
        grafik.drawImage(createBuffer(), 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Allocates a new image for every paint, sized from viewWidth and viewHeight. needsLayout
     * limits the metric refresh to the first paint after showNotify.
     */
    private Image createBuffer(){

         if (needsLayout) {
            this.updateMetrics();
            needsLayout=false;
        }
        offscreen = Image.createImage(viewWidth,viewHeight);
        Graphics graphics = offscreen.getGraphics();
        paintList( graphics);
        return offscreen;
    }

    /**
     * Rows are drawn from index firstLine-1 upward. A row's last text line sits in its slot and
     * earlier lines stack above it, so the long rows and the reserved picture lines of newer rows
     * push older rows up. Each group of steps is wrapped in a try block that prints and continues,
     * so a bad row doesn't stop the rest.
     */
    public final void paintList(Graphics grafik) {
       try {
            try {

       grafik.setClip(0,0,viewWidth,viewHeight);
       // A blank header means no chat, so the background is white. Otherwise it is grey with
       // stripes.
       if(model.headerText.equals(" ")){
            grafik.setColor(255,255,255);
         }else{
            grafik.setColor(200,200,200);//chati dolu
         }
       grafik.fillRect(0, 0, viewWidth, viewHeight);


       grafik.setFont(font);
       // Example: count 30 and scrollPos 2 give firstLine 28, so the newest drawn row is 27.
       // baseLine puts the row at index firstLine on line visibleLines, just below the bottom
       // edge.
       firstLine =  (short)(model.count-scrollPos) ;
       baseLine  =  visibleLines ;

       //2 li arada bosluk yap

       if(  !model.headerText.equals(" ")){
            // Fills the slot of each even-indexed row light grey. The y is
            // lineHeight*(baseLine+i-firstLine), which ignores wrapping, so stripes are one line
            // tall per row index.
            for(int i=firstLine; (i >=0 &&firstLine-i<=visibleLines) ; i--){
                if(i%2==0){
                grafik.setColor(220,220,220);
                grafik.fillRect(0,lineHeight*(baseLine+i-firstLine),viewWidth,lineHeight);
                }
            }
       }
       //header ciz

       grafik.drawImage(headerImage,0,font.getHeight()+10,Graphics.TOP|Graphics.LEFT);


    //dp ciz
    if(model.pictureId!=null){
        byte[] pictureBytes=null;
        Image picture=null;
        // The display picture is downloaded and decoded again on every paint, then drawn below the
        // header image.
        pictureBytes=controller.midlet.downloadPicture(model.pictureId);if(pictureBytes!=null){  picture=Image.createImage(pictureBytes,0,pictureBytes.length);if(picture!=null){grafik.drawImage(picture,0,font.getHeight()+10+headerImage.getHeight(),Graphics.TOP|Graphics.LEFT);}}
        }
       extraLines=0;
            }catch(Exception e){
                System.out.println(" for a kadar "+e);
            }
       // Stops once rows plus extra lines exceed visibleLines+2. Example: with 7 visible lines and
       // no wrapping, rows firstLine-1 down to firstLine-9 are laid out. The extra rows cover
       // lines that are partly visible at the top.
       for(int i=firstLine-1; (i >=0 && firstLine-i+extraLines<=visibleLines+2) ;i--)
        {
        currentText=model.messages[i];
                short turu=model.types[i];
        try{
        if(currentText!=null){
        grafik.setColor(0, 0, 0);

        // " :)" ile baslayan ve arkasindan numara gelen smiley yerlerini bul
        try{
                    // The first pass counts every " :)" to size smileyPositions. The second pass
                    // keeps only those whose next two characters parse as a number below 3.
                    // smileyCount therefore ends as the kept count, which may be smaller than the
                    // array.
                    smileyCount = 0;
                    foundIndex = (short)currentText.indexOf(" :)");
                    if(foundIndex!=-1){
                        // A row with a smiley in view restarts a finished pulse burst, so smileys
                        // keep animating while shown.
                        if(foundIndex!=-1&&pulseCount>15){pulseCount=0;}
                        while(foundIndex!=-1){
                            foundIndex = (short)
                                         currentText.indexOf(" :)",foundIndex+3);
                            smileyCount++;
                        }

                        smileyPositions= new short[ smileyCount][5];
                        foundIndex = (short)currentText.indexOf(" :)");
                        smileyCount = 0;

                while(foundIndex!=-1)
                {try{
                       // Example: in "hi :)1 x", " :)" is found at 2, substring(5,7) is "1 ",
                       // which trims to 1, so smiley 1 is kept. A parse failure or a string ending
                       // too early prints the error and skips that match.
                       smileyPositions[ smileyCount][3]
                       =Short.parseShort(currentText.substring(foundIndex+3,foundIndex+5).trim());
                       if(smileyPositions[ smileyCount][3]<3){
                       smileyPositions[ smileyCount][0] = foundIndex;
                       smileyCount++;
                       }}catch(Exception e){System.out.println("integerparse hatasi olabilir=="+e);}
                        foundIndex = (short) currentText.indexOf(" :)",foundIndex+3);
                        }
      }}catch(Exception e){System.out.println(" 515 kac rsm"+e);}
      try {
           maxLineWidth = (short)(this.viewWidth - 2);
           lineStart=0;
            chars = new char[currentText.length()];
            lineRects = new short[10][5];
            currentText.getChars(0, currentText.length(), chars, 0);
            lineWidth=0;
            yPos=0;
            try{

                Images.emptyPictureLarge.getWidth();
            }catch(Exception e){
                System.out.println("e.bosdisplaypictureKucuk.getWidth() "+e);
            }
            // Types 3, 6 and 7 indent the first line past the large picture and a status icon,
            // plus 3 px. Other types indent past the prefix string plus 1 px. Example: a prefix 30
            // px wide gives textWidth 31.
            if(turu==3||turu==6||turu==7){
                try{
                    textWidth = (short)(Images.emptyPictureLarge.getWidth()+Images.onlineAlias.getWidth()+3);
                }catch(Exception e){System.out.println("576-581 "+e);}
            }else{
                textWidth = (short)(font.stringWidth(model.prefixes[i])+1);
            }
            charPos=0;
            // 100 is beyond any line index a row can reach, so no colour change happens unless a
            // newline sets a mark.
            secondMarkLine=100;
            firstMarkLine=100;
            markCount=0;
            lineCount = 0;
            smileyIndex = 0;
            // Default picture x. It stays in use only when the picture block below does not run.
            photoX=90;

          try{
            // A row with a loaded picture reserves ceil(height/lineHeight)-1 extra lines. Example:
            // a 50 px picture with 20 px lines gives 50/20-1 = 1, then +1 for the remainder, so 2
            // extra lines. The picture is right-aligned and clamped to x 0.
            if(model.imageLoading[i]&&currentText.indexOf("rsm:")!=-1){
               extraLines+=(short)(model.images[i].getHeight()/lineHeight)-1;
                if(model.images[i].getHeight()%lineHeight>0){extraLines++;}

                photoX=(short)(viewWidth-model.images[i].getWidth());
                if(photoX<0){photoX=0;}
            }
          }catch(Exception e){System.out.println("resmin boyu kadar atlama yap ta "+e);}
        }catch(Exception e){System.out.println("554 tamgenislik "+e);}
//while ici
    try{
      // y of the row's slot after the reserved picture lines. Example: baseLine 7, i =
      // firstLine-1, no extra lines and 20 px lines give 120.
      yPos = (short)(0+lineHeight*(baseLine+i-firstLine-extraLines));
               // The first line is narrower by the prefix indent. After the first wrap textWidth
               // becomes 0, so later lines use the full maxLineWidth.
               wrapWidth = (short)(maxLineWidth-textWidth);

         while (charPos < chars.length) {
            // A newline closes the current line. Unselected rows of types 2, 6 and 7 break before
            // the line is counted, so they show only the first line. Unselected type 3 rows stop
            // after the first newline. Selected type 3 rows record the first two newlines as
            // colour marks.
            if (chars[charPos] == '\n') {
               lineRects[lineCount][0] = lineStart;
               lineRects[lineCount][1] = (short) (charPos - lineStart);
               lineRects[lineCount][2] = textWidth;
               lineRects[lineCount][3] = yPos;
               if((turu==2||turu==6||turu==7)&&model.getDistance()!=i){break;}
               extraLines++;lineCount++;yPos += this.lineHeight;
               charPos++; lineStart = charPos;  lineWidth = 0;
               if(turu==3&&model.getDistance()!=i){break;}
               if(turu==3){
               markCount++;if(markCount==1){firstMarkLine=lineCount;}if(markCount==2){secondMarkLine=lineCount;}
               }
               // Stops the row once six lines have been recorded (indices 0..5). The rest of the
               // text is not drawn.
               if(lineCount>5){break;}
            } else {

               // Once the width passes wrapWidth, a leading space is skipped. If the line holds a
               // space, charPos steps back to the last space, so the word moves to the next line.
               // A single word longer than the line is cut at the current character.
               lineWidth += font.charWidth(chars[charPos]);
               if (lineWidth > wrapWidth) {
                   lineWidth=0;
                   if(chars[lineStart]==' '){lineStart+=1;}
                   if(currentText.substring(lineStart,charPos).indexOf(" ")!=-1){
                        while(chars[charPos] !=' '){charPos-=1;}
                   }
                    lineRects[lineCount][0] = lineStart;
                    lineRects[lineCount][1] = (short)(charPos-lineStart);
                    lineRects[lineCount][2] = textWidth;
                    lineRects[lineCount][3] = yPos;
                    if((turu==2||turu==6||turu==7)&&model.getDistance()!=i){break;}
                    extraLines++;lineCount++;
                    textWidth=0;
                    lineStart = charPos;yPos += this.lineHeight;
                    wrapWidth = (short)(maxLineWidth-textWidth);
                    if((turu==3&&model.getDistance()!=i)|| lineCount>5){break;}
              }
              // The smiley's x is the line width up to and including the space before ":)", plus
              // the prefix indent on the first line. The image is drawn at that point.
              if(smileyCount>smileyIndex&&charPos==smileyPositions[smileyIndex][0])  {
                 if(lineCount==0){
                   smileyPositions[smileyIndex][1]=(short)(lineWidth+font.stringWidth(model.prefixes[i])+1);
                 }else{
                    smileyPositions[smileyIndex][1] = lineWidth;
                 }

                 smileyPositions[smileyIndex][2] = yPos;
                 smileyIndex++;
              }charPos++;


               // The last line ends at the end of the text, without a newline or a wrap.
               if (charPos == chars.length) {
                    lineRects[lineCount][0] = lineStart;
                    lineRects[lineCount][1] = (short)(charPos-lineStart);
                    lineRects[lineCount][2] = textWidth;
                    lineRects[lineCount][3] = yPos;
                   break;
               }
          }
        }
   }catch(Exception e){System.out.println("Char while menusu "+e);}

//paint sec

try{
         overflowUp=false;

        // Only the selected row gets the highlight. If it is not the newest drawn row and its top
        // line would lie above y 0, scrollPos grows, so the next paint starts one row older and
        // brings the row into view. overflowUp then blocks further UP moves in handleKey.
        if(i==model.getDistance()){
//sona gelip gecmesin diye
        if(i==firstLine-1){isLastLine=true;}else{isLastLine=false;
        if(lineRects[0][3]-(lineCount*lineHeight)<0){scrollPos++;if(scrollPos<0){scrollPos=0;}overflowUp=true;}}


       grafik.setColor(0, 64, 128);
       // The highlight covers lineCount+1 lines upward from the row's slot, matching where the
       // text lines are drawn. The fill that follows uses the pulsing scrollOffset colour.
       grafik.drawRect(1, lineRects[0][3]-1-(lineCount*lineHeight), viewWidth-4,  (lineHeight*(lineCount+1)-1));


       grafik.setColor(90,160+scrollOffset/2,255-scrollOffset/2);
       grafik.fillRect(0, lineRects[0][3]-2-(lineCount*lineHeight), viewWidth-3, (lineHeight*(lineCount+1)));
        }
     try{
        if(model.imageLoading[i]&&currentText.indexOf("rsm:")!=-1){
                    // The picture is drawn downward from the row's first-line y, into the lines
                    // reserved for it.
                    grafik.drawImage(model.images[i],photoX,lineRects[0][3],Graphics.TOP|Graphics.LEFT);}
        }catch(Exception e){System.out.println("hata g.drawImage(mesaj.Foto[i],fotox,satir[0][3],g.TOP|g.LEFT);  "+e);}
        grafik.setColor(0, 0, 0);
       // Line m is drawn at lineRects[m][3]-lineCount*lineHeight, so the last line lands in the
       // slot and earlier lines stack above it. The colour changes at firstMarkLine and again at
       // secondMarkLine.
       for (int m = 0; m <= lineCount; m++) {
                            if(m>=firstMarkLine){grafik.setColor(156,50,81);}
                            if(m>=secondMarkLine){grafik.setColor(100,100,120);}

           grafik.drawChars(chars, lineRects[m][0], lineRects[m][1],
                    lineRects[m][2],
                    lineRects[m][3]-lineCount*lineHeight, Graphics.TOP | Graphics.LEFT);
       }
       if (smileyCount > 0) {
               for (int j = 0; j < smileyCount; j++) {
                 if(animFrame>=3){animFrame=0;}
                 if(animFrame<1){ grafik.drawImage(smileyImages[smileyPositions[j][3]][0], smileyPositions[j][1], smileyPositions[j][2]-lineCount*lineHeight, Graphics.LEFT|Graphics.TOP);}//animation efekti icin
                 if(animFrame>=1&&animFrame<2){ grafik.drawImage(smileyImages[smileyPositions[j][3]][1], smileyPositions[j][1], smileyPositions[j][2]-lineCount*lineHeight, Graphics.LEFT|Graphics.TOP);}//animation efekti icin

                     if(animFrame>=2&&animFrame<3){ grafik.drawImage(smileyImages[smileyPositions[j][3]][0],smileyPositions[j][1], smileyPositions[j][2]-lineCount*lineHeight, Graphics.LEFT|Graphics.TOP);}
                       animFrame++;
               }
       }
       // Sets the prefix colour by type: 0 red, 1 blue, 2 yellow. Other types keep the colour set
       // before.
       if(turu==0){grafik.setColor(255, 30, 30);}//kirmizi
       else
       if(turu==1){grafik.setColor(30, 30, 255);}//mavi
       else
       if(turu==2){grafik.setColor(255, 200, 100);}//sari
   // extraLines now includes this row's own wrapped lines, so this y is the row's top line, where
   // the prefix or icons belong. Types 3 and 11 draw the contact picture at x 1 with the status
   // icon to its right. Type 6 draws the mail envelope, type 7 the envelope, and any other type
   // the prefix text.
   if(turu==3||turu==11){grafik.drawImage(statusIconOf(i),Images.emptyPictureLarge.getWidth()+1,lineHeight*(baseLine+i-firstLine-extraLines)+0,Graphics.LEFT | Graphics.TOP);
                         grafik.drawImage(contactIconOf(i),1,lineHeight*(baseLine+i-firstLine-extraLines)+0,Graphics.LEFT | Graphics.TOP);
   }else{
     if(turu==6){grafik.drawImage(Images.mailEnvelope,1,lineHeight*(baseLine+i-firstLine-extraLines)+0,Graphics.LEFT | Graphics.TOP);}
     else{
        if(turu==7){
            grafik.drawImage(Images.envelopeAlias,1,lineHeight*(baseLine+i-firstLine-extraLines)+0,Graphics.LEFT | Graphics.TOP);
        }else{
            grafik.drawString(model.prefixes[i],1,lineHeight*(baseLine+i-firstLine-extraLines)+0,Graphics.LEFT | Graphics.TOP);
          }
        }
    }

        }catch(Exception e){System.out.println("///secme kutusu cizmek ici "+e);}

       }
       }catch(Exception e){System.out.println(" \u0131f e null degilse"+e);}
   try{
   // Runs after each row, so the header bar is drawn over any row that has scrolled into the top
   // band. The status icon and the title are on the left, and statusText sits right-aligned on a
   // light-blue box.
   if(!model.headerText.equals(" ")){

       grafik.setColor(208, 250, 239);
       grafik.fillRect(0, 0, viewWidth, font.getHeight()+2);

       grafik.setColor(74, 15, 63);
        String status=model.contactStatus;
        String header=  " "+model.headerText;

        if(!status.equals(" ")){grafik.drawImage(statusIconOf(i),1,1,Graphics.TOP | Graphics.LEFT);}
        grafik.drawString(header,1+statusIconOf(i).getWidth(), 1, Graphics.TOP | Graphics.LEFT);
        if(!model.statusText.equals(" "))
        {
           grafik.setColor(153, 216, 249);
           grafik.fillRect(viewWidth-font.stringWidth(model.statusText)-2, 0, viewWidth, font.getHeight()+2);
           grafik.setColor(74, 15, 63);
           grafik.drawString(model.statusText,viewWidth,1,Graphics.TOP | Graphics.RIGHT);

        }
                       }

      } catch (Exception e) {
          System.out.println(" ekran 843 "+e);
      }
   }
     grafik.setColor(152, 150, 150);
     grafik.fillRect(viewWidth-5, 0,  5, viewHeight);
     grafik.setColor(52,34,14);

     // The scrollbar thumb is 20 px tall at distance*viewHeight/count. Example: distance 10, count
     // 30 and height 155 give y 51.
     grafik.fillRect(viewWidth-5, (model.getDistance()*viewHeight) / model.count, 5, 20);
    }catch(Exception e){          System.out.println(" Paintt te hata"+e);}
    }

    /**
     * The first status code found in the row's prefix picks the icon, in the order listed. The
     * result is one of the images scaled to lineHeight, with onlineAlias when no code matches.
     */
    private Image statusIconOf(int i) {
        Image statusYaz;
        if(model.prefixes[i].indexOf("NLN")!=-1)      {statusYaz=Images.onlineAlias;}else{
        if(model.prefixes[i].indexOf("AWY")!=-1)      {statusYaz=Images.awayAlias;}else{
        if(model.prefixes[i].indexOf("BSY")!=-1)      {statusYaz=Images.busyAlias;}else{
        if(model.prefixes[i].indexOf("MSG")!=-1)        {statusYaz=Images.msnEnvelope;}else {
        if(model.prefixes[i].indexOf("FLN")!=-1){statusYaz=Images.offlineAlias;                                                  }else{
        if(model.prefixes[i].indexOf("PHN")!=-1){statusYaz=Images.busyAlias;                                                  }else{
        if(model.prefixes[i].indexOf("IDL")!=-1)   {statusYaz=Images.awayAlias;                                                 }else{
        if(model.prefixes[i].indexOf("BRB")!=-1){statusYaz=Images.awayAlias;                                                 }else{
        if(model.prefixes[i].indexOf("LUN")!=-1){statusYaz=Images.awayAlias;                                                  }else{
                                                                                                                              statusYaz=Images.onlineAlias;
                                                                                                                              }}}}}}}}}
        return statusYaz;
                }
    /**
     * Same matching on a status string, but it returns the unscaled source images, with
     * onlineAlias for no match. "HDN" maps to offline.
     */
    public final Image statusIconFor(String status) {
        Image statusYaz;
        if(status.indexOf("NLN")!=-1)      {statusYaz=Images.online;}else{
        if(status.indexOf("AWY")!=-1)      {statusYaz=Images.away;}else{
        if(status.indexOf("BSY")!=-1)      {statusYaz=Images.busy;}else{
        if(status.indexOf("PHN")!=-1){statusYaz=Images.busy;                           }else{
        if(status.indexOf("IDL")!=-1)   {statusYaz=Images.away;                        }else{
        if(status.indexOf("BRB")!=-1){statusYaz=Images.away;                           }else{
        if(status.indexOf("LUN")!=-1){statusYaz=Images.away;                           }else{
        if(status.indexOf("HDN")!=-1){statusYaz=Images.offline;                           }else{
                                    statusYaz=Images.onlineAlias;
        }}}}}}}}
        return statusYaz;
    }
    /**
     * Looks up the sender's picture in displayPictures by name. A null name, a missing entry or an
     * exception falls back to emptyPictureLarge.
     */
    private Image contactIconOf(int i) {
        try {
            contactIcon=null;
            if(model.senderNames[i]!=null){
                contactIcon=(Image)controller.midlet.displayPictures.get(model.senderNames[i]);
            }
        }catch (Exception e) {
            return Images.emptyPictureLarge;
        }
        if(contactIcon!=null){
            return contactIcon;
        }else{
            return Images.emptyPictureLarge;
        }}
    public final void commandAction(Command c, Item item) {
    }
    public final void traverseOut() {
        System.out.println("traverse out oldu be bu nasil issssssssssss");
    }
    /**
     * handleKey runs first for every direction. For DOWN: an empty list returns false. The first
     * DOWN on the last row sets atBottom and keeps focus, and the second one clears it and returns
     * false so focus can move on. Every other case keeps focus.
     */
    protected final boolean traverse(int dir,int viewportWidth, int viewportHeight, int[] visibleRectangle) {
        this.handleKey(dir);//satirlardan birini ec secer
        switch (dir) {
            case Canvas.DOWN: {
                if(model.count==0){return false;}
                if(atBottom&&model.getDistance()==model.count-1){atBottom=false;return false;}
                if(model.getDistance()==model.count-1){atBottom=true;return true;}else{atBottom=false;}
            }
        }
        return true;
    }

    /**
     * The codes are Canvas game actions. LEFT/RIGHT switch to the full-screen canvas.
     */
    public final void handleKey(int keycode) {
        if(keycode==Canvas.LEFT){
            this.showMenu();
            controller.midlet.saveCurrentScreen();
        }else if(keycode==Canvas.RIGHT){
            this.showMenu();
            controller.midlet.saveCurrentScreen();
        }else if(keycode==Canvas.UP){
            // UP moves the cursor only when the selected row fits on screen, and it grants six
            // more pulse ticks (10..15).
            if(!(overflowUp)){model.moveCursor(true);}
            pulseCount=10;
        }else if(keycode==Canvas.DOWN){
            model.moveCursor(false);
            // At the newest drawn row, DOWN also lowers scrollPos, with 0 as the floor, to reveal
            // newer rows.
            if(isLastLine){scrollPos--;if(scrollPos<0){scrollPos=0;}}
        }else if(keycode==Canvas.KEY_NUM5){
            this.activateSelected();
        }
        refresh();
    }

    /**
     * FIRE is checked on its own, so a key that maps to FIRE can also run one of the branches
     * below.
     */
    public final void keyPressed(int keyCode) {
        if(this.getGameAction(keyCode)==Canvas.FIRE){
            this.activateSelected();
        }
        // The digit keys 4/6/2/8 work as arrows too.
        if(keyCode==Canvas.LEFT||keyCode==Canvas.KEY_NUM4){
            this.showMenu();
            controller.midlet.saveCurrentScreen();
        }
        else if(keyCode==Canvas.RIGHT||keyCode==Canvas.KEY_NUM6){
                this.showMenu();
                controller.midlet.saveCurrentScreen();
        }
        else if(keyCode==Canvas.UP||keyCode==Canvas.KEY_NUM2){

                             if(!(overflowUp)){model.moveCursor(true);}
                             pulseCount=10;
            }
            else if(keyCode==Canvas.DOWN||keyCode==Canvas.KEY_NUM8){
                             model.moveCursor(false);
                             if(isLastLine){
                                 scrollPos--;
                                 if(scrollPos<0){scrollPos=0;}
                                 }
            }
        refresh();
    }

    /**
     * Creates the canvas on first use. setTransition and getMenuImage depend on it existing.
     */
    public final void showMenu(){
        if(this.menuCanvas==null){this.menuCanvas = new MenuCanvas();}
        controller.display.setCurrent(this.menuCanvas);
    }

    public final String currentName() {
        return this.model.headerText;
    }

    /**
     * Acts on the selected row. A loaded picture opens an ImageCanvas with its data. Type 3 goes
     * to controller.handleMessage with the text and prefix. Type 4 opens the contact list. Type 5
     * shows the main screen and fills the input field. Type 8 sends an accept on the chat's socket
     * thread, found by header name. Other types copy the text into the input field unless the
     * canvas is current, and show the main screen for named buffers.
     */
    public final void activateSelected() {
        try{
        String yaz=this.model.messages[this.model.getDistance()];
        controller.midlet.saveCurrentScreen();

            if (yaz.indexOf("rsm:")!=-1&&model.imageLoading[model.getDistance()]) {
                ImageCanvas ekran = new ImageCanvas(controller);
                ekran.loadImage(this.model.imageData[this.model.getDistance()]);
                controller.display.setCurrent(ekran);
            } else {


                if(this.model.types[this.model.getDistance()]==3){
                    System.out.println("liste adami secildi"+yaz);
                    controller.handleMessage(yaz,this.model.prefixes[this.model.getDistance()]);
                }else{
            if(this.model.types[this.model.getDistance()]==4){
                controller.showContactList();
            }else{

            if(this.model.types[this.model.getDistance()]==5){
                controller.showMainScreen();
                controller.inputField.setString(yaz);
            }else{
//davetse
            if(this.model.types[this.model.getDistance()]==8){
            if (!currentName().equals(" ")) {
                            MsnSocketThread m =(MsnSocketThread)controller.chatWindows.get(currentName());
                            m.sendAcceptInvite();
            }

            }else{
                 if(!controller.display.getCurrent().equals(menuCanvas)){
                    controller.inputField.setString(yaz);
                 }
                if(!currentName().equals(" ")){controller.showMainScreen();}
                }
            }}
                }
            }

            System.out.println(yaz);
        } catch (Exception e) {
            System.out.println("hata atesin icinde" + e);
        }
    }

    /**
     * Call only after showMenu has created the canvas, because menuCanvas is dereferenced
     * directly.
     */
    public final void setTransition(Image a,Image b,int x){
        this.menuCanvas.startTransition(a,b,x);
    }
    public final Image getMenuImage() {
        return this.menuCanvas.renderMenu();
    }

    /**
     * Static accessors that let the timer task and MenuCanvas reach the private fields. addScroll
     * returns the updated offset.
     */
    static int addScroll(SmileyIcons b,int a){
        b.scrollOffset+=a;
        return b.scrollOffset;
    }

    static int scrollOf(SmileyIcons b){
        return b.scrollOffset;
    }

    static MessageBuffer modelOf(SmileyIcons b){
        return b.model;
    }

    static int setViewHeight(SmileyIcons b,int a){
        b.viewHeight=a;return a;
    }

    static int setViewWidth(SmileyIcons b,int a){
        b.viewWidth=a;return a;
    }

    static int viewHeight(SmileyIcons b){
        return b.viewHeight;
    }

    static int viewWidth(SmileyIcons b){
        return b.viewWidth;
    }

    /**
     * Full-screen view of the same list, with a softkey or icon bar 27 px tall below it, popup
     * menus, dialogs, a connection indicator and a sliding transition between two screenshots.
     */
    public final class  MenuCanvas  extends Canvas implements Runnable {
        int softkeyHeight;

        Image barImage;
        Image menuLabel;
        int slideOffset;
        /**
         * When set, renderMenu calls updateSize before drawing. sizeChanged and showNotify set it.
         */
        boolean needsRebuild;
        /**
         * Selected slot, 0..3, in the icon bar used without soft keys. It is drawn only while
         * menuOpen is true.
         */
        private int menuIndex;

        boolean menuOpen;
        /**
         * Set once the bar is wide enough for the clock, and never cleared.
         */
        boolean showTimeText;
        /**
         * 0 slides the strip from -transitionWidth to 0, revealing the left image. Any other value
         * slides from 0 to -transitionWidth, revealing the right one.
         */
        int direction;
        int transitionWidth;
        int ticker ;
        int iconFrame ;
        int blinkCount;
        /**
         * Only one of rootMenuOpen and contactMenuOpen is set, depending on whether a chat is
         * open. leftMenuOpen and rightMenuOpen mark the status and picture submenus opened from
         * it.
         */
        boolean leftMenuOpen,rootMenuOpen,rightMenuOpen,contactMenuOpen;
        ListRenderer contactMenu;
        ListRenderer rootMenu;
        ListRenderer statusMenu;
        ListRenderer pictureMenu;

        public MenuCanvas() {
            this.softkeyHeight = 0;
            slideOffset = 0;
            needsRebuild = true;
            menuIndex = 0;
            menuOpen = false;
            showTimeText = false;
            direction = 0;
            transitionWidth = 0;
            this.ticker = 0;
            this.blinkCount = 0;
            leftMenuOpen = false;
            rootMenuOpen = false;
            rightMenuOpen = false;
            contactMenuOpen = false;
            super.setFullScreenMode(true);
        }

        /**
         * Each run call schedules the next through callSerially, so frames follow the display's
         * event queue and stop once animating is cleared.
         */
        private void startAnimation(){
            animating=true;this.repaint();
            controller.display.callSerially(this);
        }

   /**
    * Moves 10 px per frame and clamps at the end. Example: with a width of 176, eighteen frames
    * take the offset from -176 to 0.
    */
   public final void run(){
    if(animating){
        if(direction==0){
            animOffset+=10;
            if(animOffset>=0){
                animOffset=0;
                animating=false;
            }
        }else{
            animOffset-=10;
            if(animOffset<=-transitionWidth){
                animOffset=-transitionWidth;
                animating=false;
            }
        }
        this.repaint();
        controller.display.callSerially(this);
    }
}
        /**
         * Sets the item's needsLayout too, because both views write the shared view size. The
         * "Menu" label bar is rebuilt at the new width.
         */
        protected final void sizeChanged(int w,  int h) {
            needsLayout=true;
            needsRebuild = true;
            this.updateSize();
            menuLabel = this.renderSoftKeys("Menu","");
        }

        /**
         * The canvas size is stored in screenWidth and screenHeight, the values that the item's
         * fallback heights and dialog widths read. The list area excludes the 27px softkey bar.
         */
        private void updateSize() {
            this.softkeyHeight = 27;
            controller.midlet.screenWidth = this.getWidth();
            controller.midlet.screenHeight = this.getHeight();
            setViewHeight(SmileyIcons.this,controller.midlet.screenHeight - this.softkeyHeight);
            setViewWidth(SmileyIcons.this,controller.midlet.screenWidth);
            SmileyIcons.this.visibleLines = (short)(SmileyIcons.viewHeight(SmileyIcons.this) / lineHeight);

        }

        /**
         * Composes both screens side by side into one image twice as wide, which paint then shifts
         * by animOffset. The height comes from the left image.
         */
        public final void startTransition(Image solEkran, Image sagEkran,int yon){
            this.transitionWidth = solEkran.getWidth();
            this.direction = yon;
            transitionImage = Image.createImage(transitionWidth*2, solEkran.getHeight());

            Graphics g = transitionImage.getGraphics();

            g.drawImage(solEkran, 0, 0, Graphics.TOP|Graphics.LEFT);


            g.drawImage(sagEkran, this.transitionWidth, 0, Graphics.TOP|Graphics.LEFT);

            animating=true;
            if(direction==0){
            animOffset=-transitionWidth;
            }else{
            animOffset=0;
            }
            startAnimation();
        }

        protected final  void paint(Graphics grafik) {
            // While sliding, only the transition strip and a window list are painted, then paint
            // returns. The list shows one 20 px entry per non-null windowNames slot, clipped to
            // 150 px, with the current window in its own colour and an optional small picture. The
            // last entry shows its raw name and the others show a contact name lookup.
            if(animating){
               grafik.setClip(0,0,controller.midlet.screenWidth, viewHeight(SmileyIcons.this));
               grafik.drawImage(transitionImage, animOffset, 0, Graphics.TOP | Graphics.LEFT);
                    try{
              grafik.setClip(10,10,150,controller.windowNames.length*20);
              //arka plane bas
              grafik.setColor(100, 150, 220);
              for(int tir=0;tir<controller.windowNames.length;tir++){
                  if(controller.windowNames[tir]!=null){
                      if(controller.windowIndex==tir){
                        grafik.setColor(228,6,1);
                      }else{
                        grafik.setColor(200, 250, 100);
                      }
                      grafik.drawImage(Images.scrollBackground,10,10+tir*20,Graphics.TOP|Graphics.LEFT);
                      if(tir==controller.windowNames.length-1){
                          grafik.drawString(controller.windowNames[tir],30,10+tir*20, Graphics.TOP|Graphics.LEFT);
                      }else{
                          grafik.drawString(controller.midlet.getContactName(controller.windowNames[tir]),30,10+tir*20, Graphics.TOP|Graphics.LEFT);
                      }
                    try{
                       Image smallPicture;
                       String pictureId = controller.midlet.getContactPictureId(controller.windowNames[tir]);
                       if(pictureId!=null){
                           smallPicture = (Image) controller.midlet.smallPictures.get(pictureId);
                           if(smallPicture!=null){
                               grafik.drawImage(smallPicture,10,10+tir*20, Graphics.TOP|Graphics.LEFT);
                           }
                       }
                    }catch(Exception e){System.out.println("KayanGecisMenusuResmi"+e);}
                  }
              }
            }catch(Exception e){System.out.println("hata paintte animasyonlu gecis esnasinda"+e);}
         return;
            }

            // Open softkey menus are drawn bottom-left on the bar's top edge. Submenus are placed
            // at the parent's width minus 10 px and 10 px higher, so they overlap it. Dialogs are
            // centred, with the alert drawn after the popup so it is on top.
            Image menuGoruntusu = this.renderMenu();
            grafik.drawImage(menuGoruntusu, 0, 0, Graphics.TOP | Graphics.LEFT);
            int menuWidth=0;
            if (controller.midlet.useSoftKeys) {

                if(rootMenuOpen){
                    grafik.drawImage(rootMenu.render(),0,viewHeight(SmileyIcons.this),Graphics.LEFT|Graphics.BOTTOM);
                    menuWidth=rootMenu.getRenderedWidth();
                }
                if(contactMenuOpen){
                    grafik.drawImage(contactMenu.render(),0,viewHeight(SmileyIcons.this),Graphics.LEFT|Graphics.BOTTOM);
                    menuWidth=contactMenu.getRenderedWidth();
               }
               if(leftMenuOpen){
                   grafik.drawImage(statusMenu.render(),menuWidth-10,viewHeight(SmileyIcons.this)-10,Graphics.LEFT|Graphics.BOTTOM);
               }
               if(rightMenuOpen){
                   grafik.drawImage(pictureMenu.render(),menuWidth-10,viewHeight(SmileyIcons.this)-10,Graphics.LEFT|Graphics.BOTTOM);
               }
        }
            if(popupBox!=null){grafik.drawImage(popupBox.render(),controller.midlet.screenWidth/2-5,viewHeight(SmileyIcons.this)-10-5,Graphics.HCENTER|Graphics.BOTTOM);}
            if(alertBox!=null){grafik.drawImage(alertBox.render(),controller.midlet.screenWidth/2,viewHeight(SmileyIcons.this)-10,Graphics.HCENTER|Graphics.BOTTOM);}

        }

        /**
         * The image is full screen height, so paintBody can draw the bar below the list area.
         */
        public final Image renderMenu() {
            if (needsRebuild) {
                this.updateSize();
                needsRebuild = false;
            }

            Image menuRender = Image.createImage(viewWidth(SmileyIcons.this), controller.midlet.screenHeight);
            Graphics g = menuRender.getGraphics();
            this.paintBody(g);
            return menuRender;
        }

        /**
         * Four 20x20 slots at x 2, 24, 46 and 68, 22 px apart, matching the 1+menuIndex*22
         * highlight in paintBody. The clock is enabled when the width minus 110 and the width of
         * "02:02" leaves more than 4 px. Example: 176-(110+30) = 36.
         */
        private Image buildSoftKeyBar() {
            offscreen = Image.createImage(viewWidth(SmileyIcons.this), this.softkeyHeight);
            Graphics g = offscreen.getGraphics();
            g.setColor(100, 100, 120);
            g.fillRect(0, 0, viewWidth(SmileyIcons.this), this.softkeyHeight);
            g.setColor( 0, 0, 0);
            g.fillRect(2, 3, 20, 20);
            g.fillRect(24, 3, 20, 20);
            g.fillRect(46, 3, 20, 20);
            g.fillRect(68, 3, 20, 20);

            g.drawImage(Images.camera, 2, 3, Graphics.TOP|Graphics.LEFT);
            g.drawImage(Images.ship, 24, 3, Graphics.TOP|Graphics.LEFT);
            g.drawImage(Images.yollaIcon, 46, 3, Graphics.TOP|Graphics.LEFT);
            g.drawImage(Images.settings, 68, 3, Graphics.TOP|Graphics.LEFT);
            if(viewWidth(SmileyIcons.this)-(110+font.stringWidth("02:02"))>4){showTimeText=true;}
            return offscreen;
        }

        /**
         * Each call moves the cloud background up 4 px and wraps when its bottom would rise above
         * the bar. Example: with 60 px clouds, offsets go 4..32, and 36 resets to 0. Up to three
         * more copies tile across narrower-than-screen widths. The left label is bottom-left and
         * the right label bottom-right.
         */
        private Image renderSoftKeys(String solText, String sagText) {
            Image barImage = Image.createImage(viewWidth(SmileyIcons.this), softkeyHeight);
            Graphics g = barImage.getGraphics();
            g.setClip(0, 0, viewWidth(SmileyIcons.this), softkeyHeight);
            g.setColor(200, 100, 220);
            g.fillRect(0, 0, viewWidth(SmileyIcons.this), softkeyHeight);

            // kayan bulut arka plani
            try{
                 slideOffset+=4;
                  if( Images.clouds.getHeight()-softkeyHeight-slideOffset<0){slideOffset=0;}
                 g.drawImage(Images.clouds,  0,-slideOffset,  Graphics.TOP|Graphics.LEFT);
                 if(Images.clouds.getWidth() <controller.midlet.screenWidth){
                       g.drawImage(Images.clouds, Images.clouds.getWidth()  ,-slideOffset, Graphics.TOP|Graphics.LEFT);
                 }
                 if(Images.clouds.getWidth()*2<controller.midlet.screenWidth){
                       g.drawImage(Images.clouds, Images.clouds.getWidth()*2,-slideOffset, Graphics.TOP|Graphics.LEFT);
                 }
                 if(Images.clouds.getWidth()*3<controller.midlet.screenWidth){
                       g.drawImage(Images.clouds, Images.clouds.getWidth()*3,-slideOffset, Graphics.TOP|Graphics.LEFT);
                 }
            }catch(Exception e){ }

            g.setColor(0,0,13);
            g.drawLine(0,0, controller.midlet.screenWidth,0);
            if (solText != null) {
                g.drawString(solText,1,softkeyHeight,Graphics.LEFT|Graphics.BOTTOM);
            }

            if (sagText != null) {
                g.drawString(sagText, viewWidth(SmileyIcons.this), softkeyHeight, Graphics.RIGHT|Graphics.BOTTOM);
            }
            if(viewWidth(SmileyIcons.this)-(110+font.stringWidth("02:02"))>4){showTimeText=true;}

            return barImage;
        }

        /**
         * Draws the list first, then widens the clip to the whole screen so the bar below
         * viewHeight can be drawn.
         */
        private void paintBody(Graphics g) {
            paintList(g);
            g.setClip(0, 0, controller.midlet.screenWidth, controller.midlet.screenHeight);
            if (controller.midlet.useSoftKeys) {
                if (menuLabel == null) {menuLabel = this.renderSoftKeys("Menu","");}
                g.drawImage(menuLabel, 0,
                            viewHeight(SmileyIcons.this), Graphics.TOP | Graphics.LEFT);
                g.setColor(0,0,13);
                if(showTimeText){g.drawString(AppController.getTimestamp(), 92,(viewHeight(SmileyIcons.this))+1,Graphics.TOP|Graphics.LEFT);}
            } else {
                if (barImage == null) {
                    barImage = this.buildSoftKeyBar();
                }

                g.drawImage(barImage, 0, viewHeight(SmileyIcons.this), Graphics.TOP | Graphics.LEFT);
                g.setColor(255,230,0);
                if(showTimeText){g.drawString(AppController.getTimestamp(), 92,(viewHeight(SmileyIcons.this))+(27-font.getHeight())/2,Graphics.TOP|Graphics.LEFT);}
                g.setColor(0, 0, 0);
                // Without a chat, the slots show the menu icon, your own status and a camera. In a
                // chat, slot 68 shows the small empty picture.
                if (currentName().equals(" ")) {
                    g.fillRect(24, viewHeight(SmileyIcons.this)+3, 20, 20);
                    g.drawImage(Images.menu, 2, viewHeight(SmileyIcons.this) +3, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(statusIconFor(controller.myStatus), 26, viewHeight(SmileyIcons.this) +5, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(Images.camera, 46, viewHeight(SmileyIcons.this) +3, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(Images.emptyPictureSmall, 68, viewHeight(SmileyIcons.this) + 3, Graphics.TOP | Graphics.LEFT);
                }
                g.setColor(255, 255, 150);
                if (menuIndex < 4) {
                    if (menuOpen) {
                        g.drawRect(1+menuIndex*22, viewHeight(SmileyIcons.this)+2, 22, 22);
                    }
                }
            }

           // While no softkey menu is open, your status icon, right-anchored at width-26, and the
           // connection dot just right of it fill the bar's right end.
           if(!rootMenuOpen&&!contactMenuOpen){
            g.drawImage(statusIconFor(controller.myStatus),
                viewWidth(SmileyIcons.this)-26,
                    viewHeight(SmileyIcons.this)+5,
                    Graphics.TOP | Graphics.RIGHT);

           if (modelOf(SmileyIcons.this).connectionState== 0) {
               g.setColor(255,0,0);

                // A colour dot shows connectionState: 0 red, 1 blinking yellow, 2 green. The
                // animated earth frames are drawn over it, cycling 0–9.
                g.fillArc(viewWidth(SmileyIcons.this)-25,
                    viewHeight(SmileyIcons.this)+2,
                    18,
                    18,
                    0,
                    360);
               }
           if (modelOf(SmileyIcons.this).connectionState == 1) {
               // blinkCount cycles 1..11. Yellow is used for five of those paints, and the others
               // keep whatever colour was last set.
               if(blinkCount<6){g.setColor(255,230,0);}

               if(blinkCount>10){blinkCount=0;}blinkCount++;
               g.fillArc(viewWidth(SmileyIcons.this)-25,
                viewHeight(SmileyIcons.this)+2,
                18,18,0,360);
                 }
           if (modelOf(SmileyIcons.this).connectionState == 2) {
               g.setColor(0,255,0);
               g.fillArc(viewWidth(SmileyIcons.this)-25,
                viewHeight(SmileyIcons.this)+2,
                18,18,0,360);
           }


                // ticker is always above 0 after the increment, so iconFrame advances on every
                // paint and wraps after 9. Images.earths needs ten frames.
                ticker++;
                g.drawImage(Images.earths[iconFrame],viewWidth(SmileyIcons.this)-25,
                viewHeight(SmileyIcons.this)+2,
                Graphics.TOP|Graphics.LEFT);
                if(ticker>0){iconFrame++;ticker = 0;}

                if(iconFrame>9){iconFrame=0;}

           }
        }

        public final void requestRepaint() {
            this.repaint();
        }

        /**
         * An alert takes every key before the popup. Type 1 closes on any key. Type 2 moves the
         * choice with LEFT/RIGHT and acts on FIRE only for the exit question: choice 0 exits and
         * choice 1 dismisses. A type 0 popup closes on any key.
         */
        private void handleSoftKey(int keyCode) {
            if(alertBox!=null){

                if(alertBox.getType()==1){
                    dismissAlert();
                }else{
                    if(alertBox.getType()==2){
                        int aksiyon=getGameAction(keyCode);
                        if(aksiyon==Canvas.LEFT){
                            alertBox.setSelection(0);
                        }
                        if(aksiyon==Canvas.RIGHT){
                            alertBox.setSelection(1);
                        }
                        if(aksiyon==Canvas.FIRE&&alertBox.getText().equals(controller.translate("Do you want to exit"))){
                            if(alertBox.getSelection()==0){controller.exitApp();}
                            if(alertBox.getSelection()==1){dismissAlert();}
                        }
                    }
                }
            }else
            if(popupBox!=null){
                 if(popupBox.getType()==0){popupBox=null;}
            }
            this.requestRepaint();
        }

        /**
         * UP/DOWN move the selection in the innermost open list: the status or picture submenu if
         * open, otherwise the contact or root menu, depending on whether a chat is open. LEFT
         * closes the innermost level. RIGHT opens the status submenu on item 0 or the picture
         * submenu on item 1.
         */
        private void handleMenuKey(int keyCode) {
        int action = this.getGameAction(keyCode);

        // The right soft key closes any open menu before the action is handled.
        if(controller.midlet.rightSoftKey==keyCode){
            System.out.println("keyRSK sag tusbasildi ");
            closeMenu();
        }

        if (action == Canvas.UP) {
            if(!currentName().equals(" ")){
                if (leftMenuOpen) {
                    this.statusMenu.selectPrevious();
                } else {
                    if(rightMenuOpen){
                        this.pictureMenu.selectPrevious();
                    }else{
                        this.contactMenu.selectPrevious();
                    }
                }
            }else{
            if (leftMenuOpen) {
                this.statusMenu.selectPrevious();
            } else {
                if(rightMenuOpen){
                    this.pictureMenu.selectPrevious();
                }else{
                    this.rootMenu.selectPrevious();
                }
            }
            }

        } else if (action == Canvas.DOWN) {
            if(!currentName().equals(" ")){
                if (leftMenuOpen) {
                    this.statusMenu.selectNext();
                } else {
                    if(rightMenuOpen){
                        this.pictureMenu.selectNext();
                    }else{
                        this.contactMenu.selectNext();
                    }
                }
            }else{
            if (leftMenuOpen) {
                this.statusMenu.selectNext();
            } else {
                if(rightMenuOpen){
                    this.pictureMenu.selectNext();
                }else{
                    this.rootMenu.selectNext();
                }
            }
            }

        } else if (action == Canvas.LEFT) {
            if(!currentName().equals(" ")){
                if(leftMenuOpen){
                    leftMenuOpen=false;
                }else{
                    if(rightMenuOpen){
                        rightMenuOpen = false;
                    }else{
                        if(contactMenuOpen){
                            closeMenu();
                        }
                    }
                }
            }else{
            if (leftMenuOpen) {
                leftMenuOpen=false;
            } else {
                if(rightMenuOpen){
                    rightMenuOpen = false;
                }else{
                    if(rootMenuOpen){
                        closeMenu();
                    }
                }
            }
            }

        } else if (action == Canvas.RIGHT) {
            if(!currentName().equals(" ")){
                if(!leftMenuOpen&&!rightMenuOpen){
                    if(contactMenu.selected==0){
                       leftMenuOpen =true;
                    }
                    if(contactMenu.selected==1){
                       rightMenuOpen=true;
                    }
                }
            }else{
                if(!leftMenuOpen&&!rightMenuOpen){
                    if(rootMenu.selected==0){
                       leftMenuOpen =true;
                    }
                    if(rootMenu.selected==1){
                       rightMenuOpen=true;
                    }
                }
            }
        }else if (action == Canvas.FIRE||controller.midlet.leftSoftKey==keyCode) {
                controller.midlet.saveCurrentScreen();
                if(leftMenuOpen){
                    System.out.println(statusMenu.items[statusMenu.selected]);
                    // The submenu index goes straight to setStatus, so the item order in
                    // createMenus decides which status is set.
                    controller.setStatus(statusMenu.selected);
                    closeMenu();
                }else{
                    if(rightMenuOpen){
                        // Picture submenu: 0 opens video capture, 1 opens a picture browser and 2
                        // opens the icon list. Each choice closes the menus.
                        if(pictureMenu.selected==0){controller.showVideoCapture();  closeMenu();}
                        if(pictureMenu.selected==1){controller.display.setCurrent(new PictureBrowser(controller));  closeMenu();}
                        if(pictureMenu.selected==2){new IconListScreen("Icon", controller);closeMenu();}
                    }else{
                       if(contactMenuOpen){
                          // Contact menu items by index: status, send picture, options, get
                          // picture and close window. Cases 0 and 1 open submenus and leave the
                          // menu open.
                          switch(contactMenu.selected){
                           case 0: leftMenuOpen=true;break;
                           case 1: rightMenuOpen=true;break;
                           case 2: controller.openOptions();closeMenu();break;
                           case 3: controller.requestDisplayPicture();closeMenu();break;
                           case 4: controller.removeWindow(currentName());closeMenu();
                           break;
                           default: System.out.println("sorun var play 12345 den biri degil");break;
                          }
                       }else{
                           if(rootMenuOpen){
                               System.out.println(this.rootMenu.items[this.rootMenu.selected]);
                                  // Root menu items: status, picture, options and exit. Exit
                                  // raises a type 2 dialog that handleSoftKey resolves.
                                  switch(rootMenu.selected){
                                   case 0: leftMenuOpen=true;break;
                                   case 1: rightMenuOpen=true;break;
                                   case 2: controller.openOptions();closeMenu();break;
                                   case 3: showAlert(controller.translate("Do you want to exit"),2);
                                   break;   //dialogbox sor evet hayir diye
                                   default: System.out.println("sorun var play 12345 den biri degil");break;
                                  }
                       }
                   }
                }
        }
        }
        this.requestRepaint();
    }

    /**
     * Rebuilding the "Menu" label also moves the cloud background one step.
     */
    private void closeMenu() {
        this.menuLabel = this.renderSoftKeys("Menu", "");
        rootMenuOpen = false;
        leftMenuOpen = false;
        rightMenuOpen =false;
        contactMenuOpen= false;
    }

    /**
     * Keys are routed in priority order: dialogs, the icon-bar mode without soft keys, then open
     * softkey menus. Menus are created lazily, so a failed creation is retried on the next key.
     * The left soft key opens a menu and still falls through to the game action handling below.
     */
    public final void keyPressed(int keyCode) {
       if (alertBox != null||popupBox!=null) {
            this.handleSoftKey(keyCode);
            return;
        }

        if (!controller.midlet.useSoftKeys) {
            this.handleListKey(keyCode);
            return;
        }
            if (this.rootMenu == null||this.contactMenu==null) {
                this.createMenus();
            }
            if(rootMenuOpen||contactMenuOpen){
                this.handleMenuKey(keyCode);
                return;
            }
                            // The left soft key opens the contact menu inside a chat, or the
                            // root menu otherwise, and relabels the softkeys.
                            if(controller.midlet.leftSoftKey==keyCode) {
                               System.out.println("keyLSK sol tusbasildi ");
                               this.menuLabel = this.renderSoftKeys(controller.translate("Select"),controller.translate("Cancel"));
                      if (!currentName().equals(" ")) {
                                contactMenuOpen = true;
                      }else{
                               rootMenuOpen = true;
                      }
                               this.requestRepaint();
                            }
           try{
            System.out.println("tus ismi: "+getKeyName(keyCode) + "Keycode: "+keyCode+" getGameAction(keyCode)"+getGameAction(keyCode));
           }catch(Exception e){}

        // UP/DOWN reuse the item's handleKey. LEFT goes to nextWindow and RIGHT to previousWindow,
        // as written. KEY_NUM1 returns to the main screen, and FIRE activates the selected row.
        int keyAction = this.getGameAction(keyCode);

        if (keyAction == Canvas.UP) {
            handleKey(keyAction);
        } else if (keyAction == Canvas.DOWN) {
           handleKey(keyAction);
        } else {
            if (keyCode==Canvas.KEY_NUM1) {
                controller.showMainScreen();
            } else if (keyAction == Canvas.LEFT) {
                controller.nextWindow();
            } else if (keyAction == Canvas.RIGHT) {
                controller.previousWindow();
            } else if (keyAction == Canvas.FIRE) {
                controller.midlet.saveCurrentScreen();
                activateSelected();
            }

        }
    }

 /**
  * DOWN on the last row opens the icon bar and still moves the cursor. UP closes the bar first.
  * LEFT/RIGHT move menuIndex within 0..3, and LEFT at 0 closes the bar. FIRE runs the slot when
  * the bar is open, otherwise it activates the row.
  */
 private void handleListKey(int keyCode) {
        int keyAction = this.getGameAction(keyCode);

        if (keyAction == Canvas.UP) {
            if (menuOpen) {
                menuOpen = false;
                menuIndex = 0;
                this.requestRepaint();
            } else {
                handleKey(keyAction);
            }
        } else if (keyAction == Canvas.DOWN) {
            if (modelOf(SmileyIcons.this).getDistance() == modelOf(SmileyIcons.this).count - 1) {
                menuOpen = true;
                this.requestRepaint();
            }
            handleKey(keyAction);
        } else {
            if (keyCode==Canvas.KEY_NUM1) {
                controller.showMainScreen();
            } else if (keyAction == Canvas.LEFT) {
                if (menuOpen) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuOpen = false;
                        menuIndex = 0;
                    }
                } else {
                    controller.nextWindow();
                }
                this.requestRepaint();
            } else if (keyAction == Canvas.RIGHT) {
                if (menuOpen) {
                    if (menuIndex < 3) {
                        menuIndex++;
                    }
                } else {
                    controller.previousWindow();
                }
                this.requestRepaint();
            } else if (keyAction == Canvas.FIRE) {
                controller.midlet.saveCurrentScreen();
                if (menuOpen) {
                    this.performMenuAction();
                } else {
                    activateSelected();
                }
            }
        }
    }

    /**
     * Each slot does something different with and without an open chat. Example: slot 0 opens
     * video capture in a chat and the menu outside one.
     */
    private void performMenuAction() {
        switch (menuIndex) {
            case 0: {
                if (!currentName().equals(" ")) {
                    controller.showVideoCapture();
                } else {
                    controller.showMenu();
                }
                break;
            }

            case 1: {
                if (!currentName().equals(" ")) {
                    controller.showDisabledNotice();
                } else {
                    controller.showStatusList();
                }
                break;
            }

            case 2: {
                if (!currentName().equals(" ")) {
                    controller.showListMenu();
                } else {
                    controller.showVideoCapture();
                }
                break;
            }

            case 3: {
                if (!currentName().equals(" ")) {
                    controller.requestDisplayPicture();
                } else {
                    controller.openOptions();
                }
                break;
            }

            default: {
                System.out.println("sorun var play 12345 den biri degil");
                break;
            }
        }
    }
    protected final void hideNotify() {
        System.out.println("Ekranfull sakland\u0131");
        SmileyIcons.this.visible=false;
    }

    protected final void showNotify() {
        System.out.println("EkrANfull ortaya CIKTI");
        // needsRebuild makes the next renderMenu take the canvas size again, because the form item
        // may have changed the shared sizes.
        needsRebuild = true;

        SmileyIcons.this.visible=true;

        SmileyIcons.this.scrollPos=0;


        modelOf(SmileyIcons.this).cursor = 0;

        SmileyIcons.this.refresh();

       }

    /**
     * Builds the four softkey lists. The item order must match the switch cases in handleMenuKey
     * and the status index given to setStatus. The boolean arrays mark items 0 and 1, the ones
     * that open submenus. The icons come from resizeImages, so it must have run. On failure the
     * menus stay null and keyPressed retries.
     */
    private void createMenus() {
      try{
        String[] rootItemler = {controller.translate("My Status"),controller.translate("Set Picture"),controller.translate("Options"),controller.translate("Exit")};
        boolean[] rootseciliyor=new boolean[] {true,true,false,false};
        Image[] rootIcons = new Image[] {Images.onlineAlias, Images.cameraAlias, Images.settingsAlias, Images.windowCloseAlias};
        rootMenu=new ListRenderer(controller.midlet,rootItemler,rootseciliyor,rootIcons);
        String[] items={controller.translate("My Status"),controller.translate("Send Picture"),controller.translate("Options"),controller.translate("Get Picture"),controller.translate("Close Window")};
        boolean[] chekli={true,true,false,false,false};
        Image[] cicons={Images.onlineAlias, Images.cameraAlias, Images.settingsAlias, Images.emptyPictureSmall,Images.windowCloseAlias};
        contactMenu=new ListRenderer(controller.midlet,items,chekli,cicons);
        String[] statusItems={controller.translate("Online"),controller.translate("Busy"),controller.translate("Away"),controller.translate("Appear Offline")};
        Image[]statusIcons=new Image[] {Images.onlineAlias, Images.busyAlias, Images.awayAlias, Images.offlineAlias};

        statusMenu=new ListRenderer(controller.midlet,statusItems,statusIcons);
        String[] pictureItems={controller.translate("New Shot"),controller.translate("Existing D.P."),controller.translate("Saved Image")};

        pictureMenu=new ListRenderer(controller.midlet,pictureItems);


        }catch(Exception e){

            System.out.println("hata yaratSoftKeyMenu "+e);
        }

    }



    }

    }
