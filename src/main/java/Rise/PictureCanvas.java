/*
 * A full-screen canvas that paints a white background, an optional image centered on the screen
 * and optional black text at the top-left corner. Each setter stores its value and requests a
 * repaint.
 */
package Rise;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PictureCanvas extends Canvas {
   private int width;
   private int height;
   private String text;
   Image image = null;

   public PictureCanvas() {
      this.setFullScreenMode(true);
   }

   public final void setText(String text) {
      this.text = text;
      this.repaint();
   }

   public final void setImage(Image image) {
      this.image = image;
      this.repaint();
   }

   public final void paint(Graphics g) {
      // The size is read on every paint, so the layout follows the canvas's current dimensions.
      this.width = this.getWidth();
      this.height = this.getHeight();
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, this.width, this.height);
      if(this.image != null) {
         g.drawImage(this.image, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
      }

      if(this.text != null) {
         g.setColor(0, 0, 0);
         g.drawString(this.text, 5, 5, Graphics.TOP | Graphics.LEFT);
      }

   }
}
