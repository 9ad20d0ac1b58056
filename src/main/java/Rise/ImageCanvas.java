/*
 * Shows one image on a full-screen canvas, lets the arrow keys pan it within clamped bounds and
 * draws a small pop-up menu near the bottom of the screen. The image is drawn with its centre at
 * (imageX, imageY). loadImage or setImage supplies it, layout measures the screen and menu on the
 * first paint, and keyPressed changes the position or menu selection and then repaints. Subclasses
 * replace initMenu, the three action hooks and the two scroll hooks to give the menu and the
 * horizontal keys other meanings. With no image loaded, any key returns to the previous screen
 * through the host's midlet.
 */
package Rise;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageCanvas extends Canvas {

    /**
     * Supplies the midlet whose restoreScreen leaves this canvas; it is also handed to ImageSaver.
     */
    AppController host;
    // menu gorunur mu
    boolean menuVisible;
    // secili menu satiri
    private int menuIndex;
    // resme gore pozisyon
    int imageX, imageY;
    // metnin kac pikselde ciktigi
    int menuWidth = 0;
    // ekran boyutlari
    int screenWidth, screenHeight;
    int fontHeight;
    // menunun ekrandaki x konumu
    int menuX;
    // gosterilen resim
    private Image image = null;
    // dosyanin gerideki datasi
    byte[] imageData;
    // durum bilgisi
    String status = "";
    // ilk boyama mi
    boolean firstPaint = true;
    // resmin yuksek ve genis olan tarafinin orta noktalari
    int halfImageWidth = 0;
    int halfImageHeight = 0;

    public String[] menuItems;

    /**
     * Resets the shared state and then calls initMenu last; because initMenu is overridable, a
     * subclass's version runs here, before that subclass's own constructor body.
     */
    ImageCanvas(AppController host) {
        //menu olustur
        imageX = 0;
        imageY = 0;
        menuIndex = 0;
        status = "";
        firstPaint = true;
        menuVisible = false;
        halfImageWidth = 0;
        halfImageHeight = 0;
        this.host = host;
        //fullscreen yap
        super.setFullScreenMode(true);
        initMenu();
    }

    /**
     * Same setup as the other constructor, but host stays null here.
     */
    ImageCanvas() {
        //menu olustur
        imageX = 0;
        imageY = 0;
        menuIndex = 0;
        status = "";
        firstPaint = true;
        menuVisible = false;
        halfImageWidth = 0;
        halfImageHeight = 0;
        //fullscreen yap
        super.setFullScreenMode(true);
        initMenu();
    }

    public void initMenu() {
        // available menu items
        menuItems = new String[1];
        menuItems[0] = "Geri";

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    /**
     * Keeps the largest item width in pixels; it only ever raises menuWidth, so calling it again
     * never shrinks the value.
     */
    public final void computeMenuWidth() {
        for (int i = 0; i < menuItems.length; i++) {
            if (this.font.stringWidth(menuItems[i]) > menuWidth) {
                menuWidth = this.font.stringWidth(menuItems[i]);
            }
        }
    }

    Font font;

    /** default deger ayarlama islemlreri */
    public final void layout() {
        // Called only from the first paint.
        computeMenuWidth();
        // ekran boyutunu al
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();

        fontHeight = this.font.getHeight();
        // Centres the widest item horizontally; for example, a screen 240 wide and a menuWidth of
        // 60 give a menuX of 90.
        menuX = (screenWidth - menuWidth) / 2;
        // xpozisyonu
        imageX = screenWidth / 2;
    }

    /** ekranda canvasi boyama islemlerini yapar */
    public void paint(Graphics g) {
        // ilk boyamada layout rutinini cagir
        if (firstPaint == true) {
            this.layout();
            firstPaint = false;
        }

        g.setColor(201, 252, 252);

        // Clears the whole screen each paint, using the sizes that layout set above.
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(0, 64, 128);

        // simdi resim
        if (image != null) {
            // The HCENTER|VCENTER anchor makes imageX and imageY the image centre, and the pan
            // clamps in keyPressed and the scroll methods rely on that.
            g.drawImage(image, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // aksi takdirde resim yok yazalım
            g.drawString("No Image", screenWidth / 2, screenHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
        // byteCount becomes nonzero only once image bytes have been loaded, so this line appears
        // only after that.
        if (byteCount != 0) {
            g.drawString(byteCount + " byte", 5, 5, Graphics.TOP | Graphics.LEFT);
        }
        // var olan duruma gore bazi mesajlar gerekebilir
        if (!status.equals("")) {
            g.drawString(status, 5, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        // menu aktif mi
        if (menuVisible) {
            for (int i = 0; i < menuItems.length; i++) {
                g.setColor(162, 243, 255);
                // Rows are fontHeight+3 apart and the whole block ends 5 pixels above the bottom;
                // with fontHeight 16, three items and a screenHeight of 320, the row tops are 258,
                // 277 and 296, and each fill starts one pixel inside its frame.
                g.fillRect(menuX - 1, screenHeight - menuItems.length * (fontHeight + 3) - 5 + i * (fontHeight + 3) + 1, menuWidth + 1, fontHeight);
                g.setColor(3, 122, 254);
                g.drawRect(menuX - 2,
                        screenHeight - menuItems.length * (fontHeight + 3) - 5 + i * (fontHeight + 3), menuWidth + 2,
                        fontHeight + 1);

            }

            g.setColor(63, 179, 211);
            // The selected row is filled again in a darker colour before the text pass, so the
            // labels are drawn on top of both fills.
            if (menuIndex < menuItems.length) {
                g.fillRect(menuX - 1, screenHeight - menuItems.length * (fontHeight + 3) - 5 + menuIndex * (fontHeight + 3) + 1, menuWidth + 1, fontHeight);
            }
            g.setColor(152, 37, 158);
            for (int i = 0; i < menuItems.length; i++) {
                g.drawString(menuItems[i], menuX, screenHeight - menuItems.length * (fontHeight + 3) - 5 + i * (fontHeight + 3) + 3, Graphics.LEFT | Graphics.TOP);
            }

        }
    }

    int byteCount = 0;

    /**
     * imageData and byteCount are stored before decoding, so they hold the new bytes even if
     * createImage throws; the exception is then ignored and the previous image stays.
     */
    final void loadImage(byte[] data) {
        try {
            this.imageData = data;
            // yukle
            byteCount = data.length;
            // After a successful decode, imageY is half the image height, which puts the image's
            // top edge at the top of the screen.
            image = Image.createImage(data, 0, byteCount);
            // goruntulenme konumunu ayarla
            imageY = image.getHeight() / 2;
        } catch (Exception e) {
            // gecersiz resim verisi yok sayilir
        }
    }

    /** override methodlari icin set methodu */
    final void setImage(Image image) {
        // Uses the same top-edge placement as loadImage, but leaves imageData and byteCount
        // unchanged.
        this.image = image;
        // goruntulenme konumunu ayarla
        imageY = image.getHeight() / 2;
    }

    /** tus kombinasyonlarini kontrol eder */
    public void keyPressed(int keyCode) {

        System.out.println("keyPressed olduu");
        int gameAction;
        // resim yukleni mi
        if (image != null) {
            // resmin ekrana gore ortalanmasi
            halfImageWidth = image.getWidth() / 2;
            // The halves are recomputed on every key, so the pan clamps below follow the image
            // currently shown.
            halfImageHeight = image.getHeight() / 2;

            // kaydetme tusu icin kontrol: *
            if (keyCode == Canvas.KEY_STAR) {
                // Saving starts only while status is empty; saveImage sets it, so further presses
                // do nothing while that message stands.
                if (status.equals("")) {
                    saveImage();
                }
            }
            // arka planda kaydetme tusu icin kontrol: #
            if (keyCode == Canvas.KEY_POUND) {
                // Background saving needs the device to report a FileConnection version; otherwise
                // the key is ignored.
                if (status.equals("")) {
                    // yalnizca FileConnection destegi varsa
                    if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
                        loadInBackground();

                    }
                }

            }

            //oyun tusu icin kontrol
            gameAction = this.getGameAction(keyCode);
            switch (gameAction) {
                case UP:
                    // UP moves the menu selection even when the menu is hidden; it pans the image
                    // down by 20 only when the index is already 0.
                    if (menuIndex > 0) {
                        menuIndex--;
                    } else {
                        menuIndex = 0;
                        // asag yukari hareket ettir resmi
                        imageY = imageY + 20;
                        System.out.println("UP Pressed!");
                        // Keeps the image's top edge at or above the screen top; with an image 400
                        // high (half 200), imageY 190 becomes 210 and is clamped to 200.
                        if (imageY > halfImageHeight) {
                            imageY = halfImageHeight;
                        }
                    }
                    break;

                case FIRE:
                    if (menuVisible) {
                        //ilk islem icin rutin
                        switch (menuIndex) {
                            case 0:
                                onFirstAction();
                                break;
                            case 1:
                                onSecondAction();
                                break;
                            case 2:
                                onThirdAction();
                                break;
                            case 3:
                                break;
                            default:
                                System.out.println("sorun var play 12345 den biri degil");
                                break;
                        }
                        System.out.println("FIRE Pressed!");
                        break;
                    }
                    // Otherwise FIRE first shows the menu and, with no break, falls into DOWN;
                    // with three items and index 0 the selection moves to 1, while with the single
                    // base item the image pans instead.
                    menuVisible = true;
                    // menu acildiktan sonra asagi tus islemi de yapilir

                case DOWN:
                    System.out.println("DOWN  keyPressed olduu");
                    // DOWN pans the image upward by 20 only once the selection is on the last
                    // item.
                    if (menuIndex < menuItems.length - 1) {
                        menuIndex++;
                    } else //fotonun altına inemesin diye
                    {
                        // overflow kontrolu
                        imageY = imageY - 20;
                        System.out.println("down Pressed!");
                        // Keeps the image's bottom edge at or below the screen bottom; with a
                        // screenHeight of 320 and a half height of 200, imageY never goes under
                        // 120.
                        if (screenHeight - imageY > halfImageHeight) {
                            imageY = screenHeight - halfImageHeight;
                        }
                    }
                    break;

                case LEFT:
                    // solo sago hareket ettirmesi icin kontrol
                    this.scrollLeft();
                    break;

                case RIGHT:
                    this.scrollRight();
                    break;
            }

            System.out.println(imageX + "y=" + imageY);
            repaint();
        } else {
            // var olan ekrana gecis yap
            this.host.midlet.restoreScreen();
        }

    }

    /** resmi defaultkaydeder */
    public final void saveImage() {
        // Appends the raw imageData as a new record in the store named "icon" and sets the status
        // that paint draws at the bottom left.
        RecordStoreManager rs = new RecordStoreManager();
        rs.open("icon");
        rs.addRecord(imageData);
        System.out.println("kaydedildi");
        status = "kaydedildi";
        rs.close();
    }

    /** resmi arka planda ImageSaver ile kaydeder */
    public final void loadInBackground() {
        // ImageSaver runs on its own thread, so keyPressed returns at once; the repaint afterwards
        // shows whatever status the save left.
        new Thread(new Runnable() {
            public final void run() {
                // kaydetme rutinini kullan
                ImageSaver saver = new ImageSaver(host, ImageCanvas.this);
                saver.save(imageData);
                // son durumu ekrana yaz
                repaint();
            }
        }).start();
    }

    /**
     * Menu item 0 returns to the previous screen; items 1 and 2 call hooks that are empty here and
     * are filled in by subclasses.
     */
    public void onFirstAction() {
        this.host.midlet.restoreScreen();

    }

    public void onSecondAction() {
    }

    public void onThirdAction() {
    }

    public void scrollLeft() {
        // solo sago hareket ettirme
        imageX = imageX + 20;
        System.out.println("leftPressed!");
        // Because imageX is the centre, this keeps the image's left edge at or left of x 0.
        if (imageX > halfImageWidth) {
            imageX = halfImageWidth;
        }
    }

    public void scrollRight() {
// solo sago hareket ettirme
        imageX = imageX - 20;
        System.out.println("right Pressed!");
        // Keeps the image's right edge at or beyond screenWidth; for example, a screen 240 wide
        // and a half width of 300 give a minimum imageX of -60.
        if (screenWidth - imageX > halfImageWidth) {
            imageX = screenWidth - halfImageWidth;
        }
    }

}
