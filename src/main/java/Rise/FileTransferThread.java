/*
 * Runs one peer-to-peer file transfer over a socket on its own thread. It speaks a line-based
 * command exchange (VER, USR, FIL, TFR, BYE) and then switches to a raw byte stream. The socket
 * comes from connect, connectInternal or setSocket, and start runs run on a new Thread. run opens
 * the streams and calls readIncoming every 500 ms until running is cleared. readIncoming either
 * reads one newline-terminated command and hands it to handleCommand, or, once a FIL line has set
 * rawMod and fileSize, reads fileSize payload bytes into the chat buffer. In handleCommand the
 * mode 0 end opens with VER and ends up receiving, while the other end answers and sends
 * context.fileData in framed blocks.
 */
package Rise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class FileTransferThread extends Thread {

    MsnRise msnClient;
    private byte[] payload;
    /**
     * Set by disconnect so that stream errors caused by the shutdown itself are not reported; run
     * resets it to false when it starts.
     */
    private boolean stopping;
    DataInputStream input;
    DataOutputStream output;
    SocketConnection socket;
    SocketServer session;
    MessageSender sender;
    /**
     * Loop condition for run and for both read loops; read errors and end of stream clear it.
     */
    boolean running = true;
    Thread t;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    String lastMessage = "";
    String command = "";
    /**
     * True from a received FIL until the payload has been read; while it is set, readIncoming
     * skips line reading and reads fileSize bytes instead.
     */
    boolean rawMod = false;
    String url;
    /**
     * 0 makes this end send VER first and answer the peer's VER with USR; any other value answers
     * VER with VER.
     */
    int mode = 0;
    /**
     * Payload length in bytes, parsed from the peer's FIL line.
     */
    int fileSize = 0;
    String sourceAddress;
    String authCode;
    MsnSocketThread context;
    /**
     * SocketServer objects that disconnect stops and then removes.
     */
    Vector sessions = new Vector();

    public FileTransferThread(MsnRise msnClient, MsnSocketThread context, int mode) {
        this.msnClient = msnClient;
        this.mode = mode;
        this.context = context;
    }

    /**
     * Returns the trimmed text before the pos-th space, CR or LF, counting separators from 1.
     * Example: for "FIL 2048\r" with pos 2, the first space clears "FIL" from the buffer, "2048"
     * is collected, and the CR returns "2048". With fewer separators it returns a fixed marker
     * string, which the FIL handler's parseInt rejects inside its catch.
     */
    private static String tokenAt(String cmd, int pos) {
        StringBuffer buf = new StringBuffer();
        char c;
        int cnt = 0;
        for (int i = 0; i < cmd.length(); i++) {
            c = cmd.charAt(i);
            if (c == ' ' || c == '\n' || c == '\r') {
                cnt++;
                if (pos == cnt) {
                    return buf.toString().trim();
                }
                buf.delete(0, i);
            } else {
                buf.append(c);
            }
        }
        return "eleman bulunamadi";
    }

    /**
     * Set the socket for this transfer.
     * @param socketConnection The socket connection to use for this
     * transfer.
     */
    public final void setSocket(SocketConnection socketConnection) {
        this.socket = socketConnection;
    }

    /**
     * Open socket connection to remote client
     */
    public final void connect() {
        // Opens url, set by setTransferAddress, and starts the reader thread; any failure falls
        // back to connectInternal, which uses the peer's internal address with
        // context.externalPort.
        try {
            System.out.println("soket actikkk1 bu ip ye=" + url + "kk");
            socket = (SocketConnection) Connector.open(url);
            System.out.println("soket actikkk2");
            start();
        } catch (Exception e) {
            System.out.println(msnClient.userName + "=transfer soketac " + e + "");
            // ilk olarak external port ta gonderiyordu sonra internal port ta
            connectInternal();
        }
    }

    private void connectInternal() {
        try {
            // When no internal address is known, nothing is opened or started, so no transfer
            // runs.
            if (context.internalIp != null) {
                System.out.println("internalsocketac actikkk1 bu ip ye=" + context.internalIp + ":" + context.externalPort + "kk");
                if (context.internalIp != null) {
                    socket = (SocketConnection) Connector.open("socket://" + context.internalIp + ":" + context.externalPort);
                }
                System.out.println("internalsocketac actikkk2");
                start();
            }
        } catch (Exception e) {
            System.out.println(msnClient.userName + "=transfer internalsocketac " + e + "");
        }
    }

    public final void start() {
        // Overrides Thread.start: this object is wrapped in a new Thread stored in t, so run
        // executes on t and not on this Thread itself.
        t = new Thread(this);
        t.start();
    }

    public final void run() {
        try {
            this.stopping = false;
            System.out.println(msnClient.userName + "Transfer basladiii... ");
            running = true;
            // The streams and the MessageSender are created here on the transfer thread, so sender
            // is null until run reaches this point; handleCommand uses sender for every reply.
            input = socket.openDataInputStream();// baglidi
            output = socket.openDataOutputStream();
            sender = new MessageSender(msnClient, output);
            // Only the mode 0 end speaks first; the other end waits for the peer's VER.
            if (mode == 0) {
                sender.sendLine("VER MYPROTO MSNFTP");
            }
            while (running) {
                readIncoming();
                Thread.sleep(500);
            }

        } catch (InterruptedIOException iioe) {
            if (!this.stopping) {
                reportStatus("Hata oluştu.run  iioe.=" + iioe + "", 2);
                iioe.printStackTrace();
            }
        } catch (IOException ioe) {

            // One specific IOException message is shown as a port-in-use notice; other I/O errors
            // are reported only if disconnect has not already begun.
            if ("ServerSocket Open".equals(ioe.getMessage())) {

                reportStatus("Server, Port 5000 zaten kullanılıuor." + ioe + "", 2);
            } else {
                if (!this.stopping) {
                    reportStatus("Hata oluştu.runda ioe.=" + ioe + "", 2);
                    ioe.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reportStatus("Hata oluştu.runda  e.=" + e + "", 2);
        }
        // Reached after the loop ends or any exception is caught, so the streams, the socket and
        // the sessions are released when the thread finishes.
        disconnect();
    }

    private void readIncoming() {
        try {
            int ch = 0;
            // Each call starts with an empty buffer, which then holds either one command line or
            // the whole payload.
            buffer.reset();

            try {
                if (!rawMod) {//messodan gelmiyorsa comand y alabilir
                    // Reads byte by byte up to LF. The LF is dropped, but a CR before it stays in
                    // the line, and tokenAt treats it as a separator. End of stream (-1) or a
                    // cleared running flag also ends the line.
                    while (((ch = input.read()) != '\n') && (ch != -1) && running) {
                        buffer.write(ch);
                        System.out.print((char) ch + "");
                    }
                }
            } catch (InterruptedIOException iioe) {
                // A read failure stops the run loop once this call returns.
                running = false;
                if (!this.stopping) {
                    reportStatus("Hata oluştu.Motor ch.isread iioe.=" + iioe, 2);
                    iioe.printStackTrace();
                }

            } catch (IOException ioe) {
                running = false;
                if (!this.stopping) {
                    reportStatus("Hata oluştu.Motor ch.isread ioe.=" + ioe, 2);
                    ioe.printStackTrace();
                }
            } catch (Exception ex) {
                reportStatus("Hata oluştu.Motor ch.isread ex.=" + ex, 2);
                ex.printStackTrace();
            }
            if (rawMod) {//resim yada ses yada file indirirkenki
                // In raw mode the line read above is skipped, so ch stays 0; command is set to
                // "rsm", so the image handling below is chosen.
                command = "rsm";
                System.out.println("icerdeyiz boyut==" + fileSize + "");
                int kb = fileSize / 1024;
                // Size is shown with one decimal of kilobytes. For fileSize 2560, kb is 2 and bt
                // is 512*10/1024 = 5, giving "2.5kb".
                int bt = fileSize % 1024 * 10 / 1024;
                String boyut = kb + "." + bt + "kb";
                reportStatus(command + ": " + boyut + "", 0);
                if (command.equals("rsm")) {
                    context.chatBuffer.startImageLoad();
                }
                if (command.equals("ses")) {
                    context.chatBuffer.startVoiceLoad();
                }
                buffer.reset();// bufferi buyuttugun  temizlicek
                try {
                    for (int i = 0; i < fileSize && running && rawMod; i++) {

                        // At each 2045-byte boundary, starting at 0, three bytes are read and only
                        // printed. This keeps the 3-byte headers that the TFR handler writes
                        // before each chunk out of the payload; for 5000 bytes, headers are taken
                        // at 0, 2045 and 4090.
                        if (i % (2045) == 0) {
                            System.out.println("1.byte" + input.read() + "");
                            System.out.println("2.byte" + input.read() + "");
                            System.out.println("3.byte" + input.read() + "");
                        }
                        // A stream that ends before fileSize bytes throws EOFException.
                        buffer.write(input.readUnsignedByte());
                    }
                    // Sent only after all fileSize bytes have arrived; clearing rawMod returns the
                    // next call to line reading.
                    sender.sendLine("BYE 16777989");
                    rawMod = false;
                } catch (IOException ioe) {
                    running = false;
                    if (!this.stopping) {
                        reportStatus("Hata oluştu.Motor byte isread ioe.=" + ioe + "", 2);
                        ioe.printStackTrace();
                    }
                    // the transfer is cut short: the part read is no file
                    return;
                } catch (Exception e) {
                    reportStatus("Hata oluştu.Motor byte isread ex.=" + e + "", 2);
                    e.printStackTrace();
                }
                payload = buffer.toByteArray();
                if (command.equals("rsm")) {
                    handleImage(payload);
                } else if (command.equals("ses")) {
                    handleAudio(payload);
                }

            } else {
                // Decoded as UTF-8, with the platform default encoding as a fallback only when
                // UTF-8 is unsupported.
                payload = buffer.toByteArray();
                try {
                    lastMessage = "";
                    lastMessage = new String(payload, "UTF-8");

                    System.out.println("gelenmsj=" + lastMessage + "");
                } catch (UnsupportedEncodingException u) {
                    lastMessage = new String(payload);
                } catch (Exception ex) {
                    reportStatus("Hata oluştu.Motor sescal ex.=" + ex + "", 2);
                    ex.printStackTrace();
                }
                handleCommand(lastMessage);

            }

            // End of stream stops the run loop after this line has been handled.
            if (ch == -1) {
                running = false;
            }

        } catch (Exception e) {
            reportStatus("Hata oluştu.Motor  ex.=" + e + "", 2);
            System.out.println("Hata oluştu.Motor  ex.=" + e + "");
            e.printStackTrace();
        }

    } // son read

    private void handleImage(byte[] imgB) {
        System.out.println("fotoala girdik");
        // Only stores the bytes in the chat buffer and redraws the chat view; no image is decoded
        // here.
        context.chatBuffer.setImage(imgB);

        msnClient.session.chatView.refresh();
    } // son resim okuma

    private void handleAudio(byte[] audioByte) {
        context.chatBuffer.setVoice(audioByte);

        msnClient.session.chatView.refresh();
    }

    private void disconnect() {
        try {
            // Set first so that reads failing because of the closes below are not reported as
            // errors.
            this.stopping = true;

            // Stop all the sub-components and free them
            if (sender != null) {
                System.out.println("sender");
                // Each resource is closed in its own try, so one failing close does not prevent
                // the rest.
                try {
                    sender.stopSending();
                } catch (Exception e) {
                    reportStatus("sender", 2);
                }
            }
            if (input != null) {
                System.out.println("is");
                try {
                    input.close();
                } catch (Exception e) {
                    reportStatus("is", 2);
                }
            }
            if (output != null) {
                System.out.println("os");
                try {
                    output.close();
                } catch (Exception e) {
                    reportStatus("os", 2);
                }
            }
            if (socket != null) {
                System.out.println("sc");
                try {
                    socket.close();
                } catch (Exception e) {
                    reportStatus("sc", 2);
                }
            }

            // Each SocketServer is stopped in turn and the list is then emptied. An exception ends
            // the walk early and leaves the list unchanged.
            if (sessions.size() > 0) {

                try {
                    for (Enumeration sesler = sessions.elements(); sesler.hasMoreElements();) {
                        session = (SocketServer) sesler.nextElement();

                        session.stop();

                    }// for
                    sessions.removeAllElements();
                } catch (Exception ex) {
                    System.out.println("OpenTransferSoketList kapanirken" + ex);
                }

            }

        } catch (Exception ex) {
            reportStatus("Hata oluştu.server.Stop() .=" + ex + "", 2);
        }
    }

    public final void reportStatus(String message, int type) {
        // Callers here pass 2 for errors and 0 for the payload size notice; the view is then
        // scrolled to position 0 and redrawn.
        context.chatBuffer.addMessage(message, type);
        msnClient.session.chatView.scrollPos = 0;
        msnClient.session.chatView.refresh();
    }

    private void handleCommand(String message) {

        String command = "";
        // The first three characters choose the handler, and a line shorter than three matches
        // none; the checks are separate ifs, but a prefix can equal only one of them.
        if (message.length() >= 3) {
            command = message.substring(0, 3);
        }
        try {
            if (command.equals("ANS")) {
                System.out.println("baglandik ok............................");
            }
            if (command.equals("BYE")) {

                disconnect();
            }
            if (command.equals("FIL")) {
                // The second token is the byte count. After TFR is sent, the next readIncoming
                // call reads raw bytes.
                String fileSize = tokenAt(message, 2);
                this.fileSize = Integer.parseInt(fileSize);
                rawMod = true;
                sender.sendLine("TFR");
            }
            if (command.equals("TFR")) {

                ByteArrayOutputStream bytOut = new ByteArrayOutputStream();
                // Sends context.fileData as 2045-byte chunks, each preceded by 0, 0xfd, 0x07 (2045
                // as low byte then high byte). The remainder follows, preceded by 0 and its length
                // low byte then high byte. Example: 5000 bytes give bolum 2 and kalan 910, so the
                // headers are 0,253,7 twice and then 0,142,3 (910 = 3*256+142), all sent as one
                // array.
                int bolum = context.fileData.length / (2045);
                int kalan = context.fileData.length % (2045);
                int first = kalan / 256;
                int second = kalan % 256;

                byte[] bGelen = new byte[(2045)];
                byte[] kalBGelen = new byte[kalan];
                ByteArrayInputStream fbinput = new ByteArrayInputStream(context.fileData);
                System.out.println("friendclass.resimByte.length" + context.fileData.length + "");
                for (int i = 0; i < bolum; i++) {
                    // her 2045 byte'lik parcanin 3 byte'lik basligi
                    bytOut.write(0);
                    bytOut.write(Integer.parseInt("fd", 16));
                    bytOut.write(7);

                    System.out.println("ok1  bolum =" + bolum + "");

                    fbinput.read(bGelen, 0, (2045));// parcalari okuyorum
                    System.out.println("ok2  kalan " + kalan + "");
                    bytOut.write(bGelen);

                    bGelen = new byte[(2045)];
                }

                System.out.println("iy bakalim");
                // son parcanin basligi: 0, uzunlugun dusuk ve yuksek byte'i
                bytOut.write(0);
                bytOut.write(second);
                bytOut.write(first);

                fbinput.read(kalBGelen, 0, kalan);
                bytOut.write(kalBGelen);
                sender.sendBytes(bytOut.toByteArray());
            }
            if (command.equals("VER")) {
                // The mode 0 end answers with its user name and authCode; the other end echoes
                // VER.
                if (mode == 0) {
                    sender.sendLine("USR " + msnClient.userName + " " + authCode + "");
                } else {
                    sender.sendLine("VER MSNFTP");
                }
            }
            if (command.equals("USR")) {
                // The sending end announces the payload length, which the peer's FIL handler
                // parses.
                sender.sendLine("FIL " + context.fileData.length + "");
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable FIL size, is printed and the command is dropped;
            // the connection stays open.
            System.out.println("hata olustu msnmesajda" + e + "");
            e.printStackTrace();

        }
    }

    public final void setTransferAddress(String userHost, String basePort) {
        // Client URL that connect opens.
        url = "socket://" + userHost + ":" + basePort + "";
        System.out.println("Transfer ip==" + url);
    }

    /**
     * @param basePort Port to open server socket.
     */
    public final void openListener(String basePort, boolean ownEnd) {
        // A socket URL without a host makes Connector open a server socket on basePort; the
        // SocketServer receives this object and ownEnd.
        url = "socket://:" + basePort + ""; // server olacak
        System.out.println("Transfer ip==" + url);
        session = new SocketServer(msnClient, this, url, ownEnd);
    }

    /**
     * @param basAuthCode Authcode for FT sessions.
     */
    public final void setAuthCode(String basAuthCode) {
        authCode = basAuthCode;
    }

    /**
     * @param basMode Mode for FT sessions.
     */
    public final void setMode(int basMode) {
        mode = basMode;
    }
}
