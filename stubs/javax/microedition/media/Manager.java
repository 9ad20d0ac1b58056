/*
 * Stand-in for MicroEmulator's javax.microedition.media.Manager (first on the phone's class path):
 * the phone's camera, a device that cannot be had here, and its tones. createPlayer("capture://...")
 * gives a camera player whose VideoControl takes plain pictures of the asked size and encoding;
 * playTone hands on to MicroEmulator's tone player and reports a device failure (no sound line) as
 * the MediaException that MMAPI specifies.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    private static final PCTone TONE = new PCTone();

    private Manager() {
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://")) {
            throw new MediaException("no player for " + locator);
        }
        return new Camera();
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        try {
            TONE.play(note, duration, volume);
        } catch (RuntimeException e) {
            throw new MediaException(e.toString());
        }
    }

    /** The camera: a player whose VideoControl takes plain pictures. */
    static final class Camera implements Player, VideoControl {
        private int state = UNREALIZED;
        private int width = 160, height = 120;

        public Control getControl(String type) {
            return type.endsWith("VideoControl") ? this : null;
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public byte[] getSnapshot(String type) throws MediaException {
            String encoding = "png";
            int w = 160, h = 120;
            for (String option : (type == null ? "" : type).split("&")) {
                String[] kv = option.split("=", 2);
                if (kv.length == 2 && kv[0].equals("encoding")) {
                    encoding = kv[1];
                } else if (kv.length == 2 && kv[0].equals("width")) {
                    w = Integer.parseInt(kv[1]);
                } else if (kv.length == 2 && kv[0].equals("height")) {
                    h = Integer.parseInt(kv[1]);
                }
            }
            BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (!ImageIO.write(picture, encoding, out)) {
                    throw new MediaException("unsupported encoding " + encoding);
                }
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }

        /**
         * Always null in this stub, whatever the mode; MMAPI gives null only for USE_DIRECT_VIDEO
         * and a GUI object for USE_GUI_PRIMITIVE.
         */
        public Object initDisplayMode(int mode, Object arg) {
            return null;
        }

        public void setDisplayLocation(int x, int y) {
        }

        public void setDisplaySize(int w, int h) {
            width = w;
            height = h;
        }

        public int getDisplayWidth() {
            return width;
        }

        public int getDisplayHeight() {
            return height;
        }

        public void setVisible(boolean visible) {
        }

        /**
         * Each lifecycle call here just sets the state, with no check, unlike MMAPI, where
         * realize, prefetch, start, stop and deallocate throw IllegalStateException once the
         * player is CLOSED.
         */
        public void realize() {
            state = REALIZED;
        }

        public void prefetch() {
            state = PREFETCHED;
        }

        public void start() {
            state = STARTED;
        }

        public void stop() {
            state = PREFETCHED;
        }

        public void deallocate() {
            state = REALIZED;
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            return 0;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video";
        }

        public void setLoopCount(int count) {
        }

        /**
         * Listeners are dropped in this stub, so no PlayerListener event is ever delivered, unlike
         * MMAPI, which reports events such as STARTED and CLOSED to them.
         */
        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }
    }
}
