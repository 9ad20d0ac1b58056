/*
 * Scales an Image to a given width by nearest-neighbour sampling, keeping the aspect ratio, and
 * can optionally turn the unpainted background transparent.
 */
package Rise;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageScaler {

    ImageScaler() {
    }

    public static Image scaleImage(Image image, int newWidth, boolean cleanColors) {
        try {
            int oldWidth = image.getWidth();
            int oldHeight = image.getHeight();
            // Height follows the aspect ratio: 200x150 scaled to width 100 gives 100*150/200 = 75.
            // A zero source width throws, and the catch returns the unscaled image.
            int newHeight = (newWidth * oldHeight) / oldWidth;

            Image img = Image.createImage(newWidth, newHeight);
            Graphics gcImg = img.getGraphics();

            int trans = 0xFF111111;


            // The canvas is first filled with a fixed colour, and that colour's display value is
            // kept so matching pixels can be found after drawing.
            if (cleanColors) {
                gcImg.setClip(0, 0, newWidth, newHeight);
                gcImg.setColor(trans);
                trans = gcImg.getDisplayColor(gcImg.getColor());

                gcImg.fillRect(0, 0, newWidth, newHeight);
            }

            int x, y;

            for (y = 0; y < newHeight; y++) {
                for (x = 0; x < newWidth; x++) {
                    // draw the matching source pixel through a 1x1 clip
                    gcImg.setClip(x, y, 1, 1);

                    // Shifting the whole source left and up by the gap between the target and
                    // source positions puts the right source pixel under the clip. For 200 to 100,
                    // x 10 draws at -10, so source column 20 shows.
                    gcImg.drawImage(image, x - ((x * oldWidth) / newWidth),
                            y - ((y * oldHeight) / newHeight), Graphics.TOP | Graphics.LEFT);
                }
            }
            if (!cleanColors) {
                return img;
            }
            //Costly color remap to make image transparent

            int[] rgb = new int[newWidth * newHeight];
            img.getRGB(rgb, 0, newWidth, 0, 0, newWidth, newHeight);
            int pixel;
            for (int i = 0; i < rgb.length; i++) {
                pixel = rgb[i];
                // Any pixel that displays as the fill colour, including a source pixel of that
                // colour, becomes 0, which is fully transparent in the alpha image built below.
                if (gcImg.getDisplayColor(pixel) == trans) {
                    pixel = 0;
                }
                rgb[i] = pixel;
            }
            return Image.createRGBImage(rgb, newWidth, newHeight, true);
        } catch (Exception e) {
            System.out.println(" hata resize da" + e);
        }
        return image;
    }
}
