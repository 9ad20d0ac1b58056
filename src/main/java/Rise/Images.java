/*
 * Loads the program's shared images once, in the static initializer, and keeps them in public
 * static fields. Loading runs in separate groups, each with its own try block. A failure in one
 * group is logged, the rest of that group stays null, and the later groups still run. The
 * constructor replaces background with a translucent copy of part of the logo. createBackground
 * makes a uniform translucent fill, which ListRenderer draws behind the selected row.
 */
package Rise;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Images {

    public static Image[][] faces;
    public static Image[] earths;
    public static Image background;
    public static Image emptyBalloon;
    public static Image emptyDisplayPicture;
    public static Image emptyPictureLarge;
    public static Image emptyPictureSmall;
    public static Image scrollBackground;
    public static Image yollaIcon;
    public static Image camera;
    public static Image record;
    public static Image settings;
    public static Image ship;
    public static Image menu;
    public static Image windowClose;
    public static Image cameraAlias;
    public static Image settingsAlias;
    public static Image windowCloseAlias;
    public static Image offlineAlias;
    public static Image awayAlias;
    public static Image msnEnvelope;
    public static Image busyAlias;
    public static Image mailEnvelope;
    public static Image onlineAlias;
    public static Image envelopeAlias;
    public static Image offline;
    public static Image away;
    public static Image busy;
    public static Image online;
    public static Image envelope;
    public static Image clouds;

    /**
     * Each new instance rebuilds background from the resource, so the static field changes on
     * every construction.
     */
    Images() {
        String[] smileyNames = new String[]{" :)1", " :)2"};
        try {
            int PX = 100;
            int PY = 25;
            int[] rgbData = new int[PX * PY];
            background = Image.createImage("/Mobilerise.png");
            // Reads the top-left 100x25 pixels with scan length PX, so rgbData holds one row after
            // another.
            background.getRGB(rgbData, 0, PX, 0, 0, PX, PY);
            for (int i = 0; i < PX * PY; i++) {
                int curPxl = rgbData[i];
                // Shifts bind tighter than |, so the pixel's top byte is cleared and then set to
                // 0x30 while the colour bytes stay the same; for example, 0xFF123456 becomes
                // 0x30123456. createRGBImage with alpha processing then treats that top byte as
                // transparency.
                rgbData[i] = 805306368 | (curPxl << 8) >>> 8;
            }
            background = Image.createRGBImage(rgbData, PX, PY, true);
        } catch (Exception ex) {
            System.out.println("arkaplan resmi yuklenemiyor" + ex);
        }
    }

    static {
        // A failed load here skips every later line in this block, including the alias
        // assignments, so those fields stay null.
        try {
            yollaIcon = Image.createImage("/iconyolla.png");
            System.out.println("Static fonk icinde 1");
            camera = Image.createImage("/kamera.png");
            record = Image.createImage("/record.png");
            settings = Image.createImage("/ayarlar.png");
            windowClose = Image.createImage("/pencerekapa.png");
            ship = Image.createImage("/gemi20.png");
            menu = Image.createImage("/menu.png");
            emptyBalloon = Image.createImage("/bosbalon.png");
            System.out.println("Static fonk icinde 2");
            online = Image.createImage("/msnnln.png");
            offline = Image.createImage("/msnfln.png");
            away = Image.createImage("/msnawy.png");
            busy = Image.createImage("/msnbusy.png");
            clouds = Image.createImage("/clauds.jpg");
            System.out.println("Static fonk icinde 3");
            Image.createImage("/displaypicture.png");
            emptyDisplayPicture = Image.createImage("/bosdisplaypicture.png");
            System.out.println("Static fonk icinde 4");
            msnEnvelope = Image.createImage("/msnzarf.png");
            mailEnvelope = Image.createImage("/mailzarf.png");
            envelope = Image.createImage("/zarf.png");

            // These aliases point to the same Image objects as the originals; no new images are
            // made.
            cameraAlias = camera;
            settingsAlias = settings;
            windowCloseAlias = windowClose;
            onlineAlias = online;
            offlineAlias = offline;
            awayAlias = away;
            busyAlias = busy;
            envelopeAlias = envelope;
        } catch (Exception ex) {
            System.out.println("resimler yuklenirken hata olu\u015ftu=" + ex);
        }

        faces = new Image[3][2];
        int x = 0;
        int y = 0;

        try {
            for (x = 0; x < 3; x++)
            {
                for (y = 0; y < 2; y++) {
                    // Names are built from both indices; for example, faces[2][1] loads
                    // /yuz21.png.
                    faces[x][y] = Image.createImage("/yuz" + x + "" + y + ".png");
                }
            }
        } catch (IOException ex) {
            // An IOException ends both loops, so the failing slot and every slot after it stay
            // null.
            faces[x][y] = null;
            System.out.println("resimler yuklenirken hata olu\u015ftu=" + ex);
        }

        try {
            int PX = 200;
            int PY = 20;
            int[] rgbData2 = new int[PX * PY];

            for (int t = 0; t < (PX * PY); t++) {
                // All 200x20 pixels share one colour whose top byte sets the alpha once the image
                // is made with alpha processing.
                rgbData2[t] = 0x95605080;
            }
            scrollBackground = Image.createRGBImage(rgbData2, PX, PY, true);
        } catch (Exception ex) {
            System.out.println("arkaplan resmi yuklenemiyor" + ex);
        }


        earths = new Image[12]; // dunya resmi

        int d = 0;
        try {
            for (d = 0; d < 12; d++) {
                // Indices below 10 get a leading zero, so d = 3 loads /dunya03.png and d = 11
                // loads /dunya11.png; the first IOException leaves that frame and all later frames
                // null.
                earths[d] = Image.createImage("/dunya" + ((d < 10) ? "0" : "") + d + ".png");
            }
        } catch (IOException ex) {
            earths[d] = null;
            System.out.println("dunya resimler yuklenirken hata olu\u015ftu=" + ex);
        }
    }

    /**
     * Returns a w by h image filled with one translucent grey. If creation throws, for example
     * when w or h is zero, it returns null instead.
     */
    public static Image createBackground(int w, int h) {
        try {
            // Define background
            int[] rgbData = new int[w * h];
            for (int i = 0; i < w * h; i++) {
                rgbData[i] = 0x80606060;
            }
            // Create image and return
            Image bg = Image.createRGBImage(rgbData, w, h, true);
            return bg;
        } catch (Exception ex) {
            System.out.println("arkaplan resmi yuklenemiyor" + ex);
            return null;
        }
    }
}
