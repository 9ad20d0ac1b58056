/*
 * Runs one chat connection over a socket and handles both incoming and outgoing messages for a
 * single contact. connect() opens the SocketConnection and starts run() on its own thread. run()
 * first either answers an invitation with ANS (mode 1) or logs in with USR, then loops over
 * readMessage() until running turns false. readMessage() switches between reading one
 * LF-terminated command line and reading a block of exactly payloadLength bytes. It makes that
 * switch after an MSG or NOT line. handleCommand() acts on each command, and handlePayload() sends
 * each MIME payload to the text, invitation, typing or object handlers, or to the p2p session.
 * Text and files queued before the contact joins are sent when JOI arrives, and disconnect() stops
 * the loop and closes every stream.
 */
package Rise;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Implements Runnable so that connect() can run the read loop on a separate Thread. The fields
 * below are read and written both by that thread and by callers from the UI.
 */
public final class MsnSocketThread implements Runnable {

    Thread thread;
    MsnRise msn;
    /**
     * Holds the bytes last offered by receiveFile in a file invitation.
     */
    byte[] fileData;
    /**
     * Holds a file or emoticon queued by setPendingFile until the contact joins. JOI sends it and
     * sets this field back to null.
     */
    byte[] pendingFile;
    /**
     * Emoticon bytes kept for getPendingBytes, which returns them once and then clears them.
     */
    byte[] emoticonData;
    /**
     * Kind of the queued file: 2 sends it as an emoticon, and any other value is passed to
     * receiveFile as its type.
     */
    int pendingMode = 0;
    /**
     * When true, the next readMessage reads payloadLength raw bytes instead of a line. The flag is
     * cleared after that single read.
     */
    boolean readBinary = false;
    /**
     * Raw bytes of the most recent read, whether a line or a payload.
     */
    private byte[] payload;
    /**
     * Set by disconnect so that read errors caused by closing the streams are not shown to the
     * user.
     */
    private boolean stopping;
    String contactId;
    String invitationCommand;
    DataInputStream input;
    DataOutputStream output;
    SocketConnection socket;
    /**
     * Byte count announced by the last MSG or NOT line.
     */
    int payloadLength = 0;
    FileTransferThread fileTransfer;
    MessageSender sender;
    String remoteIp;
    String remotePort;
    MessageBuffer chatBuffer = new MessageBuffer();
    /**
     * 2 after ANS or JOI, and 0 after BYE or disconnect.
     */
    int switchboardState = 0;
    boolean running = true;
    int typingStatus = 0;
    /**
     * Cookie echoed in accept replies. It keeps this initial value until an invitation supplies
     * its own Invitation-Cookie.
     */
    String invitationCookie = "21323";
    /**
     * Set by MSG so that the following payload is checked for Content-Type and passed to
     * handlePayload.
     */
    boolean expectingMime = false;
    /**
     * Reused for every read and reset at the start of each readMessage.
     */
    ByteArrayOutputStream readBuffer = new ByteArrayOutputStream();
    String lastMessage = "";
    String socketUrl;
    /**
     * ringCookie and ringSessionId are tokens 5 and 2 of authInfo, and sendAnswer sends both.
     */
    String ringCookie;
    String ringSessionId;
    /**
     * 1 makes run() answer with ANS. Any other value makes it log in with USR.
     */
    int mode = 0;
    String authCookie;
    /**
     * Lets setContactId print the contact id as a chat line only on its first call.
     */
    boolean firstSend = true;
    /**
     * Text queued by appendPending, with entries joined by CRLF and sent as one message on JOI.
     */
    String pendingText = "";
    String internalIpHeader;
    String internalIp;
    String externalPort;
    String fileSize = "";
    String fileName = "";
    /**
     * Initial PortX header value, which sendAcceptWithIp overwrites with an empty string.
     */
    String portXHeader = "PortX: 11178\r\n";
    String localIp;
    /**
     * When set, JOI asks the p2p session for the contact's object and then clears the flag.
     */
    boolean pendingP2p = false;
    boolean pictureRequested = false;
    MsnP2pSession p2p;
    /**
     * Line list shared with the payload handlers and refilled on every handlePayload call.
     */
    Vector lines = new Vector();
    boolean connectPending = false;
    /**
     * Sent after the user name in the USR login line, and empty unless changed.
     */
    String switchboardCookie = "";

    /**
     * Constructor for an incoming invitation. It reads the answer tokens from authInfo and builds
     * the socket URL, so connect() can be called right away. Unlike the other constructor, it does
     * not attach chatBuffer to the chat view.
     */
    public MsnSocketThread(MsnRise msn,
            String authInfo,
            String server,
            int mode,
            String contactId) {
        this.msn = msn;
        this.contactId = contactId;
        this.mode = mode;
        this.ringCookie = msn.getToken(authInfo, 5);
        this.ringSessionId = msn.getToken(authInfo, 2);
        // Gives the chat model the contact's picture id before any message is shown.
        this.chatBuffer.pictureId = msn.getContactPictureId(this.contactId);
        this.p2p = new MsnP2pSession(this, msn);
        this.socketUrl = ("socket://" + server);
    }

    /**
     * Constructor that leaves socketUrl and the ring tokens unset, so setSocketUrl, and setAuth
     * for mode 1, have to be called before connect(). It also makes this session's chatBuffer the
     * model of the chat view.
     */
    public MsnSocketThread(MsnRise msn, int mode, String contactId) {
        this.msn = msn;
        this.contactId = contactId;
        this.mode = mode;
        this.chatBuffer.pictureId = msn.getContactPictureId(this.contactId);
        this.p2p = new MsnP2pSession(this, msn);
        msn.session.chatView.setModel(this.chatBuffer);
    }

    public final void setSocketUrl(String server) {
        this.socketUrl = ("socket://" + server);
    }

    public final void setAuth(String authInfo) {
        this.ringCookie = msn.getToken(authInfo, 5);
        this.ringSessionId = msn.getToken(authInfo, 2);
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Opens the socket on the caller's thread and only then starts the read thread. If opening
     * fails, the error is logged and no thread is started.
     */
    public final void connect() {
        try {
            this.socket = ((SocketConnection) Connector.open(this.socketUrl));
            this.thread = new Thread(this);
            this.thread.start();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("yanform soketac ").append(e).toString());
        }
    }

    @Override
    public final void run() {
        try {
            this.stopping = false;
            this.running = true;
            // connectionState 2 marks the switchboard session as active; sendOut() only sends OUT
            // while it is 2, and disconnect() resets it to 0.
            this.chatBuffer.connectionState = 2;
            // The streams and the MessageSender exist only from this point on, and every send
            // method goes through this.sender.
            this.input = this.socket.openDataInputStream();
            this.output = this.socket.openDataOutputStream();
            this.sender = new MessageSender(this.msn, this, this.output);
            // Mode 1 answers a ring with ANS; otherwise USR logs in, and its reply makes
            // handleCommand send CAL.
            if (this.mode == 1) {
                sendAnswer();
            } else {
                String usr = new StringBuffer().append("USR ").append(this.msn.nextTransactionId()).append(" ").append(this.msn.userName).append(" ").append(this.switchboardCookie).toString();
                this.sender.sendLine(usr);
            }
            // Each iteration reads one line or one payload and then sleeps 500 ms. An MSG line and
            // its payload take two iterations, so each incoming chat message is delayed by at
            // least one second.
            while (this.running) {
                readMessage();
                Thread.sleep(500L);
            }
            this.chatBuffer.connectionState = 0;
        } catch (InterruptedIOException iioe) {
            if (!this.stopping) {
                showMessage(new StringBuffer().append(localize("Info")).append(":").append("run  iioe.=").append(iioe).toString(), 2);
                iioe.printStackTrace();
            }
        } catch (IOException ioe) {
            if ("ServerSocket Open".equals(ioe.getMessage())) {
                showMessage(new StringBuffer().append("Server, Port 5000 zaten kullanılıuor.").append(ioe).toString(), 2);
            } else if (!this.stopping) {
                showMessage(new StringBuffer().append(localize("Info")).append(":").append("runda ioe.=").append(ioe).toString(), 2);
                ioe.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMessage(new StringBuffer().append("Hata oluştu.runda  e.=").append(e).toString(), 2);
        }
        // Runs on every exit path, including after a BYE has already called disconnect. Each close
        // there sits in its own try, so a second call only repeats the closes.
        disconnect();
    }

    /**
     * Reads one unit from the input, turns it into lastMessage, passes MIME payloads to
     * handlePayload when MSG announced one, and always ends with handleCommand.
     */
    private void readMessage() {
        try {
            // Only the line reader assigns ch, so the end-of-stream check further down fires only
            // in line mode.
            int ch = 0;
            this.readBuffer.reset();
            try {
                if (this.readBinary) {
                    // payload of a previously announced MSG/NOT command
                    byte[] chunk = new byte[1024];
                    // Reads until payloadLength bytes have arrived, in chunks of at most 1024. For
                    // example, 2500 bytes are read as 1024, 1024 and 452 when each read fills its
                    // request. End of stream stops the loop early.
                    int remaining = this.payloadLength;
                    while (remaining > 0) {
                        int n = this.input.read(chunk, 0, Math.min(chunk.length, remaining));
                        if (n == -1) {
                            break;
                        }
                        this.readBuffer.write(chunk, 0, n);
                        remaining -= n;
                    }
                } else {
                    // Reads byte by byte until LF (10). The LF is dropped, but a CR before it
                    // stays, so a command line such as "NOT 120\r" keeps its trailing CR.
                    while ((ch = this.input.read()) != 10) {
                        if ((ch == -1) || (!this.running)) {
                            break;
                        }
                        this.readBuffer.write(ch);
                    }

                }
                // Stores "0" for this contact after every read, as the send methods also do. ANS
                // and JOI store "1".
                this.msn.session.sessionTimers.put(getContactId(), "0");
                this.msn.session.updateTickState(true, false);
            } catch (InterruptedIOException iioe) {
                // A failed read ends the loop in run(), which then calls disconnect.
                this.running = false;
                if (!this.stopping) {
                    showMessage(new StringBuffer().append(localize("Info")).append(":").append("Motor ch.isread iioe.=").append(iioe).toString(), 2);
                    iioe.printStackTrace();
                }
            } catch (IOException ioe) {
                this.running = false;
                if (!this.stopping) {
                    showMessage(new StringBuffer().append(localize("Info")).append(":").append("Motor ch.isread ioe.=").append(ioe).toString(), 2);
                    ioe.printStackTrace();
                }
            } catch (Exception ex) {
                showMessage(new StringBuffer().append(localize("Info")).append(":").append("Motor ch.isread ex.=").append(ex).toString(), 2);
                ex.printStackTrace();
            }


            try {
                if (this.readBinary) {
                    // Cleared so that the next read is a command line again.
                    this.readBinary = false;
                }
                this.payload = this.readBuffer.toByteArray();
            } catch (Exception e) {
                MsnRise.log(new StringBuffer().append(" bytemesaj = bytekabi.toByteArray() ").append(e).toString());
                e.printStackTrace();
            }

            try {
                this.lastMessage = "";
                // Decodes with the platform default charset. handlePayload decodes text/plain
                // payloads again as UTF-8.
                this.lastMessage = new String(this.payload);
                MsnRise.log(new StringBuffer().append("gelenmsj=").append(this.lastMessage).toString());
            } catch (Exception e) {
                MsnRise.log(new StringBuffer().append(" yanform motor string yap ").append(e).toString());
                showMessage(new StringBuffer().append(localize("Info")).append(":").append("Motor sescal ex.=").append(e).toString(), 2);
                e.printStackTrace();
                this.lastMessage = " ";
            }

            if (ch == -1) {
                this.running = false;
            }
            // A payload with Content-Type is handled, but the flag stays set. The next unit
            // without Content-Type, usually the next command line, clears it.
            if (this.expectingMime) {
                if (this.lastMessage.indexOf("Content-Type") != -1) {
                    handlePayload(this.lastMessage, this.payload);
                } else {
                    MsnRise.log("Content-Type  olmayan mesaj geldi...");
                    MsnRise.log(this.lastMessage);
                    this.expectingMime = false;
                }
            }
            // Runs for payloads as well. A payload starting with "MIME-Version" yields the command
            // "MIM", which matches no branch.
            handleCommand(this.lastMessage);
        } catch (Exception e) {
            showMessage(new StringBuffer().append(localize("Info")).append(":").append("Motor  ex.=").append(e).toString(), 2);
            MsnRise.log(new StringBuffer().append("Hata oluştu.Motor  ex.=").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Resets the state first so that the read loop ends and its error handlers see stopping. Then
     * it closes the sender, input, output and socket, each in its own try so that one failure does
     * not skip the rest.
     */
    public final void disconnect() {
        try {
            this.msn.session.sessionTimers.remove(getContactId());
            this.switchboardState = 0;
            this.chatBuffer.connectionState = 0;
            this.running = false;
            this.stopping = true;
            if (this.sender != null) {
                MsnRise.log("sender");
                try {
                    this.sender.stopSending();
                } catch (Exception e) {
                }
            }
            if (this.input != null) {
                MsnRise.log("is");
                try {
                    this.input.close();
                } catch (Exception e) {
                }
            }
            if (this.output != null) {
                MsnRise.log("os");
                try {
                    this.output.close();
                } catch (Exception e) {
                }
            }
            if (this.socket != null) {
                MsnRise.log("sc");
                try {
                    this.socket.close();
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
            showMessage(new StringBuffer().append(localize("Info")).append(":").append("server.Stop() .=").append(e).toString(), 2);
        }
    }

    /**
     * The header kind is passed to addMessage. This class uses 0 for chat text, 1 for image lines,
     * 2 for status and error lines, and 8 for the file-accept prompt. Each message scrolls the
     * chat view back to position 0 and redraws it.
     */
    public final void showMessage(String message, int header) {
        this.chatBuffer.addMessage(message, header);
        this.msn.session.chatView.scrollPos = 0;
        this.msn.session.chatView.refresh();
    }

    /**
     * Dispatches on the first three characters of the message. Messages shorter than three
     * characters give an empty command and match nothing. Each check is independent, and most
     * commands are accepted without any action.
     */
    private void handleCommand(String msg) {
        String commandType = "";
        if (msg.length() >= 3) {
            commandType = msg.substring(0, 3);
        }

        try {
            if (commandType.equals("913")) {
                showMessage(localize("Not allowed when hidden"), 2);
            }
            if (commandType.equals("ACK")) {
            }
            if (commandType.equals("ADD")) {
            }
            if (commandType.equals("ADG")) {
            }
            // ANS confirms the answer to an invitation. The status shows FLN when the contact is
            // not in the contact list; otherwise it shows NLN.
            if (commandType.equals("ANS")) {
                MsnRise.log("baglandik ok............................");
                msn.session.sessionTimers.put(getContactId(), "1");
                this.switchboardState = 2;
                try {
                    String status = "NLN";

                    if (msn.contacts.get(getContactId()) == null) {
                        status = "FLN";
                    } else {
                        status = status.substring(0, 3);
                    }
                    setContactStatus(status);
                } catch (Exception e) {
                    MsnRise.log(new StringBuffer().append("yanform hatasi ommandType.equals(Ans))  ").append(e).toString());
                }
            }

            if (commandType.equals("BLP")) {
            }
            if (commandType.equals("BPR")) {
            }
            // The peer ended the session, so the streams are closed and the read loop stops.
            if (commandType.equals("BYE")) {
                this.switchboardState = 0;
                disconnect();
            }
            if (commandType.equals("CAL")) {
            }
            if (commandType.equals("FLN")) {
            }
            if (commandType.equals("GTC")) {
            }
            if (commandType.equals("ILN")) {
            }
            if (commandType.equals("TWN")) {
            }
            if (commandType.equals("IRO")) {
            }
            // The contact joined. Queued text is sent first, then the queued file or emoticon,
            // then the pending p2p request, and each queue is cleared after sending.
            if (commandType.equals("JOI")) {
                MsnRise.log(" adam geldi");
                showMessage(new StringBuffer().append(getContactId()).append(" joined to Switchboard.. ").toString(), 2);
                msn.session.sessionTimers.put(getContactId(), "1");
                this.switchboardState = 2;
                if (!this.pendingText.equals("")) {
                    sendPlainText(this.pendingText);
                    this.pendingText = "";
                }
                if (this.pendingFile != null) {
                    if (this.pendingMode == 2) {
                        receiveEmoticon(this.pendingFile);
                    } else {
                        receiveFile(this.pendingFile, this.pendingMode);
                    }
                    // Cleared so that setPendingFile accepts a new file.
                    this.pendingFile = null;
                }
                if (this.pendingP2p) {
                    this.p2p.requestContactObject();
                    this.pendingP2p = false;
                }
                this.msn.session.refreshView();
                try {
                    // The status comes from the contact list and replaces whatever ANS may have
                    // set.
                    String status = msn.getContactStatus(getContactId());
                    setContactStatus(status);
                } catch (Exception e) {
                    MsnRise.log(new StringBuffer().append("yanform hatasi ommandType.equals(JOI))  ").append(e).toString());
                }
            }
            if (commandType.equals("LSG")) {
            }
            if (commandType.equals("LST")) {
            }
            // Announces a payload of token-4 bytes. The next readMessage reads exactly that many
            // bytes and, because expectingMime is set, passes them to handlePayload.
            if (commandType.equals("MSG")) {
                this.payloadLength = Integer.parseInt(this.msn.getToken(msg, 4));
                this.readBinary = true;
                this.expectingMime = true;
            }
            if (commandType.equals("NAK")) {
            }
            if (commandType.equals("NLN")) {
            }
            if (commandType.equals("NOT")) {
                // The length is everything after "NOT ", and trim removes the trailing CR: "NOT
                // 120\r" gives 120. expectingMime is not set, so this payload only reaches
                // handleCommand.
                this.payloadLength = Integer.parseInt(msg.substring(4).trim());
                this.readBinary = true;
            }
            if (commandType.equals("OUT")) {
            }
            if (commandType.equals("PRP")) {
            }
            if (commandType.equals("QRY")) {
            }
            if (commandType.equals("REA")) {
            }
            if (commandType.equals("REG")) {
            }
            if (commandType.equals("REM")) {
            }
            if (commandType.equals("RMG")) {
            }
            if (commandType.equals("RNG")) {
            }
            if (commandType.equals("SYN")) {
            }

            if (commandType.equals("USR")) {
                // The USR reply triggers a CAL for the contact with the fixed transaction id 8.
                // The JOI branch then sends whatever was queued.
                this.sender.sendLine(new StringBuffer().append("CAL 8 ").append(getContactId()).toString());
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata olustu msnmesajda").append(e).toString());
        }
    }

    /**
     * Sends ANS with the fixed transaction id 1, the user name, and the two tokens taken from
     * authInfo.
     */
    private void sendAnswer() {
        String answer = new StringBuffer().append("ANS 1 ").append(this.msn.userName).append(" ").append(this.ringCookie).append(" ").append(this.ringSessionId).toString();
        this.sender.sendLine(answer);
    }

    /**
     * Skips the first line. It sets the typing status even when no TypingUser header is present.
     */
    private void handleTyping(Vector parts) {
        for (int i = 1; i < parts.size(); i++) {
            String text = parts.elementAt(i).toString();
            MsnRise.log(new StringBuffer().append("textplain===").append(text).toString());
            if (text.indexOf("TypingUser:") != -1) {
                String typingUser = text.substring("TypingUser: ".length());
            }

        }
        this.chatBuffer.statusText = ("Typing..");
        this.typingStatus = 2;
    }

    /**
     * Keeps the <msnobj .../> element of the last matching line and passes it to the p2p session.
     * The result is an empty string when no line has one. If a matching line lacks "/>", substring
     * throws, and handlePayload's catch reports it.
     */
    private void handleMsnObject(Vector parts) {
        String msnobj = "";
        for (int i = 1; i < parts.size(); i++) {
            String text = parts.elementAt(i).toString();
            MsnRise.log(new StringBuffer().append("msnobj===").append(text).toString());
            int index;
            if ((index = text.indexOf("<msnobj ")) != -1) {
                msnobj = text.substring(index, text.indexOf("/>") + 2);
            }
        }
        this.p2p.requestObject(msnobj);
    }

    /**
     * Starts at index 2 to skip the MIME-Version and Content-Type lines. For the lines
     * "X-MMS-IM-Format: ...", "", "hello", the format header also skips the blank separator after
     * it, so only "hello" is shown. Each further body line becomes its own chat message.
     */
    private void handlePlainText(Vector parts) {
        this.msn.session.applyAlerts();
        for (int i = 2; i < parts.size(); i++) {
            String text = parts.elementAt(i).toString();
            MsnRise.log(new StringBuffer().append("textplain===").append(text).toString());

            if (text.indexOf("X-MMS-IM-Format") != -1) {
                // skip the line after the format header
                i++;
            } else {
                showMessage(text, 0);
                this.chatBuffer.statusText = (" ");
            }
        }
        markUnread();
    }

    /**
     * Collects the invitation headers into fields, then acts on Invitation-Command. Each value is
     * cut off after the header name plus one space, so headers must start their line. The
     * FileTransferThread is created on first use in mode 1 and switched to mode 0 when an
     * Application-GUID line is present.
     */
    private void handleInvite(Vector v) {
        String text = "";
        this.invitationCommand = "";
        try {
            if (this.fileTransfer == null) {
                this.fileTransfer = new FileTransferThread(this.msn, this, 1);
            }
            for (int i = 0; i < v.size(); i++) {
                text = v.elementAt(i).toString();
                if (text.indexOf("Invitation-Command: ") != -1) {
                    this.invitationCommand = text.substring("Invitation-Command: ".length());
                }
                if (text.indexOf("Invitation-Cookie:") != -1) {
                    this.invitationCookie = text.substring("Invitation-Cookie: ".length());
                }
                if (text.indexOf("Application-GUID:") != -1) {
                    this.fileTransfer.setMode(0);
                }
                if (text.indexOf("IP-Address: ") != -1) {
                    this.remoteIp = text.substring("IP-Address: ".length());
                }
                if (text.indexOf("IP-Address-Internal: ") != -1) {
                    this.internalIp = text.substring("IP-Address-Internal: ".length());
                }
                // "Port:" does not match "PortX:" lines, which set externalPort alone.
                if (text.indexOf("Port:") != -1) {
                    this.remotePort = text.substring("Port: ".length());
                }
                if (text.indexOf("PortX:") != -1) {
                    this.externalPort = text.substring("PortX: ".length());
                }
                if (text.indexOf("AuthCookie: ") != -1) {
                    this.authCookie = text.substring("AuthCookie: ".length());
                }
                if (text.indexOf("Application-File: ") != -1) {
                    this.fileName = text.substring("Application-File: ".length());
                }
                if (text.indexOf("Application-FileSize: ") != -1) {
                    this.fileSize = text.substring("Application-FileSize: ".length());
                }
            }
            if (this.invitationCommand.equals("ACCEPT")) {
                MsnRise.log(new StringBuffer().append(this.msn.userName).append("=kabul geldi ").toString());
                // If the peer sent an address and port, this side connects to it, then clears both
                // so that a later ACCEPT does not reuse them. Otherwise it listens on ports 11178
                // and 6891.
                if ((this.remoteIp != null) && (this.remotePort != null)) {
                    MsnRise.log(new StringBuffer().append(this.msn.userName).append("=soket aciyor.. ").toString());
                    this.fileTransfer.setTransferAddress(this.remoteIp, this.remotePort);
                    this.fileTransfer.setAuthCode(this.authCookie);
                    this.fileTransfer.connect();
                    this.remoteIp = null;
                    this.remotePort = null;
                } else {
                    MsnRise.log(new StringBuffer().append(this.msn.userName).append("=soket kuruyor..karsi ip yollamadi biz yolluyoruz ").toString());
                    this.fileTransfer.openListener("11178", true);
                    this.fileTransfer.openListener("6891", false);
                }
            }
            if (this.invitationCommand.equals("INVITE")) {
                markUnread();
                showMessage(new StringBuffer().append(localize("Press here to accept")).append(" ").append(this.fileName).append(" ").append(this.fileSize).append(" byte").toString(), 8);
            }
            if (this.invitationCommand.equals("CANCEL")) {
                showMessage(localize("File transfer canceled"), 2);
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata dosya transferiii").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Cuts the emoticon text to seven characters. It then sends a text/x-mms-emoticon message
     * carrying "text<TAB>shortcut<TAB>", followed by the same text as a plain message so that it
     * appears in the chat.
     */
    private void sendEmoticon(String emoticon, String shortcut) {
        if (emoticon.length() > 7) {
            emoticon = emoticon.substring(0, 7);
        }
        this.msn.session.sessionTimers.put(getContactId(), "0");
        try {
            String txt = new StringBuffer().append("MIME-Version: 1.0\r\n").append("Content-Type: text/x-mms-emoticon\r\n\r\n").append(emoticon).append("\t").append(shortcut).append("\t").toString();
            // The MSG length counts the UTF-8 bytes of the body after the command line, not its
            // characters.
            this.sender.sendText(new StringBuffer().append("MSG ").append(this.msn.nextTransactionId()).append(" N ").append(txt.getBytes("UTF-8").length).append("\r\n").append(txt).toString());
            sendPlainText(emoticon);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata yanform sendplain icinde").append(e).toString());
        }
    }

    /**
     * Wraps the text in plain-text MIME headers and sends it as MSG with acknowledgment flag N.
     * The length is the UTF-8 byte count, so a "ş" in the text adds 2 to it, not 1.
     */
    public final void sendPlainText(String what) {
        this.msn.session.sessionTimers.put(getContactId(), "0");
        try {
            String txt = new StringBuffer().append("MIME-Version: 1.0\r\n").append("Content-Type: text/plain; charset=UTF-8\r\n").append("X-MMS-IM-Format: FN=Microsoft%20Sans%20Serif; EF=; CO=80; CS=a2; PF=22\r\n\r\n").append(what).toString();
            this.sender.sendText(new StringBuffer().append("MSG ").append(this.msn.nextTransactionId()).append(" N ").append(txt.getBytes("UTF-8").length).append("\r\n").append(txt).toString());
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata yanform sendplain icinde").append(e).toString());
        }
    }

    /**
     * Also sets the chat header. Only the first call adds the id as a chat line.
     */
    public final void setContactId(String contactId) {
        this.contactId = contactId;
        this.chatBuffer.headerText = contactId;
        if (this.firstSend) {
            showMessage(contactId, 0);
            this.firstSend = false;
        }
    }

    public final void setContactStatus(String status) {
        this.chatBuffer.contactStatus = status;
    }

    public final String getContactId() {
        return this.contactId;
    }

    /**
     * p2p payloads go to the session as raw bytes. Other payloads are split at CR, with LF
     * dropped, and sent to each matching handler. The type checks search the whole payload, body
     * included, and are not exclusive.
     */
    private void handlePayload(String headers, byte[] data) {
        if (headers.indexOf("Content-Type: application/x-msnmsgrp2p") != -1) {
            this.p2p.handleP2pMessage(headers, data);
            return;
        }
        try {
            if ((headers.indexOf("Content-Type") != -1) && (headers.indexOf("text/plain") != -1)) {
                // Replaces the default-charset text with a UTF-8 decoding of the raw bytes. If
                // decoding fails, the original text is kept.
                headers = new String(data, "UTF-8");
            }
        } catch (Exception e) {
        }

        // split the payload into lines at CR, dropping LF
        StringBuffer sb = new StringBuffer();
        this.lines.removeAllElements();
        for (int i = 0; i < headers.length(); i++) {
            char c = headers.charAt(i);
            switch (c) {
                default:
                    sb.append(c);
                    break;
                case '\r':
                    String s = sb.toString();
                    this.lines.addElement(s);
                    sb = new StringBuffer();
                    break;
                case '\n':
            }

        }
        // The last segment is always added, so a payload ending in CRLF produces a trailing empty
        // line.
        this.lines.addElement(sb.toString());
        try {
            if (headers.indexOf("Content-Type") != -1) {
                if (headers.indexOf("text/plain") != -1) {
                    handlePlainText(this.lines);
                }
                if (headers.indexOf("text/x-msmsgsinvite") != -1) {
                    handleInvite(this.lines);

                }
                if (headers.indexOf("text/x-msmsgscontrol") != -1) {
                    handleTyping(this.lines);
                }
                if (headers.indexOf("text/x-mms-emoticon") != -1) {
                    handleMsnObject(this.lines);
                }
                if (headers.indexOf("text/x-mms-animemoticon") != -1) {
                    handleMsnObject(this.lines);
                }
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata olustu payload commands.").append(e).toString());
            showMessage(new StringBuffer().append(localize("Info")).append(":").append("payload commands.").append(e).toString(), 2);
        }
    }

    /**
     * Sends a file-transfer INVITE with a random cookie, a fixed file name and the given size.
     * iphead is always null here, so no address header is included.
     */
    private void sendFileInvite(int size) {
        String mime = "MIME-Version: 1.0\r\n";
        String content = "Content-Type: text/x-msmsgsinvite; charset=UTF-8\r\n\r\n";
        String appName = "Application-Name: File Transfer\r\n";
        String appGUID = "Application-GUID: {5D3E02AB-6190-11d3-BBBB-00C04F795683}\r\n";
        String invCommand = "Invitation-Command: INVITE\r\n";
        String invCookie = new StringBuffer().append("Invitation-Cookie: ").append(this.msn.nextRandomNumber()).append("\r\n").toString();
        String fileloc = "Application-File: ChatRise.jpg\r\n";
        String fileSize = new StringBuffer().append("Application-FileSize: ").append(size).append("\r\n").toString();
        String iphead = null;

        String invitation = new StringBuffer().append(mime).append(content).append(appName).append(appGUID).append(invCommand).append(invCookie).append(((iphead == null) ? "" : iphead)).append(fileloc).append(fileSize).append("\r\n").toString();


        // Uses the fixed transaction id 9. Every part here is ASCII, so the character count
        // matches the byte count.
        this.sender.sendText(new StringBuffer().append("MSG 9 N ").append(invitation.length()).append("\r\n").append(invitation).toString());
    }

    /**
     * Accepts the invitation identified by invitationCookie without giving an address, then shows
     * this session's chat again.
     */
    public final void sendAcceptInvite() {
        try {
            String mime = "MIME-Version: 1.0\r\n";
            String content = "Content-Type: text/x-msmsgsinvite; charset=UTF-8\r\n\r\n";
            String invCommand = "Invitation-Command: ACCEPT\r\n";
            String invCookie = new StringBuffer().append("Invitation-Cookie: ").append(this.invitationCookie).append("\r\n").toString();
            String launch = "Launch-Application: FALSE\r\n";
            String rdata = "Request-Data: IP-Address:\r\n\r\n";
            String invitation = new StringBuffer().append(mime).append(content).append(invCommand).append(invCookie).append(launch).append(rdata).toString();
            this.sender.sendText(new StringBuffer().append("MSG 9 N ").append(invitation.length()).append("\r\n").append(invitation).toString());
            this.msn.session.chatView.setModel(this.chatBuffer);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata sende file accept responce").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Accepts with this client's IP and port 6891 and a new random AuthCookie. authCookie now
     * holds the whole header line, whereas handleInvite stores the bare value.
     */
    public final void sendAcceptWithIp() {
        try {
            String mime = "MIME-Version: 1.0\r\n";
            String content = "Content-Type: text/x-msmsgsinvite; charset=UTF-8\r\n\r\n";
            String invCommand = "Invitation-Command: ACCEPT\r\n";
            String invCookie = new StringBuffer().append("Invitation-Cookie: ").append(this.invitationCookie).append("\r\n").toString();
            String localIP = new StringBuffer().append("IP-Address: ").append(this.msn.session.clientIp).append("\r\n").toString();

            String port = "Port: 6891\r\n";

            this.authCookie = new StringBuffer().append("AuthCookie: ").append(this.msn.nextRandomNumber()).append("\r\n").toString();
            // The internal address line is built here but emptied before sending, along with
            // PortX.
            this.internalIpHeader = new StringBuffer().append("IP-Address-Internal: ").append(this.localIp).append("\r\n").toString();

            String launch = "Launch-Application: FALSE\r\n";
            String rdata = "Request-Data: IP-Address:\r\n\r\n";
            // internal address and PortX are not sent
            this.internalIpHeader = "";
            this.portXHeader = "";
            String invitation = new StringBuffer().append(mime).append(content).append(invCommand).append(invCookie).append(localIP).append(this.internalIpHeader).append(port).append(this.portXHeader).append(this.authCookie).append(launch).append(rdata).toString();

            this.sender.sendText(new StringBuffer().append("MSG 9 N ").append(invitation.length()).append("\r\n").append(invitation).toString());
            this.msn.session.chatView.setModel(this.chatBuffer);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata sende file accept responce").append(e).toString());
            e.printStackTrace();
        }
    }

    /**
     * Joins entries with CRLF: "a" then "b" gives "a\r\nb".
     */
    public final void appendPending(String text) {
        if (this.pendingText.equals("")) {
            this.pendingText = text;
        } else {
            this.pendingText = new StringBuffer().append(this.pendingText).append("\r\n").append(text).toString();
        }
    }

    /**
     * Keeps only the first file queued. Later calls are ignored until JOI sends it and clears
     * pendingFile.
     */
    public final void setPendingFile(byte[] data, int type) {
        if (this.pendingFile == null) {
            this.pendingMode = type;
            this.pendingFile = data;
        }
    }

    /**
     * Sends a file-transfer invitation for data and keeps the bytes. Type 0 also shows the image
     * in the chat. Type 2 builds an object from the data and sends an emoticon when a recipient is
     * pending.
     */
    private void receiveFile(byte[] data, int type) {
        try {
            if (this.fileTransfer == null) {
                this.fileTransfer = new FileTransferThread(this.msn, this, 1);
            }
            this.fileTransfer.setMode(1);
            sendFileInvite(data.length);
            this.fileData = data;
            // Formats the size in kB with one truncated decimal: 2560 bytes gives 2560/1024 = 2
            // and (512*10)/1024 = 5, so "2.5kB".
            String info = new StringBuffer().append(data.length / 1024).append(".").append(data.length % 1024 * 10 / 1024).append("kB").toString();
            if (type == 0) {
                showMessage(new StringBuffer().append("rsm: ").append(info).toString(), 1);
                this.chatBuffer.startImageLoad();
                this.chatBuffer.setImage(data);
            }
            if (type == 2) {
                this.msn.session.buildMsnObject(data);
                if (!this.msn.session.pendingRecipient.equals("")) {
                    sendEmoticon("denem12", this.msn.session.pendingRecipient);
                }
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("arza var dosyagonder() fonk").append(e).toString());
        }
    }

    /**
     * Keeps data for getPendingBytes. If buildMsnObject returns a non-empty code, it sends an
     * emoticon named by a random number, cut to seven characters by sendEmoticon, with that code
     * as the shortcut. The image is shown in the chat either way.
     */
    public final void receiveEmoticon(byte[] data) {
        try {
            this.emoticonData = data;
            String code;
            if (!((code = this.msn.session.buildMsnObject(data))).equals("")) {
                sendEmoticon(new StringBuffer().append(this.msn.nextRandomNumber()).append("").toString(), code);
            }
            showMessage("rsm: 20", 1);
            this.chatBuffer.startImageLoad();
            this.chatBuffer.setImage(data);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("arza var  Emocitondosyagonder() fonk").append(e).toString());
        }
    }

    /**
     * Sends OUT only while run() marks the session active. Errors are ignored.
     */
    public final void sendOut() {
        try {
            if (this.chatBuffer.connectionState == 2) {
                this.sender.sendLine("OUT");
            }
        } catch (Exception e) {
        }
    }

    /**
     * When another contact is on screen, flags this one. A sender missing from the contact list is
     * added with an FLN line. In every case the contact's status entry is set to "MSG".
     */
    private void markUnread() {
        if (!(this.msn.session.chatView.currentName().equals(getContactId()))) {
            this.msn.setContactFlag(getContactId(), true);
            if (this.msn.contacts.get(getContactId()) == null) {
                String data = new StringBuffer().append("FLN ").append(getContactId()).append(" Ofline 0").toString();
                this.msn.addContact(getContactId(), data);
            }

        }
        this.msn.session.updateContactStatus(getContactId(), "MSG");
    }

    private String localize(String key) {
        return MsnRise.translate(key);
    }

    /**
     * Compares the requested context with this user's object after dropping the last four
     * characters of each. A match returns this user's picture; otherwise the stored emoticon is
     * returned and cleared, so a second call returns null. Any exception, such as a null or
     * too-short string, falls back to this user's picture.
     */
    public final byte[] getPendingBytes() {
        // a requested context equal to our own picture's means the display picture, otherwise the emoticon
        try {
            System.out.println(this.p2p.context);
            System.out.println(this.msn.session.msnObjectB64);
            String kar1 = this.p2p.context.substring(0, (this.p2p.context.length() - 4));
            String kar2 = this.msn.session.msnObjectB64.substring(0, (this.msn.session.msnObjectB64.length() - 4));
            if (kar1.equals(kar2)) {
                System.out.println("eger bas64 contexler esit ise bu demekki karsi taraf user display istiyor degilse emoticon istiyor..Esıt cıktı..");
                return this.msn.session.getOwnPicture();
            }
            byte[] gb = this.emoticonData;
            this.emoticonData = null;
            return gb;
        } catch (Exception e) {
            return this.msn.session.getOwnPicture();
        }
    }
}
