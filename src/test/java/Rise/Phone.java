package Rise;

import java.util.concurrent.Callable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import service.MsnService;

/**
 * Runs MsnRise as its host does, in MicroEmulator's Headless host (one phone a JVM, record stores
 * in memory), and the service stand-in on loopback.
 */
final class Phone {

    /**
     * Static because Headless runs one phone a JVM: the service, the phone and Bob made here are
     * shared by every test that runs in this JVM.
     */
    static MsnService service;
    static MsnRise midlet;
    static Peer bob;

    /** The service, Bob signed in on his own socket, Alice on the phone in the code's first status, HDN. */
    static AppController aliceAndBob() throws Exception {
        // The service must be listening before Bob or the phone signs in.
        startService();
        bob = Peer.signIn("bob@hotmail.com", "secret2", "NLN");
        midlet = startInEnglish();
        AppController session = signIn(midlet, "alice@hotmail.com", "secret1");
        // Later tests take HDN, the first status, as their starting point.
        waitFor(() -> session.myStatus.equals("HDN"));
        return session;
    }

    static MsnRise start() throws Exception {
        // Headless.main starts the MIDlet on its own threads. The current MIDlet stays null until
        // that has happened, so waitFor polls for it.
        Headless.main(new String[] {"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "Rise.MsnRise"});
        return waitFor(() -> (MsnRise) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the phone and picks English on the language screen. */
    static MsnRise startInEnglish() throws Exception {
        MsnRise midlet = start();
        press(showing(midlet, LanguageScreen.class), Canvas.FIRE);
        // Excluding LanguageScreen makes the wait end only once the language screen has given way
        // to the menu.
        waitFor(() -> current(midlet) instanceof MenuCanvas && !(current(midlet) instanceof LanguageScreen));
        return midlet;
    }

    static void startService() throws Exception {
        service = new MsnService("stubs/accounts");
        // The keystore holds the key of the HTTPS Passport server. A missing file or a wrong
        // password makes start throw.
        service.start("target/service.jks", "changeit");
    }

    /** Signs in with the Connect item of the main menu, as the user does. */
    static AppController signIn(MsnRise midlet, String user, String password) throws Exception {
        midlet.userName = user;
        midlet.password = password;
        // Index 0 is Connect, the first item of the main menu (see StartTest).
        midlet.mainMenu.selectedIndex = 0;
        press(midlet.mainMenu, Canvas.FIRE);
        // The session stays null until the sign-in has made it.
        return waitFor(() -> midlet.session);
    }

    /** Waits until the phone shows the given screen. */
    static void shows(MsnRise midlet, Displayable screen) throws Exception {
        waitFor(() -> current(midlet) == screen);
    }

    static Displayable current(MsnRise midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the phone shows a screen of the given class, and gives it. */
    static <T> T showing(MsnRise midlet, Class<T> type) throws Exception {
        // Giving null keeps waitFor polling while some other screen is up.
        return waitFor(() -> type.isInstance(current(midlet)) ? type.cast(current(midlet)) : null);
    }

    /** The last text record of a record store. */
    static String record(String store) {
        RecordStoreManager records = new RecordStoreManager();
        records.open(store);
        records.loadText();
        records.close();
        return records.lastRecord;
    }

    static void press(Canvas canvas, int gameAction) {
        // Only the two MenuCanvas classes are handled. Any other canvas throws ClassCastException.
        if (canvas instanceof MenuCanvas) {
            ((MenuCanvas) canvas).keyPressed(canvas.getKeyCode(gameAction));
        } else {
            ((SmileyIcons.MenuCanvas) canvas).keyPressed(canvas.getKeyCode(gameAction));
        }
    }

    /** The text of a message list, a line a message. */
    static String text(MessageBuffer buffer) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < buffer.count; i++) {
            all.append(buffer.messages[i]).append('\n');
        }
        return all.toString();
    }

    /** Waits up to 20 s for a value that is not null and not false. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        // 200 tries of 100 ms each make the 20 s. An exception from the value ends the wait at
        // once.
        for (int i = 0; i < 200; i++) {
            T t = value.call();
            // Boolean.FALSE counts as not ready, so a boolean lambda can be waited on.
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }
}
