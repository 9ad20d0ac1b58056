/*
 * Stand-in for the MSN Messenger service and its Passport sign-in, which cannot be had here: the
 * subset of MSNP11 that the client speaks (see the README). Dispatch server on 1863, notification
 * server on 1864, switchboard on 1865, Passport over HTTPS on 443, all on this machine. Accounts come
 * from a file of "email password nick" lines; every account lists every other. It relays for real
 * between connected phones. Standard input takes "mail <to> <from-addr> <subject>" lines.
 * Usage: java service.MsnService ACCOUNTS KEYSTORE PASSWORD
 */
package service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MsnService {

    static final String HOST = "127.0.0.1";
    static final int DISPATCH_PORT = 1863, NOTIFICATION_PORT = 1864, SWITCHBOARD_PORT = 1865;

    final Map<String, String[]> accounts = new LinkedHashMap<>(); // email -> {password, nick}
    final Map<String, String> tickets = new ConcurrentHashMap<>(); // ticket -> email
    final Map<String, Client> online = new ConcurrentHashMap<>(); // email -> notification connection
    final Map<String, String> cookies = new ConcurrentHashMap<>(); // switchboard cookie -> email
    final Map<String, List<Client>> sessions = new ConcurrentHashMap<>(); // switchboard session -> members
    final SecureRandom random = new SecureRandom();
    final List<ServerSocket> listeners = new ArrayList<>();
    HttpsServer passport;

    public MsnService(String accountsFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 3);
            if (f.length == 3) {
                accounts.put(f[0], new String[] {f[1], f[2]});
            }
        }
    }

    public static void main(String[] args) throws Exception {
        MsnService service = new MsnService(args[0]);
        service.start(args[1], args[2]);
        System.out.println("MSN service stand-in ready: " + service.accounts.keySet());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            String[] f = line.trim().split(" ", 4);
            if (f.length == 4 && f[0].equals("mail")) {
                System.out.println(service.mail(f[1], f[2], f[3]) ? "mail sent" : "not online: " + f[1]);
            }
        }
    }

    public void start(String keyStore, String password) throws Exception {
        listen(DISPATCH_PORT, 'D');
        listen(NOTIFICATION_PORT, 'N');
        listen(SWITCHBOARD_PORT, 'S');
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        passport = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 10);
        passport.setHttpsConfigurator(new HttpsConfigurator(ssl));
        passport.createContext("/", this::passport);
        passport.start();
    }

    public void stop() throws IOException {
        passport.stop(0);
        for (ServerSocket s : listeners) {
            s.close();
        }
        for (Client c : online.values()) {
            c.close();
        }
    }

    private void listen(int port, char kind) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        server.setReuseAddress(true);
        listeners.add(server);
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client c = new Client(server.accept(), kind);
                    new Thread(c::serve).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // Passport: the redirect that names the login server, then the sign-in itself.
    private void passport(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/rdr")) {
            ex.getResponseHeaders().add("PassportURLs", "DARealm=Passport.Net,DALogin=login.live.com/login2.srf,DAReg=,ConfigVersion=16");
            ex.sendResponseHeaders(200, -1);
        } else {
            String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
            String user = param(auth, "sign-in="), pwd = param(auth, "pwd=");
            String[] account = accounts.get(user);
            if (account != null && account[0].equals(pwd)) {
                String ticket = "t=" + Long.toHexString(random.nextLong());
                tickets.put(ticket, user);
                ex.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=success,from-PP='" + ticket + "',ru=http://messenger.msn.com");
                ex.sendResponseHeaders(200, -1);
            } else {
                ex.getResponseHeaders().add("Authentication-Info", "Passport1.4 da-status=failed,");
                ex.sendResponseHeaders(401, -1);
            }
        }
        ex.close();
    }

    static String param(String header, String key) {
        int i = header.indexOf(key);
        if (i < 0) {
            return "";
        }
        int j = header.indexOf(',', i);
        return header.substring(i + key.length(), j < 0 ? header.length() : j);
    }

    public boolean mail(String to, String from, String subject) {
        Client c = online.get(to);
        if (c == null) {
            return false;
        }
        c.sendPayload("MSG Hotmail Hotmail", "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsemailnotification; charset=UTF-8\r\n\r\n"
                + "From: " + from + "\r\nFrom-Addr: " + from + "\r\nSubject: " + subject + "\r\n\r\n");
        return true;
    }

    /** A protocol line without its CRLF, or null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n';) {
            if (b == -1) {
                return null;
            }
            line.write(b);
        }
        return line.toString("UTF-8").trim();
    }

    static String encode(String nick) {
        return nick.replace("%", "%25").replace(" ", "%20");
    }

    /** One connection: to the dispatch server, the notification server or the switchboard. */
    final class Client {
        final Socket socket;
        final char kind;
        final InputStream in;
        final OutputStream out;
        String user;
        String status; // null until the first CHG
        String flags = "0", msnObject = "", personal;
        String session; // switchboard session

        Client(Socket socket, char kind) throws IOException {
            this.socket = socket;
            this.kind = kind;
            this.in = socket.getInputStream();
            this.out = socket.getOutputStream();
        }

        String nick() {
            return encode(accounts.get(user)[1]);
        }

        synchronized void send(String line) {
            write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        }

        synchronized void sendPayload(String head, String payload) {
            byte[] body = payload.getBytes(StandardCharsets.UTF_8);
            send(head + " " + body.length);
            write(body);
        }

        synchronized void write(byte[] bytes) {
            try {
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        byte[] readPayload(int length) throws IOException {
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            return body;
        }

        void serve() {
            try {
                for (String line; (line = readLine(in)) != null;) {
                    String[] t = line.split(" ");
                    boolean more = kind == 'S' ? switchboard(t) : notification(t);
                    if (!more) {
                        break;
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.out.println(kind + " " + user + ": " + e);
            }
            close();
            if (kind == 'N' && user != null && online.remove(user, this)) {
                signedOut();
            }
            if (kind == 'S' && session != null) {
                List<Client> members = sessions.get(session);
                if (members != null && members.remove(this)) {
                    for (Client other : members) {
                        other.send("BYE " + user);
                    }
                }
            }
        }

        void signedOut() {
            if (status != null && !status.equals("HDN")) {
                for (Client other : others()) {
                    other.send("FLN " + user);
                }
            }
        }

        List<Client> others() {
            List<Client> list = new ArrayList<>();
            for (Client c : online.values()) {
                if (c != this && c.status != null) {
                    list.add(c);
                }
            }
            return list;
        }

        boolean notification(String[] t) throws IOException {
            switch (t[0]) {
                case "VER":
                    send("VER " + t[1] + " MSNP11 CVR0");
                    return true;
                case "CVR":
                    send("CVR " + t[1] + " 7.0.0813 7.0.0813 7.0.0777 http://localhost http://localhost");
                    return true;
                case "USR":
                    return signIn(t);
                case "PNG":
                    send("QNG 50");
                    return true;
                case "OUT":
                    return false;
                default:
                    break;
            }
            if (user == null) {
                return false;
            }
            switch (t[0]) {
                case "SYN":
                    List<String> contacts = new ArrayList<>(accounts.keySet());
                    contacts.remove(user);
                    // The reply counts zero groups and every other account follows with the same
                    // list bits 11, with no GTC, BLP or LSG lines first, unlike the MSN service,
                    // which sends the user's own stored lists, groups and privacy settings.
                    send("SYN " + t[1] + " 1 1 " + contacts.size() + " 0");
                    for (String email : contacts) {
                        send("LST N=" + email + " F=" + encode(accounts.get(email)[1]) + " C=" + Integer.toHexString(email.hashCode()) + " 11");
                    }
                    return true;
                case "CHG":
                    boolean first = status == null;
                    String was = status;
                    status = t[2];
                    flags = t.length > 3 ? t[3] : "0";
                    msnObject = t.length > 4 ? t[4] : "";
                    send(String.join(" ", t));
                    if (first) {
                        for (Client c : others()) {
                            if (!c.status.equals("HDN")) {
                                send("ILN " + t[1] + " " + c.status + " " + c.user + " " + c.nick() + " " + c.flags + " " + c.msnObject);
                                if (c.personal != null) {
                                    sendPayload("UBX " + c.user, c.personal);
                                }
                            }
                        }
                    }
                    for (Client c : others()) {
                        if (!status.equals("HDN")) {
                            c.send("NLN " + status + " " + user + " " + nick() + " " + flags + " " + msnObject);
                        } else if (was != null && !was.equals("HDN")) {
                            c.send("FLN " + user);
                        }
                    }
                    return true;
                case "UUX":
                    personal = new String(readPayload(Integer.parseInt(t[2])), StandardCharsets.UTF_8);
                    send("UUX " + t[1] + " 0");
                    for (Client c : others()) {
                        c.sendPayload("UBX " + user, personal);
                    }
                    return true;
                case "XFR":
                    String cookie = Long.toHexString(random.nextLong());
                    cookies.put(cookie, user);
                    send("XFR " + t[1] + " SB " + HOST + ":" + SWITCHBOARD_PORT + " CKI " + cookie);
                    return true;
                default:
                    // Commands the MSN service carries out, such as ADC, REM or BLP, are not acted
                    // on here: each gets error 200 back and nothing is stored.
                    send("200 " + t[1]);
                    return true;
            }
        }

        boolean signIn(String[] t) {
            if (kind == 'D') {
                send("XFR " + t[1] + " NS " + HOST + ":" + NOTIFICATION_PORT + " 0 " + HOST + ":" + NOTIFICATION_PORT);
                return false;
            }
            if (t[3].equals("I")) {
                send("USR " + t[1] + " TWN S lc=1033,id=507,tw=40,fs=1,ct=" + System.currentTimeMillis() / 1000 + ",kpp=1,kv=5,ver=2.1.0173.1,tpf=" + Long.toHexString(random.nextLong()));
                return true;
            }
            String email = tickets.remove(t[4]);
            if (email == null) {
                send("911 " + t[1]);
                return false;
            }
            user = email;
            Client old = online.put(user, this);
            if (old != null) {
                old.send("OUT OTH");
                old.close();
            }
            send("USR " + t[1] + " OK " + user + " " + nick() + " 1 0");
            sendPayload("MSG Hotmail Hotmail", "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsprofile; charset=UTF-8\r\n"
                    + "LoginTime: " + System.currentTimeMillis() / 1000 + "\r\nClientIP: " + HOST + "\r\nClientPort: " + socket.getPort() + "\r\n\r\n");
            // The mail data reports zero counts for every account, unlike the MSN service, which
            // reports the counts of the account's Hotmail inbox.
            sendPayload("MSG Hotmail Hotmail", "MIME-Version: 1.0\r\nContent-Type: text/x-msmsgsinitialmdatanotification; charset=UTF-8\r\n\r\n"
                    + "Mail-Data: <MD><E><I>0</I><IU>0</IU><O>0</O><OU>0</OU></E><Q><QTM>409600</QTM><QNM>204800</QNM></Q></MD>\r\n\r\n");
            return true;
        }

        boolean switchboard(String[] t) throws IOException {
            switch (t[0]) {
                case "USR": // USR trid user cookie: a new session
                    user = cookies.remove(t[3]);
                    if (user == null || !user.equals(t[2])) {
                        send("911 " + t[1]);
                        return false;
                    }
                    session = Long.toString(random.nextInt(Integer.MAX_VALUE));
                    sessions.computeIfAbsent(session, k -> new ArrayList<>()).add(this);
                    send("USR " + t[1] + " OK " + user + " " + nick());
                    return true;
                case "ANS": // ANS trid user cookie session: join one
                    String invited = cookies.remove(t[3]);
                    List<Client> members = sessions.get(t[4]);
                    if (invited == null || !invited.equals(t[2]) || members == null) {
                        send("911 " + t[1]);
                        return false;
                    }
                    user = invited;
                    session = t[4];
                    int n = 1;
                    for (Client c : members) {
                        send("IRO " + t[1] + " " + n++ + " " + members.size() + " " + c.user + " " + c.nick());
                        c.send("JOI " + user + " " + nick());
                    }
                    members.add(this);
                    send("ANS " + t[1] + " OK");
                    return true;
                case "CAL": // CAL trid email: ring the contact
                    Client callee = online.get(t[2]);
                    if (session == null || callee == null || callee.status == null || callee.status.equals("HDN")) {
                        send("217 " + t[1]);
                        return true;
                    }
                    String cookie = Long.toHexString(random.nextLong());
                    cookies.put(cookie, callee.user);
                    send("CAL " + t[1] + " RINGING " + session);
                    callee.send("RNG " + session + " " + HOST + ":" + SWITCHBOARD_PORT + " CKI " + cookie + " " + user + " " + nick());
                    return true;
                // No ACK or NAK goes back to the sender, whatever the ack type in t[2], unlike the
                // MSN service, which answers type A with ACK and reports a failed delivery of type
                // A or N with NAK.
                case "MSG": // MSG trid ack len + payload: to the others
                    byte[] body = readPayload(Integer.parseInt(t[3]));
                    for (Client c : sessions.get(session)) {
                        if (c != this) {
                            synchronized (c) {
                                c.send("MSG " + user + " " + nick() + " " + body.length);
                                c.write(body);
                            }
                        }
                    }
                    return true;
                case "OUT":
                    return false;
                default:
                    return false;
            }
        }
    }
}
