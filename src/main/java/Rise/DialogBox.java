package Rise;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text box drawn into an off-screen image: wrapped message lines, then one button row whose look
 * depends on type.
 */
public final class DialogBox {

    MsnRise owner;

    int lineHeight;
    Font font;

    /** Ekranda görülen msj */
    private String text;

    /** Dialog Kutusunun tipi (0: herhangi tus, 1: OK, 2: Yes/No) */
    private int type = 0;

    /** Seçili tus (1. tus, 2. tus vb.) */
    private int selection = 0;

    int width = 0;

    public DialogBox(MsnRise owner, int width, String text, int type) {
        this.owner = owner;
        this.text = text;
        this.type = type;
        this.font = this.owner.session.chatView.font;
        this.lineHeight = this.font.getHeight();
        this.width = width;
    }

    /** Dialog kutusunu ekrana çizer */
    public final Image render() {
        Graphics g;
        Image img;
        // Leaves 2 px padding on each side, matching the text x offset of 2.
        Vector lines = this.wrapText(this.text, width - 4);
        int lineCount = lines.size();
        // One extra line height for the button row; for example 3 wrapped lines with a 16 px font
        // give 64 px.
        int height = lineCount + 1;
        height *= lineHeight;
        img = Image.createImage(width, height);
        g = img.getGraphics();

        g.setClip(0, 0, width, height);
        g.setFont(font);

        // arka plan
        try {
            // Background is drawn first because text and buttons are painted over it.
            g.drawImage(Images.clouds, 0, 0, Graphics.LEFT | Graphics.TOP);
        } catch (Exception e) {
            // arka plan resmi yoksa devam et
        }
        // yazi ustte cizildigi icin onden cizmeliyiz
        g.setColor(201, 34, 13);
        for (int i = 0; i < lineCount; i++) {
            g.drawString(lines.elementAt(i) + "", 2, lineHeight * i, Graphics.LEFT | Graphics.TOP);
        }

        if (type == 0) {
            // arka plan
            Image c = Images.createBackground(width, lineHeight);
            // Bottom-anchored at height, so the strip fills the last line height, the button row.
            g.drawImage(c, 0, height, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Press any Key", width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (type == 1) {
            // arka plan
            Image c = Images.createBackground(width, lineHeight);
            g.drawImage(c, 0, height, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("OK", width / 2, height, Graphics.HCENTER | Graphics.BOTTOM);
        }

        // ikinci tip dialog kutusu
        if (type == 2) {
            // Yes/No highlight is half the width, placed left for selection 0 and right for
            // selection 1; other values draw no highlight.
            Image c = Images.createBackground(width / 2, lineHeight);
            if (selection == 0) {
                g.drawImage(c, 0, height, Graphics.LEFT | Graphics.BOTTOM);
            }
            if (selection == 1) {
                g.drawImage(c, width, height, Graphics.RIGHT | Graphics.BOTTOM);
            }
            // "Yes"
            g.drawString("Yes", 2, height, Graphics.LEFT | Graphics.BOTTOM);
            // "No"
            g.drawString("No", width - 2, height, Graphics.RIGHT | Graphics.BOTTOM);
        }

        // simdi cerceve cizip bitiriyoruz
        g.setColor(0, 0, 0);
        // Width and height minus one keep the right and bottom edges of the frame inside the
        // image.
        g.drawRect(0, 0, width - 1, height - 1);

        return img;
    }

    /** Seçim numarasını ayarlar. Dialog Box, birden fazla seçim
     * seçeneğine sahip olabilir */
    public final void setSelection(int selection) {
        this.selection = selection;
    }

    /** Seçili numarayı verir */
    public final int getSelection() {
        return selection;
    }

    /** Kutudaki metni verir */
    public final String getText() {
        return this.text;
    }

    /** Kutunun tipini verir */
    public final int getType() {
        return this.type;
    }

    /**
     * returns vector strings from wrapped from text.<br>
     * Karakter basina uzunluk hesaplamasýyla en az alanda en çok karakter
     * icerecek sekilde kesilip vector'e atilir.
     */
    private Vector wrapText(String orig, int width) {
        try {
            Vector lines = new Vector();
            // yatay uzunluk takibini saglayan toplam
            int stringWidth = 0;
            int i = 0;
            while (i < orig.length()) {
                if (orig.charAt(i) == '\n') {
                    lines.addElement(orig.substring(0, i));
                    orig = orig.substring(i + 1);
                    i = 0;
                    stringWidth = 0;
                    continue;
                }
                // karakterin genisligi
                stringWidth += this.font.charWidth(orig.charAt(i));
                // toplam uzunluk, verilen uzunlugu astiysa kes ve yeni satir yap
                if (stringWidth > width) {
                    // A leading space left over from the previous cut is dropped before measuring
                    // the cut point, and the index moves with the text.
                    if (orig.charAt(0) == ' ') {
                        orig = orig.substring(1);
                        i--;
                    }
                    if (orig.substring(0, i).indexOf(" ") != -1) {
                        // bosluk bulunana kadar geriye dogru git
                        while (orig.charAt(i) != ' ') {
                            i--;
                        }
                    }
                    lines.addElement(orig.substring(0, i));
                    // The cut keeps the space at the start of the next part; the check above
                    // removes it on the next overflow. The index restarts at -1, so the first
                    // character of the next part is measured too.
                    orig = orig.substring(i);
                    i = -1;
                    stringWidth = 0;
                }
                i++;
                // metnin bittgini karsilastir
                if (i == orig.length()) {
                    lines.addElement(orig);
                    break;
                }
            }
            return lines;
        } catch (Exception e) {
            System.out.println("Char while menusu " + e);
        }
        return new Vector();
    }
}
