/*
 * Opens each Options entry through SettingsMenu as the user would, changes it and leaves with
 * Back, which is where saving happens. Each test then checks the stored record, or zeroes the live
 * value and checks what loadSettings reads back. choose builds a new menu, waits for it to show
 * and selects an entry; back presses the menu's private Back command on the given screen.
 */
package Rise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Options screens, each saved on Back and read back by the next start's loadSettings. */
public class OptionsTest {

    static MsnRise midlet;
    static AppController session;

    @BeforeClass
    public static void signIn() throws Exception {
        session = Phone.aliceAndBob();
        midlet = Phone.midlet;
    }

    /**
     * A fresh menu is built for each call, so no state carries over from an earlier screen.
     */
    static SettingsMenu choose(int entry) throws Exception {
        SettingsMenu settings = new SettingsMenu(midlet);
        Phone.shows(midlet, settings.optionsList);
        settings.optionsList.setSelectedIndex(entry, true);
        settings.commandAction(List.SELECT_COMMAND, settings.optionsList);
        return settings;
    }

    static void back(SettingsMenu settings, Displayable screen) throws Exception {
        // backCommand is private, so reflection fetches it.
        Field back = SettingsMenu.class.getDeclaredField("backCommand");
        back.setAccessible(true);
        settings.commandAction((Command) back.get(settings), screen);
    }

    @Test
    public void notificationsAreSavedAndReadBack() throws Exception {
        SettingsMenu settings = choose(0);
        // Some gauges belong to the menu object and some are static, so both kinds are set.
        settings.vibrateGauge.setValue(3);
        settings.flashGauge.setValue(4);
        SettingsMenu.toneGauge.setValue(12);
        SettingsMenu.durationGauge.setValue(5);
        SettingsMenu.volumeGauge.setValue(8);
        back(settings, settings.notificationsForm);
        // The ses record holds the three tone values as text.
        assertEquals("ton12dur5vol8", Phone.record("ses"));
        // Zeroing the live values first makes each assertion below prove that loadSettings set the
        // value.
        Beeper.note = Beeper.duration = Beeper.volume = midlet.vibrateToneLevel = midlet.flashBacklight = 0;
        midlet.loadSettings();
        assertEquals(3, midlet.vibrateToneLevel);
        assertEquals(4, midlet.flashBacklight);
        assertEquals(12, Beeper.note);
        assertEquals(5, Beeper.duration);
        assertEquals(8, Beeper.volume);
    }

    @Test
    public void pictureFormatIsSavedAndReadBack() throws Exception {
        SettingsMenu settings = choose(1);
        // Gauge value 8 gives 160x120 in the stored options string.
        SettingsMenu.pictureSizeGauge.setValue(8);
        back(settings, settings.pictureFormatForm);
        assertEquals("encoding=jpeg&width=160&height=120", Phone.record("resimcek"));
        ScreenController.imageOptions = "";
        midlet.loadSettings();
        assertEquals("encoding=jpeg&width=160&height=120", ScreenController.imageOptions);
    }

    @Test
    public void pingTimeDrivesTheKeepAliveAndIsReadBack() throws Exception {
        SettingsMenu settings = choose(3);
        ((javax.microedition.lcdui.ChoiceGroup) settings.pingTimeForm.get(0)).setSelectedIndex(0, true);
        back(settings, settings.pingTimeForm);
        assertEquals(2, MsnRise.pingInterval);
        MsnRise.pingInterval = 0;
        midlet.loadSettings();
        assertEquals(2, MsnRise.pingInterval);
        // Starting at 11 makes the next run the one that sends the ping and resets the counter.
        session.tickCounter = 11;
        session.tickTask.run(); // the 12th tick of 10 s is 2 minutes: a PNG goes out
        assertEquals(0, session.tickCounter);
    }

    @Test
    public void fontSizeRelayoutsTheChatAndIsReadBack() throws Exception {
        SettingsMenu settings = choose(4);
        ((javax.microedition.lcdui.ChoiceGroup) settings.fontForm.get(1)).setSelectedIndex(2, true);
        back(settings, settings.fontForm);
        assertEquals(16, MsnRise.fontSize);
        assertEquals(javax.microedition.lcdui.Font.getFont(0, 0, 16).getHeight(), session.chatView.lineHeight);
        MsnRise.fontSize = 0;
        midlet.loadSettings();
        assertEquals(16, MsnRise.fontSize);
    }

    @Test
    public void voiceFormatShowsTheEncodings() throws Exception {
        choose(2);
        Form form = Phone.showing(midlet, Form.class);
        assertEquals("Voice Format", form.getTitle());
        // The text lists the encodings the platform reports, so only its start is fixed.
        assertTrue(((StringItem) form.get(0)).getText().startsWith("Supported="));
    }

    @Test
    public void selectLanguageClearsTheChoice() throws Exception {
        // Entry 7 leaves the Language record empty.
        choose(7);
        assertEquals("", Phone.record("Language"));
    }

    @Test
    public void turkishTextsAndTheSoftKeysOfThisPlatformAreLoaded() throws Exception {
        assertTrue(midlet.useSoftKeys);
        // Under the emulator, the soft keys report the codes -6 and -7.
        assertEquals(-6, midlet.leftSoftKey);
        assertEquals(-7, midlet.rightSoftKey);
        // Loading the language table and then setting MsnRise.language to the Turkish name makes
        // translate return Turkish texts. The old language is restored so that other tests keep
        // English.
        new LanguageLoader(midlet).loadLanguage();
        String language = MsnRise.language;
        MsnRise.language = "Türkçe";
        assertEquals("Bağlan", MsnRise.translate("Connect"));
        assertEquals("Gizliyken izin verilmiyor", MsnRise.translate("Not allowed when hidden"));
        MsnRise.language = language;
    }
}
