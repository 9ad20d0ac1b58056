/*
 * Runs a chat between Alice on the phone and Bob, who answers the phone's switchboard ring himself
 * over a plain socket. It covers messages and typing notices both ways, window switching, idle and
 * manual closing, an incoming invitation, and file transfers that complete or are cut short. The
 * tests share board, ftp and picture and run in name order: d reopens the switchboard that c
 * closed, and e_b reuses the connection and picture that e left. chat() looks up the phone's
 * window for Bob on each call, because closing and reopening replace it.
 */
package Rise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Random;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chats between Alice on the phone and Bob on his own sockets, through the switchboard stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    static MsnRise midlet;
    static AppController session;
    static Peer bob;
    static Peer board; // Bob's switchboard connection
    static Peer ftp; // Bob's file transfer connection
    static byte[] picture; // the file Bob sends

    @BeforeClass
    public static void signIn() throws Exception {
        session = Phone.aliceAndBob();
        midlet = Phone.midlet;
        bob = Phone.bob;
        session.setStatus(0);
        Phone.waitFor(() -> session.myStatus.equals("NLN"));
    }

    /**
     * Looked up on each call, because closing a chat puts a new object in chatWindows.
     */
    static MsnSocketThread chat() {
        return (MsnSocketThread) session.chatWindows.get("bob@hotmail.com");
    }

    static void sendToAlice(String type, String body) throws Exception {
        // Writes a switchboard MSG as Bob. trid rises with each message, and sendPayload appends
        // the body's byte length to the head.
        board.sendPayload("MSG " + board.trid++ + " N", "MIME-Version: 1.0\r\nContent-Type: " + type + "\r\n" + body);
    }

    @Test
    public void a_chatFromTheListReachesTheContactAndRepliesComeBack() throws Exception {
        MessageBuffer list = session.chatBuffer;
        // Waits for the contact line (type 3) that mentions Bob, which appears once his presence
        // has arrived.
        int line = Phone.waitFor(() -> {
            for (int i = 0; i < list.count; i++) {
                if (list.types[i] == 3 && list.messages[i].contains("bob@hotmail.com")) {
                    return i;
                }
            }
            return null;
        });
        // cursor counts back from the newest line, so a line at index i sits count-1-i from the
        // end: with 5 lines and Bob at index 1, the cursor is 3.
        list.cursor = (short) (list.count - 1 - line);
        session.chatView.activateSelected();
        assertEquals("bob@hotmail.com", session.chatView.currentName());
        session.inputField.setString("hi bob");
        session.sendTypedMessage();

        String[] ring = bob.expect("RNG").split(" "); // RNG session host:port CKI cookie inviter nick
        assertEquals("alice@hotmail.com", ring[5]);
        String[] address = ring[2].split(":");
        // Bob connects to the switchboard address from the ring and answers with the session id
        // and cookie that the ring carried.
        board = new Peer(address[0], Integer.parseInt(address[1]));
        board.send("ANS 1 bob@hotmail.com " + ring[4] + " " + ring[1]);
        board.expect("ANS");
        // expect also reads the MSG body into board.payload, and that body must end with the typed
        // text after the blank line that closes the headers.
        board.expect("MSG alice@hotmail.com Alice");
        assertTrue(board.payload.endsWith("\r\n\r\nhi bob"));

        sendToAlice("text/x-msmsgscontrol", "TypingUser: bob@hotmail.com\r\n\r\n\r\n");
        // A typing control message shows in the chat's status line, and the real message that
        // follows resets it to a single space.
        Phone.waitFor(() -> chat().chatBuffer.statusText.equals("Typing.."));
        sendToAlice("text/plain; charset=UTF-8", "X-MMS-IM-Format: FN=Arial; EF=; CO=0; CS=0; PF=0\r\n\r\nhello alice");
        Phone.waitFor(() -> Phone.text(chat().chatBuffer).contains("hello alice\n"));
        assertEquals(" ", chat().chatBuffer.statusText);
    }

    @Test
    public void b_leftAndRightSwitchBetweenTheChatAndTheList() throws Exception {
        // Sliding screens are switched on for this test only and off again at its end.
        midlet.useSlidingScreens = true;
        session.chatView.showMenu();
        session.nextWindow();
        // nextWindow moves from the chat to the contact list and previousWindow moves back. The
        // view's model shows which of the two is current.
        assertSame(session.chatBuffer, SmileyIcons.modelOf(session.chatView));
        session.previousWindow();
        assertSame(chat().chatBuffer, SmileyIcons.modelOf(session.chatView));
        // The slide may still be running, or it may have finished.
        assertTrue(session.chatView.animating || session.chatView.animOffset == 0);
        midlet.useSlidingScreens = false;
    }

    @Test
    public void c_anIdleChatIsClosedByTheTimer() throws Exception {
        // The timer value set here for Bob's chat is one at which checkTimeouts closes the chat,
        // as the expected BYE shows.
        session.sessionTimers.put("bob@hotmail.com", "13");
        session.checkTimeouts();
        assertEquals("BYE alice@hotmail.com", board.expect("BYE"));
        // The chat's switchboard state drops to 0, and d waits for it to reach 2 again.
        assertEquals(0, chat().switchboardState);
        // Joining the reader thread keeps its late reads from mixing with the next switchboard
        // connection.
        chat().thread.join(5000); // its reader ends before the chat is opened again
    }

    @Test
    public void d_anInvitationFromTheContactIsAnswered() throws Exception {
        // Bob asks his own connection for a switchboard and calls Alice into it, so this time the
        // phone joins a session rather than starting one.
        bob.send("XFR 20 SB");
        String[] xfr = bob.expect("XFR").split(" "); // XFR trid SB host:port CKI cookie
        String[] address = xfr[3].split(":");
        board = new Peer(address[0], Integer.parseInt(address[1]));
        board.send("USR 1 bob@hotmail.com " + xfr[5]);
        board.expect("USR");
        board.send("CAL 2 alice@hotmail.com");
        board.expect("CAL");
        assertEquals("JOI alice@hotmail.com Alice", board.expect("JOI"));
        // The wait ends once the phone's chat has joined and reached state 2.
        Phone.waitFor(() -> chat().switchboardState == 2);
    }

    @Test
    public void e_aFileFromTheContactIsAcceptedAndArrivesInBlocks() throws Exception {
        // Seeded random noise compresses poorly, so the PNG needs several blocks, and the same
        // bytes come out on every run.
        BufferedImage noise = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 1600; i++) {
            noise.setRGB(i % 40, i / 40, random.nextInt());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(noise, "png", png);
        picture = png.toByteArray(); // more than two blocks of 2045 bytes
        MessageBuffer chat = chat().chatBuffer;
        // Port 0 picks a free loopback port, and its number is sent to Alice in the ACCEPT.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ftp = acceptFile(listener);
            // Each block is a zero byte, then a 16-bit length with its low byte first, then up to
            // 2045 bytes. A 5000-byte picture would go as 2045, 2045 and 910.
            for (int at = 0; at < picture.length; at += 2045) {
                int length = Math.min(2045, picture.length - at);
                ftp.out.write(new byte[] {0, (byte) length, (byte) (length >> 8)});
                ftp.out.write(picture, at, length);
            }
            ftp.out.flush();
            // The phone answers BYE only once it has read the whole announced length.
            assertEquals("BYE 16777989", ftp.line());
        }
        // The picture is attached to the chat line at imageIndex, whose text starts with rsm.
        Phone.waitFor(() -> chat.imageData[chat.imageIndex] != null);
        assertArrayEquals(picture, chat.imageData[chat.imageIndex]);
        assertTrue(chat.messages[chat.imageIndex].startsWith("rsm: "));
    }

    @Test
    public void e_bFileCutShortIsReportedAndNotTakenAsWhole() throws Exception {
        ftp.close(); // the last transfer's connection ends
        // Waiting for the old transfer thread to end keeps it from mixing with the new transfer.
        chat().fileTransfer.t.join(5000);
        MessageBuffer chat = chat().chatBuffer;
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ftp = acceptFile(listener);
            ftp.out.write(new byte[] {0, (byte) 2045, (byte) (2045 >> 8)});
            ftp.out.write(picture, 0, 2045);
            // Half-closing after one block ends the stream short of the announced length, while
            // the phone's reply can still be read.
            ftp.socket.shutdownOutput();
            assertNull(ftp.line()); // no BYE: the transfer is not complete
        }
        Phone.waitFor(() -> Phone.text(chat).contains("EOFException"));
        // The line gets no picture, so partial data is never taken as the whole file.
        assertNull(chat.imageData[chat.imageIndex]);
    }

    /** Bob invites Alice to take the picture, she accepts, and he offers it from the listener. */
    static Peer acceptFile(ServerSocket listener) throws Exception {
        String invite = "text/x-msmsgsinvite; charset=UTF-8";
        // The invitation offers the file under cookie 77 with its real length, and the phone's
        // accept must quote the same cookie.
        sendToAlice(invite, "\r\nApplication-Name: File Transfer\r\nApplication-GUID: {5D3E02AB-6190-11d3-BBBB-00C04F795683}\r\n"
                + "Invitation-Command: INVITE\r\nInvitation-Cookie: 77\r\nApplication-File: noise.png\r\nApplication-FileSize: " + picture.length + "\r\n\r\n");
        MessageBuffer chat = chat().chatBuffer;
        // Type 8 marks the invitation line. The view is pointed at Bob's chat, with its cursor on
        // the newest line, to accept it.
        Phone.waitFor(() -> chat.count > 0 && chat.types[chat.count - 1] == 8);
        session.chatView.setModel(chat);
        chat.cursor = 0;
        session.chatView.activateSelected(); // "Press here to accept"
        board.expect("MSG alice@hotmail.com");
        assertTrue(board.payload.contains("Invitation-Command: ACCEPT\r\nInvitation-Cookie: 77\r\n"));

        sendToAlice(invite, "\r\nInvitation-Command: ACCEPT\r\nInvitation-Cookie: 77\r\nIP-Address: 127.0.0.1\r\n"
                + "Port: " + listener.getLocalPort() + "\r\nAuthCookie: 4242\r\n\r\n");
        // The phone connects to the listener and the handshake runs: the version line, then USR
        // with the auth cookie, then FIL with the size, answered by TFR. After that the caller
        // sends the blocks.
        Peer ftp = new Peer(listener.accept());
        assertEquals("VER MYPROTO MSNFTP", ftp.line());
        ftp.send("VER MSNFTP");
        assertEquals("USR alice@hotmail.com 4242", ftp.line());
        ftp.send("FIL " + picture.length);
        assertEquals("TFR", ftp.line());
        return ftp;
    }

    @Test
    public void f_aFullListKeepsTheSendersOfTheMessagesItKeeps() {
        // Fifty contact lines go into a fresh buffer, which keeps the newest 11. The last one kept
        // holds contact 49, with the nick as its text and the first word as its sender.
        MessageBuffer list = new MessageBuffer();
        for (int i = 0; i < 50; i++) {
            list.addMessage("picture-of-contact" + i + " NLN Nick" + i, 3);
        }
        assertEquals(11, list.count);
        assertEquals("Nick49", list.messages[10]);
        assertEquals("picture-of-contact49", list.senderNames[10]);
    }

    @Test
    public void f_sendIconPutsTheSmileyCodeInTheText() throws Exception {
        // The picker returns to savedScreen, so that screen is set to the main form first.
        midlet.savedScreen = session.mainForm;
        IconPicker picker = new IconPicker("Icon", session);
        // Entry 3 of the smiley list appends the code :)2 and a space to the typed text.
        picker.smileyList.setSelectedIndex(3, true);
        session.inputField.setString("look");
        picker.commandAction(List.SELECT_COMMAND, picker.smileyList);
        assertEquals("look :)2 ", session.inputField.getString());
        session.sendTypedMessage();
        board.expect("MSG alice@hotmail.com");
        assertTrue(board.payload.endsWith("look :)2 "));
    }

    @Test
    public void g_closeWindowSendsOut() throws Exception {
        MsnSocketThread closed = chat();
        // Removing the window sends BYE, and a later lookup finds a different chat object.
        session.removeWindow("bob@hotmail.com");
        assertEquals("BYE alice@hotmail.com", board.expect("BYE"));
        assertNotSame(closed, chat());
    }
}
