/*
 * A second client for the tests that works over a plain socket. It signs in by taking a ticket
 * from the login URL's Authentication-Info header and sending USR, SYN and CHG, each awaited in
 * turn, and then reads and writes protocol lines. expect skips lines until one has the wanted
 * prefix, reading the body of each MSG or UBX it passes so that the stream stays aligned, and
 * keeps the last body in payload. trid is advanced only by callers.
 */
package Rise;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import javax.net.ssl.HttpsURLConnection;
import service.MsnService;

/** The other side of a test: an account signed in to the service stand-in over its own socket. */
final class Peer {

    final Socket socket;
    final InputStream in;
    final OutputStream out;
    String payload;
    int trid = 1;

    Peer(String host, int port) throws IOException {
        this(new Socket(host, port));
    }

    Peer(Socket socket) throws IOException {
        this.socket = socket;
        // Reads time out after 20 s, so a missing reply fails the test instead of hanging it.
        socket.setSoTimeout(20000);
        in = new BufferedInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** Signs in through Passport and the notification server, and takes the given status. */
    static Peer signIn(String user, String password, String status) throws IOException {
        HttpsURLConnection login = (HttpsURLConnection) new URL("https://login.live.com/login2.srf").openConnection();
        login.setRequestProperty("Authorization", "Passport1.4 sign-in=" + user + ",pwd=" + password + ",x");
        String info = login.getHeaderField("Authentication-Info");
        // The ticket is the text between from-PP=' and the next quote and comma in the header.
        String ticket = info.substring(info.indexOf("from-PP='") + 9, info.indexOf("',"));
        Peer peer = new Peer("messenger.hotmail.com", 1864);
        peer.send("USR 1 TWN S " + ticket);
        peer.expect("USR");
        peer.send("SYN 2 0 0");
        peer.expect("SYN");
        peer.send("CHG 3 " + status + " 0");
        peer.expect("CHG");
        return peer;
    }

    void send(String line) throws IOException {
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    void sendPayload(String head, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length on the command line counts UTF-8 bytes, not characters, because the reader
        // counts bytes.
        send(head + " " + bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Reads lines (and the payloads of MSG and UBX) until one starts with the prefix. */
    String expect(String prefix) throws IOException {
        while (true) {
            String line = line();
            if (line == null) {
                throw new IOException("closed before " + prefix);
            }
            String[] t = line.split(" ");
            if (t[0].equals("MSG") || t[0].equals("UBX")) {
                // The body length is the last word of the line.
                byte[] body = new byte[Integer.parseInt(t[t.length - 1])];
                // readFully blocks until the whole body has arrived. The DataInputStream wrapper
                // adds no buffering of its own, so no bytes are lost between calls.
                new DataInputStream(in).readFully(body);
                payload = new String(body, StandardCharsets.UTF_8);
            }
            if (line.startsWith(prefix)) {
                return line;
            }
        }
    }

    String line() throws IOException {
        // Callers treat null as the end of the stream.
        return MsnService.readLine(in);
    }

    void close() throws IOException {
        socket.close();
    }
}
