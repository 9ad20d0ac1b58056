/*
 * Checks sign-in and what follows on one session: where Connect was sent, Alice's status as Bob
 * sees it, personal messages both ways, the stored contact list, the new-mail notice, keep-alive,
 * being signed out by a second sign-in, and notices that wrap without losing words at two font
 * sizes. The tests run in name order and share the session that setup opens, so each test sees the
 * status the one before left.
 */
package Rise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Alice on the phone, Bob on his own socket, both at the service stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {

    static MsnRise midlet;
    static AppController session;
    static Peer bob;

    @BeforeClass
    public static void signIn() throws Exception {
        session = Phone.aliceAndBob();
        midlet = Phone.midlet;
        bob = Phone.bob;
    }

    @Test
    public void a_connectRedirectsSignsInAndListsTheOnlineContacts() throws Exception {
        // Bob appearing in the contacts shows the list has arrived before the fields below are
        // read.
        Phone.waitFor(() -> midlet.contacts.get("bob@hotmail.com"));
        assertEquals("socket://127.0.0.1:1864", midlet.loginIp);
        assertEquals("https://login.live.com/login2.srf", midlet.loginServer);
        assertEquals(2, session.chatBuffer.connectionState);
        assertEquals("HDN", Phone.waitFor(() -> session.myStatus.equals("HDN") ? session.myStatus : null));
        assertTrue(Phone.text(session.chatBuffer).contains("0 new messages in your e-mail Inbox"));
        assertEquals("NLN", ((MsnRise.ContactEntry) midlet.contacts.get("bob@hotmail.com")).status);
    }

    @Test
    public void b_myStatusIsSeenByTheOtherSideAndHiddenCannotSend() throws Exception {
        session.setStatus(0);
        // Status 0 shows as NLN to Bob, 3 hides Alice so that Bob sees FLN, and 1 shows as BSY.
        assertTrue(bob.expect("NLN").startsWith("NLN NLN alice@hotmail.com Alice"));
        session.setStatus(3);
        assertEquals("FLN alice@hotmail.com", bob.expect("FLN"));
        Phone.waitFor(() -> session.myStatus.equals("HDN"));
        // While Alice is hidden, typed text is refused with a popup instead of being sent.
        session.inputField.setString("not sent");
        session.sendTypedMessage();
        assertEquals("Not allowed when hidden", session.chatView.popupBox.getText());
        session.setStatus(1);
        assertTrue(bob.expect("NLN").startsWith("NLN BSY alice@hotmail.com"));
        Phone.waitFor(() -> session.myStatus.equals("BSY"));
    }

    @Test
    public void c_personalMessageReachesTheOtherSide() throws Exception {
        // Text typed with no chat open becomes the personal message, and its angle brackets must
        // be escaped in the UBX XML.
        session.inputField.setString("at <work>");
        session.sendTypedMessage();
        // The trailing number is the payload length, which varies, so it is cut off before
        // comparing.
        assertEquals("UBX alice@hotmail.com", bob.expect("UBX").replaceAll(" \\d+$", ""));
        assertTrue(bob.payload.contains("<PSM>at &lt;work&gt;</PSM>"));

        // Bob's UUX reaches the phone, which stores the PSM text on his contact entry.
        bob.sendPayload("UUX 9", "<Data><PSM>on the road</PSM><CurrentMedia></CurrentMedia></Data>");
        MsnRise.ContactEntry entry = (MsnRise.ContactEntry) midlet.contacts.get("bob@hotmail.com");
        Phone.waitFor(() -> entry.personalMessage.equals("on the road"));
    }

    @Test
    public void d_fullListShowsTheStoredContacts() throws Exception {
        session.showContactList();
        assertTrue(Phone.text(session.chatBuffer).contains("bob@hotmail.com Bob"));
    }

    @Test
    public void e_newMailIsAnnounced() throws Exception {
        // The service pushes a mail notice, which raises unreadMail to 1 and adds sender and
        // subject lines.
        assertTrue(Phone.service.mail("alice@hotmail.com", "carol@example.com", "Lunch today"));
        Phone.waitFor(() -> session.unreadMail == 1);
        assertTrue(Phone.text(session.chatBuffer).contains("From:carol@example.com <carol@example.com>\nSubject:Lunch today"));
    }

    @Test
    public void f_keepAliveIsAnswered() throws Exception {
        // One missed ping is set so that the answer to the keep-alive can be seen resetting the
        // count to 0.
        session.missedPings = 1;
        session.sendKeepAlive();
        Phone.waitFor(() -> session.missedPings == 0);
    }

    @Test
    public void g_signingInElsewhereSignsThisPhoneOut() throws Exception {
        // A second sign-in with Alice's account is closed at once, and the phone still gets the
        // notice that she logged in elsewhere.
        Peer.signIn("alice@hotmail.com", "secret1", "NLN").close();
        assertEquals("You have logged from another device", Phone.waitFor(() -> session.chatView.alertBox).getText());
        assertEquals(false, midlet.firstRun);
    }

    @Test
    public void h_noticesWrapWholeInTheMediumAndLargeFonts() throws Exception {
        // wrapText is private, so it is called through reflection.
        Method wrap = DialogBox.class.getDeclaredMethod("wrapText", String.class, int.class);
        wrap.setAccessible(true);
        // Pairs of a font size and a notice text.
        String[][] notices = {{"0", "Secure signing with ssl nexus.passport.com"}, {"16", "You have logged from another device"}};
        for (String[] notice : notices) {
            MsnRise.fontSize = Integer.parseInt(notice[0]);
            session.chatView.resizeImages();
            session.chatView.showAlert(notice[1], 0);
            DialogBox box = session.chatView.popupBox;
            box.render(); // at the dialog width, three quarters of the screen
            // The text is wrapped at the box width less 4, after render has set that width.
            Vector lines = (Vector) wrap.invoke(box, notice[1], box.width - 4);
            // Joining the lines and folding runs of spaces must give the notice back, so no word
            // is cut or lost.
            assertEquals(notice[1], String.join(" ", lines).replaceAll(" +", " "));
        }
    }
}
