/*
 * Drives account handling through the phone's main menu: saving credentials, connecting without a
 * password, and a refused password. The tests share one started midlet and run in name order, so
 * later tests see fields the earlier ones set.
 */
package Rise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    static MsnRise midlet;

    @BeforeClass
    public static void startPhone() throws Exception {
        // The service must be listening before the phone starts, since the sign-in in c connects
        // to it.
        Phone.startService();
        midlet = Phone.startInEnglish();
    }

    @Test
    public void a_accountSavesUserNameAndPasswordForTheNextStart() throws Exception {
        // This is the menu entry the test uses to reach the account form, and FIRE activates the
        // selected entry.
        midlet.mainMenu.selectedIndex = 1;
        Phone.press(midlet.mainMenu, Canvas.FIRE);
        Phone.shows(midlet, Phone.waitFor(() -> midlet.userInfoForm));
        midlet.userNameField.setString("alice@hotmail.com");
        midlet.passwordField.setString("secret1");
        midlet.commandAction(midlet.saveCommand, midlet.userInfoForm);
        Phone.shows(midlet, midlet.mainMenu);

        // Clearing the fields first proves that loadCredentials reads the stored values rather
        // than leaving the ones just typed.
        midlet.userName = "";
        midlet.password = "";
        midlet.loadCredentials(); // what the next start reads
        assertEquals("alice@hotmail.com", midlet.userName);
        assertEquals("secret1", midlet.password);
    }

    @Test
    public void b_connectWithoutPasswordOpensTheAccountForm() throws Exception {
        // With the form nulled, the wait below passes only if the connect press builds a new form.
        midlet.userInfoForm = null;
        midlet.password = "";
        midlet.mainMenu.selectedIndex = 0;
        Phone.press(midlet.mainMenu, Canvas.FIRE);
        Phone.shows(midlet, Phone.waitFor(() -> midlet.userInfoForm));
        // Connecting without a password creates no session.
        assertNull(midlet.session);
    }

    @Test
    public void c_connectWithAWrongPasswordSaysSo() throws Exception {
        // signIn returns as soon as a session exists, but the alert appears only once the server
        // refuses, hence the wait.
        AppController session = Phone.signIn(midlet, "alice@hotmail.com", "wrong");
        assertEquals("Can't connect, Maybe password wrong",
                Phone.waitFor(() -> session.chatView.alertBox).getText());
    }
}
