package Rise;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Renders a list of rows into an <code>Image</code>.
 */
public final class ListRenderer {

    MsnRise app;
    /**
     * List of items to be rendered
     */
    String[] items;
    /**
     * List of 'checked' states of items to be rendered
     */
    boolean[] checked;
    /**
     * List icons for the items
     */
    Image[] icons;
    /**
     * Current selected row
     */
    int selected = 0;
    int rowHeight;
    int width;

    public ListRenderer(MsnRise app, String[] items, boolean[] checked, Image[] icons) {
        this.app = app;
        this.items = items;
        this.checked = checked;
        this.icons = icons;
        this.rowHeight = this.app.session.chatView.font.getHeight();
    }

    public ListRenderer(MsnRise app, String[] items, Image[] icon) {
        this.app = app;
        this.items = items;
        this.icons = icon;
        this.rowHeight = this.app.session.chatView.font.getHeight();
    }

    public ListRenderer(MsnRise app, String[] items) {
        this.app = app;
        this.items = items;
        this.rowHeight = this.app.session.chatView.font.getHeight();
    }

    public final Image render() {
        // Calculate dimensions
        int imgWidth = 0;
        int iconWidth = 0;

        for (int i = 0; i < items.length; i++) {
            int width = this.app.session.chatView.font.stringWidth(items[i]);
            if (imgWidth < width) {
                imgWidth = width;
            }
        }

        if (icons != null) {
            // Icon column width comes from the first icon alone. All icons are assumed to share
            // that width, and icons must have at least items.length entries.
            iconWidth = icons[0].getWidth();
        }
        // The 8 extra pixels leave room for the check mark, which is drawn from imgWidth-5 to
        // imgWidth-1.
        imgWidth += iconWidth + 8;

        // The highlight image is one row high and is reused for whichever row is selected.
        Image bg = Images.createBackground(imgWidth, rowHeight);
        // Create image and graphics objects
        int height = items.length * rowHeight + 3;
        Image img = Image.createImage(imgWidth, height);
        Graphics g = img.getGraphics();
        g.setClip(0, 0, imgWidth, height);

        // Set font
        g.setFont(this.app.session.chatView.font);

        // Set draw background
        try {
            // A missing or failing cloud image leaves the background blank without stopping the
            // render.
            g.drawImage(Images.clouds, 0, 0, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }
        g.setColor(201, 34, 13);

        for (int i = 0; i < items.length; i++) {
            if (this.selected == i) {
                // Draw row background
                g.drawImage(bg, 0, i * rowHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(21, 34, 213);
                g.drawRect(0, i * rowHeight, imgWidth - 1, rowHeight);
                g.setColor(201, 34, 13);
            }
            // Draw checked state, over the row background
            if (this.checked != null) {
                if (this.checked[i]) {
                    // Draw the check mark
                    g.fillTriangle(imgWidth - 5, i * rowHeight + 5,
                            imgWidth - 5, i * rowHeight + 9,
                            imgWidth - 1, i * rowHeight + 7);
                }
            }
            // Draw icon
            if (icons != null) {
                g.drawImage(icons[i], 0, i * rowHeight, Graphics.TOP | Graphics.LEFT);
            }
            // Draw text
            g.drawString(items[i], iconWidth + 1, i * rowHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Draw border
        g.setColor(0x000000);
        g.drawRect(0, 0, imgWidth - 1, height - 1);

        // Wrap up
        width = img.getWidth();
        return img;
    }

    public final int getRenderedWidth() {
        return width;
    }

    /**
     * Select previous item in list
     */
    public final void selectPrevious() {
        // Moving up from the first row wraps to the last. With an empty item list this sets
        // selected to -1.
        if (this.selected <= 0) {
            this.selected = this.items.length - 1;
        } else {
            this.selected -= 1;
        }
    }

    /**
     * Select next item in the list
     */
    public final void selectNext() {
        // Moving down from the last row wraps to row 0.
        if (this.selected >= this.items.length - 1) {
            this.selected = 0;
        } else {
            this.selected += 1;
        }
    }
}
