/*
 * Shows a full-screen live camera view with a two-row menu (capture, back) under it, and passes
 * captured image bytes to the owning ScreenController. startCamera creates and realizes the player
 * and sizes the video, and startPlayer and stopPlayer switch live playback on and off. paint lays
 * the screen out on its first call after startCamera sets needsLayout. Choosing capture starts a
 * thread whose run calls takeSnapshot, which reads its format from the shared
 * ScreenController.imageOptions string that the left and right keys rewrite. Failures are not
 * thrown to callers; they are kept in errorTitle and errorMessage and drawn in the top-left corner
 * on the next paint.
 */
package Rise;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

// kamera capture yapma ekran iste budur.

final class CameraCanvas extends Canvas implements Runnable
{

    /**
     * Supplies the midlet settings, the screen restore on leave and the showImage target for
     * snapshots.
     */
    private final ScreenController owner;

    private Player player = null;

    private VideoControl videoControl = null;

    /**
     * True from a successful start in startPlayer until stopPlayer or stopCamera; it keeps the
     * player from being started or stopped twice.
     */
    private boolean playing = false;

    /**
     * When non-null, paint draws it on top of everything, with errorMessage on the line below;
     * nothing in this class sets it back to null.
     */
    private String errorTitle = null;

    private String errorMessage = null;

    /**
     * Set by startCamera so the next paint recomputes positions through layout; paint clears it
     * afterwards.
     */
    boolean needsLayout = true;

    int screenWidth;

    int screenHeight;

    /**
     * Video area size as reported by the VideoControl; it is used both to centre the video and to
     * place the menu under it.
     */
    int videoWidth = 0;

    int videoHeight;

    Font font;

    /**
     * Snapshot width parsed from imageOptions; widthStep is that width divided by 20, the unit the
     * left and right keys change and the slider dot in paint shows.
     */
    int cameraWidth;

    int widthStep;

    int lineHeight;

    int leftX;

    /**
     * Widest menu label in pixels and the width of every menu box; measureMenu only ever raises
     * it.
     */
    int maxLabelWidth = 0;

    /**
     * Index of the highlighted menu row: 0 is capture, 1 is back.
     */
    private int selected = 0;

    int videoX = 0;

    int videoY = 0;

    /**
     * Row labels in drawing order; keyPressed acts only on indexes 0 and 1, so a longer array
     * needs matching cases there.
     */
    public String[] menuItems = new String[2];

    /**
     * Fixes the font and line height used by layout and parses the snapshot width. The substring
     * starts 6 characters after "width" to skip "width=" and ends at "&height": for
     * "...&width=160&height=120" it yields 160, so cameraWidth is 160 and widthStep is 8. Any
     * parse failure leaves widthStep at 5.
     */
    CameraCanvas(ScreenController owner)
    {
        this.owner = owner;
        setFullScreenMode(true);
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        lineHeight = font.getHeight();
        menuItems[0] = MsnRise.translate("Capture");
        menuItems[1] = MsnRise.translate("Back");
        try
        {
            cameraWidth = Integer.parseInt(ScreenController.imageOptions.substring(ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));
            widthStep = cameraWidth / 20;
        }
        catch (Exception ex)
        {
            widthStep = 5;
        }
    }

    /**
     * Raises maxLabelWidth to the widest label in the current font; the value never shrinks, so a
     * shorter label set still gets the old box width.
     */
    private void measureMenu()
    {
        for (int i = 0; i < menuItems.length; i++)
        {
            if (font.stringWidth(menuItems[i]) > maxLabelWidth)
            {
                maxLabelWidth = font.stringWidth(menuItems[i]);
            }
        }
    }

    /**
     * Opens a capture player, preferring the second camera when the midlet asks for it and falling
     * back to the default camera if that throws. The player must be realized before getControl can
     * return a VideoControl; without one the camera is closed again and an error is recorded.
     * Playback is not started here, so startPlayer is still needed.
     */
    public final void startCamera()
    {
        try
        {
            // Resets the highlight to capture and makes the next paint lay the screen out again
            // for the new video size.
            selected = 0;
            needsLayout = true;

            if (owner.midlet.useSecondCamera)
            {
                try
                {
                    player = Manager.createPlayer("capture://devcam1");
                }
                catch (Exception ex)
                {
                    System.out.println("hata oldu Manager.createPlayer(capture: devcam1) desteklenmiyor" + ex);
                    player = Manager.createPlayer("capture://video");
                }

            }
            else
            {
                player = Manager.createPlayer("capture://video");
            }
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");

            if (videoControl == null)
            {
                stopCamera();
                errorTitle = "Unsupported:";
                errorMessage = "Can't get video control";
                return;
            }

            // USE_DIRECT_VIDEO binds the video to this canvas; the size and location calls that
            // follow work in this mode.
            videoControl.initDisplayMode(
                VideoControl.USE_DIRECT_VIDEO, this);
            try
            {
                // The video width is the shorter screen side minus two menu rows and a 10-pixel
                // margin, and the height is 3/4 of it. On a 240x320 screen with 16-pixel lines
                // this gives 240-32-10 = 198 wide and (198/4)*3 = 147 high; anything under 20
                // becomes 40.
                int Hsize = owner.midlet.screenWidth - 2 * lineHeight - 10;
                if (owner.midlet.screenWidth > owner.midlet.screenHeight)
                {
                    Hsize = owner.midlet.screenHeight - 2 * lineHeight - 10;
                }
                if (Hsize < 20)
                {
                    Hsize = 40;
                }
                videoControl.setDisplaySize(Hsize, (Hsize / 4) * 3);
            }
            catch (MediaException ex)
            {
                System.out.println("setDisplaySize camera hatasi==" + ex);
                errorTitle = "MediaException:";
                errorMessage = ex.getMessage();
            }
            catch (Exception ex)
            {
            }

            // A reported size under 2 pixels is replaced with 240x160, so layout still has a box
            // to centre and place the menu under.
            videoWidth = videoControl.getDisplayWidth();
            videoHeight = videoControl.getDisplayHeight();
            if (videoWidth < 2)
            {
                videoWidth = 240;
            }
            if (videoHeight < 2)
            {
                videoHeight = 160;
            }

            repaint();
        }
        catch (IOException ioex)
        {
            // Each failure closes whatever was opened and keeps the message for paint to show.
            stopCamera();
            errorTitle = "IOException:";
            errorMessage = ioex.getMessage();
        }
        catch (MediaException mecx)
        {
            stopCamera();
            errorTitle = "MediaException:";
            errorMessage = mecx.getMessage();
        }
        catch (SecurityException secx)
        {
            stopCamera();
            errorTitle = "SecurityException";
            errorMessage = secx.getMessage();
        }
    }

    /**
     * Can run when there is no player, in which case it only clears videoControl; errors from
     * close are printed, not rethrown.
     */
    public final void stopCamera()
    {
        try
        {
            if (player != null)
            {
                player.close();
                player = null;
                playing = false;
            }
            videoControl = null;
        }
        catch (Exception ex)
        {
            System.out.println("duzgun discard edilemedi" + ex);
        }
    }

    /**
     * Lays out the application on-screen by arranging the menu and
     * placing the video at a convenient location.
     */
    private void layout()
    {
        // Label widths must be known before leftX can centre the menu boxes.
        measureMenu();
        screenWidth = getWidth();
        screenHeight = getHeight();
        lineHeight = font.getHeight();
        leftX = (screenWidth - maxLabelWidth) / 2;


        // The video is centred horizontally and set one sixth of the free height down. paint
        // starts the menu at videoY * 2 + videoHeight, so the gap below the video matches the gap
        // above it. With a 320-pixel screen and 147-pixel video, videoY is 173/6 = 28 and the menu
        // starts at 203.
        videoX = (screenWidth - videoWidth) / 2;
        // video picture position
        videoY = ((screenHeight - videoHeight) / 6);
        // If startCamera left videoControl null, the exception thrown here is swallowed and only
        // the menu is placed.
        try
        {
            videoControl.setDisplayLocation(videoX, videoY);
        }
        catch (OutOfMemoryError ex)
        {

            errorTitle = "OutOfMemoryError";
            errorMessage = ex.getMessage();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Paints the application's graphics in the display.
     */
    public final void paint(Graphics g)
    {
        if (needsLayout)
        {
            layout();
            needsLayout = false;
        }
        // The whole screen is cleared first, then each row gets a filled box and a border; rows
        // are lineHeight + 3 pixels apart from the menu top.
        g.setColor(0xd8, 0xfa, 0xdf);
        g.fillRect(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < menuItems.length; i++)
        {
            g.setColor(0xa2, 0xf3, 0xff);
            g.fillRect(leftX - 1, videoY * 2 + videoHeight
                       + (i * (lineHeight + 3)) + 1, maxLabelWidth + 1, lineHeight);
            g.setColor(0x03, 0x7a, 0xfe);
            g.drawRect(leftX - 2, videoY * 2 + videoHeight
                       + (i * (lineHeight + 3)), maxLabelWidth + 2, lineHeight + 1);
        }

        // The selected row is filled again in a darker colour so it stands out; the check keeps
        // indexes past the two rows from drawing.
        g.setColor(63, 179, 211);
        if (selected < 2)
        {
            g.fillRect(leftX - 1,
                       videoY * 2 + videoHeight + (selected * (lineHeight + 3)) + 1,
                       maxLabelWidth + 1, lineHeight);
        }

        // Paint the menu labels.
        g.setColor(0x98, 0x25, 0x9e);
        for (int i = 0; i < menuItems.length; i++)
        {
            g.drawString(menuItems[i], leftX,
                         videoY * 2 + videoHeight + (i * (lineHeight + 3)) + 3,
                         Graphics.TOP | Graphics.LEFT);
        }
        // A 100-pixel track with a dot that moves 5 pixels per widthStep: the dot's centre sits on
        // the track's left end at step 0 and on its right end at step 20, showing the width chosen
        // with the left and right keys.
        g.setColor(0, 0, 0);
        g.drawLine(screenWidth / 2 - 46, screenHeight - 6, screenWidth / 2 + 54, screenHeight - 6);
        g.setColor(100, 150, 0);
        g.fillArc(screenWidth / 2 - 50 + widthStep * 5, screenHeight - 10, 8, 8, 0, 360);
        // Errors are drawn last so they stay on top of the menu.
        if (errorTitle != null)
        {
            g.setColor(0);
            g.drawString(errorTitle, 1, 1, Graphics.TOP | Graphics.LEFT);
            if (errorMessage != null)
            {
                g.drawString(errorMessage, 1, 1 + g.getFont().getHeight(),
                             Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Starts the player.
     */
    final synchronized void startPlayer()
    {
        // Runs only when a player exists and is not running; playing is set only after start and
        // setVisible succeed, so a failed start can be tried again.
        if (player != null && playing == false)
        {
            try
            {
                player.start();
                videoControl.setVisible(true);
                playing = true;
            }
            catch (OutOfMemoryError ex)
            {

                errorTitle = "OutOfMemoryError";
                errorMessage = ex.getMessage();
            }
            catch (MediaException mex)
            {
                errorTitle = "Mediaexception:";
                errorMessage = mex.getMessage();
            }
            catch (SecurityException secx)
            {
                errorTitle = "SecurityException";
                errorMessage = secx.getMessage();
            }
        }
    }

    /**
     * Stops the player.
     */
    final synchronized void stopPlayer()
    {
        if (player != null)
        {
            if (playing == true)
            {
                try
                {
                    // The video is hidden before the player stops; playing is cleared even if stop
                    // throws, so a later startPlayer will call start again.
                    videoControl.setVisible(false);
                    player.stop();
                }
                catch (MediaException mex)
                {
                    errorTitle = "MediaException:";
                    errorMessage = mex.getMessage();
                }
                playing = false;
            }
        }
    }

    /**
     * Takes a snapshot in the background thread.
     */
    public final void run()
    {
        // Body of the thread created by startCapture, so the snapshot does not block the key
        // handler; any exception becomes an on-screen error and a repaint.
        try
        {
            takeSnapshot();
        }
        catch (Exception ex)
        {
            errorTitle = "Exception:";
            errorMessage = ex.toString();
            repaint();
        }
    }

    /**
     * Leaves the capture application.
     */
    private void leave()
    {
        // The camera is closed before the previous screen comes back, so the player is released on
        // exit.
        stopCamera();
        owner.midlet.restoreScreen();
    }

    /**
     * Starts capturing an image.
     */
    private void startCapture()
    {
        // A new thread is created for each capture press.
        Thread snapShotThread = new Thread(this);
        snapShotThread.start();
    }

    /**
     * Handles key presses.
     *
     * @param keyCode The key's code.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);


        // Up and down move the highlight between rows 0 and 1 and stop at either end.
        if (gameAction == Canvas.UP)
        {
            if (selected > 0)
            {
                selected--;
            }
            else
            {
                selected = 0;
            }

        }
        else if (gameAction == Canvas.DOWN)
        {
            if (selected < 1)
            {
                selected++;
            }

        }
        else if (gameAction == Canvas.FIRE)
        {

            // Fire acts on the highlighted row: 0 takes a snapshot, 1 leaves the camera screen.
            switch (selected)
            {
            case 0:
                startCapture();
                break;
            case 1:
                leave();
                break;
            default:
                System.out.println("sorun var play 12345 den biri degil");
            }
        }
        // Right or the 6 key, unless the key also maps to left, widens the snapshot by one
        // 20-pixel step. The width is read back from imageOptions, turned into a step, raised by
        // one up to 20 and written back with a 4:3 height: width 160 gives step 8, then 9, so
        // width 180 and height 135. Everything from "&width" onward is replaced, so options after
        // the height are dropped.
        if (gameAction != Canvas.LEFT && keyCode != '4' && (gameAction == Canvas.RIGHT || keyCode == '6'))
        {

            // Options without a width field are left untouched.
            if (ScreenController.imageOptions.indexOf("width") != -1)
            {
                System.out.println("burda kamera yazisi ne oona bak'yorzu===" + ScreenController.imageOptions.substring(ScreenController.imageOptions.indexOf("width")));
                System.out.println(ScreenController.imageOptions.substring
                                   (ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));
                cameraWidth = Integer.parseInt(ScreenController.imageOptions.substring
                                               (ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));

                widthStep = cameraWidth / 20;
                if (widthStep < 20)
                {
                    widthStep++;
                }
                int wdt = widthStep * 20;
                System.out.println(ScreenController.imageOptions.substring(0, ScreenController.imageOptions.indexOf("&width"))
                                   + "&width=" + wdt + "&height=" + ((wdt * 3) / 4));
                ScreenController.imageOptions = ScreenController.imageOptions.substring(0, ScreenController.imageOptions.indexOf("&width"))
                                                + "&width=" + wdt + "&height=" + ((wdt * 3) / 4);

            }
        }
        else if (gameAction == Canvas.LEFT || keyCode == '4')
        {
            // Left or the 4 key does the same in the other direction, lowering the step by one
            // down to 0: width 160 becomes 140 with height 105.
            if (ScreenController.imageOptions.indexOf("width") != -1)
            {
                System.out.println("burda kamera yazisi ne oona bak'yorzu===" + ScreenController.imageOptions.substring(ScreenController.imageOptions.indexOf("width")));
                System.out.println(ScreenController.imageOptions.substring
                                   (ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));
                cameraWidth = Integer.parseInt(ScreenController.imageOptions.substring
                                               (ScreenController.imageOptions.indexOf("width") + 6, ScreenController.imageOptions.indexOf("&height")));

                widthStep = cameraWidth / 20;
                if (widthStep > 0)
                {
                    widthStep -= 1;
                }
                int wdt = widthStep * 20;
                System.out.println(ScreenController.imageOptions.substring(0, ScreenController.imageOptions.indexOf("&width"))
                                   + "&width=" + wdt + "&height=" + ((wdt * 3) / 4));
                ScreenController.imageOptions = ScreenController.imageOptions.substring(0, ScreenController.imageOptions.indexOf("&width"))
                                                + "&width=" + wdt + "&height=" + ((wdt * 3) / 4);

            }
            // sayfnin sol kismina gidince cammerwidthi azalt
        }
        // Repaints after every key so the highlight and the width dot follow the change.
        repaint();
    }

    /**
     * Takes a snapshot.
     */
    private void takeSnapshot()
    {
        // The live view is hidden before the snapshot; nothing in this method makes it visible
        // again.
        try
        {
            videoControl.setVisible(false);
        }
        catch (Exception ex)
        {
            System.out.println("videoControl.setVisible(false)" + ex);
        }
        // Without a player there is nothing to capture, and the method returns with the view still
        // hidden.
        if (player == null)
        {
            return;
        }
        byte[] imageData = null;
        try
        {
            System.out.println("format su::" + ScreenController.imageOptions);
            try
            {
                // The snapshot uses the width and height chosen with the arrow keys; if that
                // format string throws, null asks the platform for its default format.
                imageData = videoControl.getSnapshot(ScreenController.imageOptions);
            }
            catch (Exception ex)
            {
                imageData = videoControl.getSnapshot(null);
            }
            // The image bytes are passed to the owner for display.
            owner.showImage(imageData);
        }
        catch (MediaException me)
        {
            System.out.println("camera hatasi==" + me);
            errorTitle = "MediaException:";
            errorMessage = me.getMessage();
        }
    }
}
