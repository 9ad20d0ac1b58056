/*
 * Checks that leaving the app signs Alice out: Bob, signed in beside her, sees her go offline
 * after she has first gone online.
 */
package Rise;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitSignsOutAndTheOtherSideSeesIt() throws Exception {
        AppController session = Phone.aliceAndBob();
        Peer bob = Phone.bob;
        session.setStatus(0);
        bob.expect("NLN");
        session.exitApp();
        assertEquals("FLN alice@hotmail.com", bob.expect("FLN"));
    }
}
