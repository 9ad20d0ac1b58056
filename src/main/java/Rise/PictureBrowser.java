/*
 * Browses pictures whose record store names are longer than 25 characters, one at a time, reusing
 * ImageCanvas for drawing and key handling. initMenu, which runs from the superclass constructor,
 * builds the Send, Delete and Back menu, collects the names into files and displays one through
 * showPrevious. The LEFT and RIGHT keys then step backwards and forwards through files instead of
 * panning. The stepping methods and the menu actions share index and files, and an entry whose
 * download yields no bytes is removed when it is reached.
 */
package Rise;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class PictureBrowser extends ImageCanvas {
    Vector files;
    private int index; //son işlenen record no

    PictureBrowser(AppController host) {
        super(host);
        // The menu is shown from the start, so the first FIRE runs the selected action instead of
        // opening the menu.
        menuVisible = true;

    }

    /**
     * Runs from the ImageCanvas constructor, so it executes before this class's own field
     * initializers and constructor body; index has no initializer, so the entry shown here stays
     * the current one, and menuVisible is set to true after this.
     */
    public final void initMenu() {
        menuItems = new String[3];
        menuItems[0] = MsnRise.translate("Send");
        menuItems[1] = MsnRise.translate("Delete");
        menuItems[2] = MsnRise.translate("Back");
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        try {
            RecordStoreManager rs = new RecordStoreManager();
            rs.open("kullaniciadi");
            String kayitlar[] = rs.listStores();
            rs.close();
            files = new Vector();
            for (int a = 0; a < kayitlar.length; a++) {
                if (kayitlar[a].length() > 25) {
                    files.addElement(kayitlar[a]);
                }
            }
            // index is still 0 here, so showPrevious wraps it to files.size() and shows the last
            // name first; with three names, browsing starts at entry 2.
            showPrevious();
        } catch (Exception e) {
            System.out.println("picturce browser yarat " + e);
        }
    }

    private void showNext() {
        // At or past the last entry, index becomes -1, so the loop's first increment lands on
        // entry 0; with an empty list the loop never runs.
        if (index >= files.size() - 1) {
            index = -1;
        }
        while (index < files.size() - 1) {
            index++;
            try {
                imageData = null;
                try {
                    imageData = host.midlet.downloadPicture(files.elementAt(index).toString());
                } catch (Exception e) {
                    System.out.println("resimbyte2 " + e);
                }
                // A download that throws also leaves imageData null, so that entry is removed too;
                // stepping index back makes the next pass read the element that moved into this
                // slot.
                if (imageData == null) {
                    files.removeElementAt(index);
                    index--;
                    // When the removed entry was the last one, recurse to wrap round to the start
                    // of the list; the recursion shows the picture, so this loop ends.
                    if (index == files.size() - 1) {
                        showNext();
                        break;
                    }
                    continue;
                }
                byteCount = imageData.length;
                Image img = Image.createImage(imageData, 0, byteCount);
                if (img == null) {
                    files.removeElementAt(index);
                    index--;
                    if (index == files.size() - 1) {
                        showNext();
                        break;
                    }
                } else {
                    setImage(img);
                    break;
                }
            }
            catch (Exception e) {
                // If createImage throws, the entry stays in files and the loop moves on to the
                // next index.
                System.out.println(" picture browser vector Error:" + e);
            }
        }
    }

    private void showPrevious() {
        // From the first entry, index wraps to the end, so the first decrement lands on the last
        // element; an empty list leaves the loop unrun.
        if (index == 0) {
            index = files.size();
        }
        while (index >= 1) {
            index--;
            try {
                imageData = null;
                try {
                    imageData = host.midlet.downloadPicture(files.elementAt(index).toString());
                } catch (Exception e) {
                    System.out.println("resimbyte2 " + e);
                    // Unlike in showNext, a download that throws here skips the entry without
                    // removing it.
                    continue;
                }
                if (imageData == null) {
                    // index is not stepped back after the removal, because the loop's own
                    // decrement moves to the element before it.
                    files.removeElementAt(index);
                    // After removing entry 0, recurse to wrap round to the end of the list; the
                    // recursion shows the picture, so this loop ends.
                    if (index == 0) {
                        showPrevious();
                        break;
                    }
                    continue;
                }
                byteCount = imageData.length;
                Image img = Image.createImage(imageData, 0, byteCount);
                if (img == null) {
                    files.removeElementAt(index);
                    if (index == 0) {
                        showPrevious();
                        break;
                    }
                } else {
                    setImage(img);
                    break;
                }
            }
            catch (Exception e) {
                System.out.println(" picture browser vector Error:" + e);
            }
        }
    }

    /**
     * The bytes are passed to handleRawPayload only when connectionState is 2, the online state;
     * otherwise an info message is shown, and the previous screen is restored in both cases.
     */
    private void sendPicture() {

        // 2: cevrimici durum
        if (host.chatBuffer.connectionState == 2) {
            host.midlet.restoreScreen();
            host.handleRawPayload(imageData);

        } else {
            host.showInfo("once online olun..", 2);
            host.midlet.restoreScreen();
        }

    }

    public final void onFirstAction() {
        sendPicture();

    }

    public final void onSecondAction() {
        RecordStoreManager rs = new RecordStoreManager();
        // Deletes the whole record store named by the current entry, then moves on to the next
        // picture.
        rs.deleteStore(files.elementAt(index).toString());
        showNext();

    }

    public final void onThirdAction() {
        host.midlet.restoreScreen();

    }

    /**
     * ImageCanvas.keyPressed sends LEFT and RIGHT here, so those keys page through the pictures
     * instead of panning.
     */
    public final void scrollLeft() {
        showPrevious();

    }

    public final void scrollRight() {
        System.out.println("11111");
        showNext();
        System.out.println("222222211111");

    }

}
