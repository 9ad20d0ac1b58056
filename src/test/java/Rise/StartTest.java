/*
 * Drives a first start: the language list must offer English and Türkçe, FIRE on it must lead to
 * the main menu, and "English" must then be the Language record.
 */
package Rise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class StartTest {

    @Test
    public void firstStartAsksTheLanguageThenShowsTheMainMenu() throws Exception {
        MsnRise midlet = Phone.start();
        LanguageScreen languages = Phone.showing(midlet, LanguageScreen.class);
        assertArrayEquals(new String[] {"English", "Türkçe"}, languages.items);
        Phone.press(languages, Canvas.FIRE);
        MenuCanvas menu = Phone.waitFor(() -> midlet.mainMenu);
        Phone.shows(midlet, menu);
        assertArrayEquals(new String[] {"Connect", "Account", "Options", "Exit"}, menu.items);
        assertEquals("English", Phone.record("Language"));
    }
}
