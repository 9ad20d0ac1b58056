package Rise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitSignsOutAndTheOtherSideSeesIt() throws Exception {
        Phone.startService();
        Peer bob = Peer.signIn("bob@hotmail.com", "secret2", "NLN");
        MsnRise midlet = Phone.startInEnglish();
        AppController session = Phone.signIn(midlet, "alice@hotmail.com", "secret1");
        Phone.waitFor(() -> session.myStatus.equals("HDN"));
        session.setStatus(0);
        bob.expect("NLN");
        session.exitApp();
        assertEquals("FLN alice@hotmail.com", bob.expect("FLN"));
    }
}
