package Rise;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuCanvas extends Canvas {

    /**
     * The width of the canvas in pixels
     */
    private int viewWidth;
    /**
     * The height of the canvas in pixels
     */
    private int viewHeight;
    /**
     * A string displayed as a status message
     */
    private String statusText;
    /**
     * Indicates whether this canvas requires re-layouting.
     */
    boolean needsLayout = true;
    /**
     * Picture to be displayed at the bottom of the menu.
     */
    Image picture = null;
    /**
     * Font used to render the menu items.
     */
    Font font;
    /**
     * Height of a single menu item.
     */
    int itemHeight;
    /**
     * X coordinate of the menu items.
     */
    int itemX;
    /**
     * The width of the widest menu item.
     */
    int maxItemWidth = 0;
    /**
     * Y coordinate of the menu items
     */
    int itemsY = 0;
    /**
     * Index of the currently selected menu item.
     */
    int selectedIndex = 0;
    /**
     *  Labels of the menu items.
     */
    public String[] items = new String[4];
    MsnRise app;

    /**
     * Creates the main menu screen
     */
    public MenuCanvas(MsnRise app) {
        // Go fullscreen
        setFullScreenMode(true);

        // Set application
        this.app = app;

        // Set font
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

        // Set menu items
        items[0] = MsnRise.translate("Connect");
        items[1] = MsnRise.translate("Account");
        items[2] = MsnRise.translate("Options");
        items[3] = MsnRise.translate("Exit");
    }

    public final void setPicture(Image picture) {
        this.picture = picture;
        repaint();
    }

    /**
     * Computes the width of the widest menu item in pixels.
     */
    public final void computeMaxItemWidth() {
        // maxItemWidth only ever grows and is never reset. Calling this again after labels shrink
        // keeps the old, wider value.
        for (int itemNo = 0; itemNo < items.length; ++itemNo) {
            if (font.stringWidth(items[itemNo]) > maxItemWidth) {
                maxItemWidth = font.stringWidth(items[itemNo]);
            }
        }
    }

    /**
     * Initializes the menu screen layout
     */
    public final void layout() {
        computeMaxItemWidth();

        viewWidth = getWidth();
        viewHeight = getHeight();

        itemHeight = font.getHeight();

        // Centres the menu block horizontally on the widest label.
        itemX = (viewWidth - maxItemWidth) / 2;
        // Centres four rows of itemHeight+3 in the height left above the picture. For example,
        // height 320, picture 60 and itemHeight 20 give (320-60-92)/2 = 84.
        itemsY = ((viewHeight - ((picture != null) ? picture.getHeight() : 0) - (4 * (itemHeight + 3))) / 2);

    }

    /**
     * Draws the menu to the Graphics object. The menu is layouted if that
     * hasn't happened yet.
     *
     * @param g the Graphics object of the canvas
     */
    public void paint(Graphics g) {
        // Layout runs only once. A later size change is not reflected until needsLayout is set
        // again.
        if (needsLayout) {
            layout();
            needsLayout = false;
        }

        // Clear background
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Canvas width and height are copied into app on every repaint.
        app.screenWidth = viewWidth;
        app.screenHeight = viewHeight;
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, viewWidth, viewHeight);

        // Draw menu background
        for (int i = 0; i < items.length; i++) {
            g.setColor(162, 243, 255);
            // Each row sits at a pitch of itemHeight+3. The 3-pixel gap holds the outline drawn
            // just after.
            g.fillRect(itemX - 1, i * (itemHeight + 3) + 1 + itemsY, maxItemWidth + 1, itemHeight);
            g.setColor(3, 122, 254);
            g.drawRect(itemX - 2, i * (itemHeight + 3) + itemsY, maxItemWidth + 2, itemHeight + 1);
        }

        // Draw selection
        g.setColor(63, 179, 211);
        // The highlight is drawn only for the four valid menu rows.
        if (selectedIndex < 4) {
            g.fillRect(itemX - 1, selectedIndex * (itemHeight + 3) + 1 + itemsY, maxItemWidth + 1, itemHeight);
        }

        // Draw items
        g.setColor(152, 37, 158);
        for (int i = 0; i < items.length; i++) {
            g.drawString(items[i], itemX, i * (itemHeight + 3) + 3 + itemsY, Graphics.TOP | Graphics.LEFT);
        }

        // Draw picture
        if (picture != null) {
            // The picture sits centred against the bottom edge.
            g.drawImage(picture, viewWidth / 2, viewHeight, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // Draw status text
        if (statusText != null) {
            g.setColor(0, 0, 0);
            g.drawString(statusText, 5, 5, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Handles key events
     *
     * @param keyCode the key code of the pressed key
     */
    public void keyPressed(int keyCode) {
        try {
            System.out.println("tus ismi: " + getKeyName(keyCode) + "Keycode: " + keyCode + " getGameAction(keyCode)" + getGameAction(keyCode));
        } catch (Exception ex1) {
        }

        int code = getGameAction(keyCode);
        // Movement clamps at rows 0 and 3 instead of wrapping.
        if (code == UP) {// Up arrow
            if (selectedIndex > 0) {
                selectedIndex--;
            } else {
                selectedIndex = 0;
            }

        } else if (code == DOWN) { // Down arrow

            if (selectedIndex < 3) {
                selectedIndex++;
            }
        } else if (code == FIRE) {// Fire
            // The case order must match the order of items set in the constructor.
            switch (selectedIndex) {
                case 0:
                    app.connect();
                    break;
                case 1:
                    app.showUserInfo();
                    break;
                case 2:
                    app.showLoginForm();
                    break;
                case 3:
                    app.quit();
                    break;
                default:
                    System.out.println("sorun var play 12345 den biri degil");
            }
        }
        repaint();

    }
}
