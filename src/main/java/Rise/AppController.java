/*
 * Runs the client's main server session: the constructor builds the chat form and starts a
 * 10-second timer, and startReader runs run() on its own thread, which opens the socket streams,
 * sends the first version line and then loops on readMessage. readMessage reads either one
 * newline-ended line or, after a MSG, NOT or UBX line has set binaryPending and payloadLength,
 * exactly that many bytes. It then decodes them as UTF-8, sends MIME bodies to parsePayload and
 * passes every message to dispatchCommand. dispatchCommand acts on the three-letter code to drive
 * the login exchange (VER, CVR, USR, CHL), the contact list, presence and switchboard hand-off to
 * the MsnSocketThread chat windows kept in chatWindows by contact id. chatView shows either the
 * main chatBuffer or a window's own buffer. The reader thread and the timer thread share
 * tickCounter, sessionTimers and chatWindows without locking.
 */
package Rise;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import Rise.MsnRise.ContactEntry;

/**
 * Runnable is the body of the reader thread started by startReader; CommandListener receives the
 * main form, menu list, status list and voice form commands.
 */
public final class AppController implements Runnable, CommandListener {

   /**
    * Owning MIDlet: supplies tokenizing (getToken), transaction ids, the contacts table, saved
    * settings and screen restore.
    */
   MsnRise midlet;

   /**
    * Custom view whose model switches between chatBuffer (main screen) and a chat window's buffer;
    * currentName() tells which window is shown.
    */
   SmileyIcons chatView;

   PassportLogin passportAuth;

   MessageSender messageSender;
   /**
    * Main-screen model; connectionState 2 is required before sending and is reset to 0 by
    * disconnect and when run's loop ends.
    */
   MessageBuffer chatBuffer = new MessageBuffer();

   public Display display;

   public Form mainForm;

   TextField inputField;
   /**
    * When true, the next readMessage reads exactly payloadLength raw bytes instead of a line; it
    * is cleared right after that read.
    */
   boolean binaryPending = false;

   /**
    * Bytes of the last read, decoded into lastMessage.
    */
   private byte payloadBuffer[];

   /**
    * Set by disconnect before the streams are closed, so the I/O errors that closing causes in the
    * reader are not reported.
    */
   private boolean closing;
   /**
    * Last status code echoed by the server in CHG; "HDN" blocks sending text and picture requests.
    */
   String myStatus = "AWY";

   /**
    * sendTick and recvTick hold tickCounter snapshots for updateTickState; -1 means not yet
    * recorded.
    */
   int sendTick = 0;

   int recvTick = 0;

   /**
    * Milliseconds slept between reads; starts at 2 and is raised to 500 once a CHL challenge
    * arrives.
    */
   int loopDelay = 2;

   /**
    * PNG lines sent since the last QNG reply; QNG resets it to 0.
    */
   int missedPings = 0;

   private Command sendCommand;

   private Command menuCommand;

   private Command backCommand;

   /**
    * Set by MSG and UBX so the following payload is checked for MIME headers or a <Data> body.
    */
   boolean mimePending = false;

   /**
    * Lets showMainScreen clear the form only the first time it is shown again after
    * initMainScreen.
    */
   boolean formCleared = false;

   DataInputStream socketIn;
   DataOutputStream socketOut;

   SocketConnection connection;
   /**
    * Byte count for the next binary read; the default 10000 is restored when UBX announces a zero
    * length.
    */
   int payloadLength = 10000;
   String switchboardHost;
   String switchboardCookie;
   /**
    * Loop flag for run; cleared by stopSession, by read errors and by end of stream.
    */
   boolean running = true;

   Thread readerThread;

   /**
    * Input field's preferred height, replaced by 26 when the device reports a value outside
    * 10..100.
    */
   int textFieldHeight = 20;

   /**
    * When false while midlet.firstRun is true, disconnect starts the connection handler again.
    */
   boolean reconnectable;

   /**
    * False until the first showMainScreen, which does the one-time form setup.
    */
   boolean mainShown = false;

   /**
    * Reused for every read; reset before each line or payload.
    */
   ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
   String lastMessage = "";

   List menuList;
   List statusList;

   String challenge;
   String ticket;

   /**
    * Full contact list as "token2 token3 token5" strings from LST lines, saved to the per-user
    * "FullList" store and replaced wholesale by loadFullList.
    */
   Vector contacts = new Vector();
   /**
    * One formatted From/Subject text per mail notification; refreshList replays them all while
    * mailPending is set.
    */
   Vector mailNotices = new Vector();
   /**
    * Per-contact tick counters stored as strings; checkTimeouts adds one each 10-second tick and
    * disconnects the window once a counter passes 12.
    */
   Hashtable sessionTimers = new Hashtable();
   Enumeration timerKeys = sessionTimers.keys();

   /**
    * Chat windows (MsnSocketThread) by contact id; register puts replace any earlier window for
    * the same id.
    */
   Hashtable chatWindows = new Hashtable();
   Enumeration windowKeys = chatWindows.keys();

   String currentUser;
   String clientIp;
   int unreadMail = 0;
   String personalMessage = translate("<Type a personel message>");
   boolean mailPending = false;
   boolean listDirty = false;
   /**
    * Contact count taken from SYN; when receivedContacts reaches it, endPassportSession runs.
    */
   int expectedContacts = 0;//full list numarasi
   int receivedContacts = 0;
   /**
    * Contact named by the last UBX, whose personal message arrives in the following payload.
    */
   String pendingUser = "";
   String pendingRecipient = "";
   TimerTask tickTask;
   Timer ticker;

   /**
    * Counts 10-second ticks since the last keep-alive; sendKeepAlive and updateTickState reset it.
    */
   int tickCounter = 0;

   /**
    * Counts ticks up to 6, so its actions run once a minute.
    */
   int timeoutCounter = 0;

   /**
    * Screen captures before and after a window switch, fed to chatView.setTransition when sliding
    * screens are on.
    */
   Image snapshotBefore;
   Image snapshotAfter;
   /**
    * URL-encoded picture object descriptor appended to every CHG; empty until setOwnPicture runs.
    */
   String encodedMsnObject = "";
   String sha1Digest = "";
   String msnObjectB64 = ""; //Base64 döndürülmüs nesne
   StringBuffer lineAccumulator;
   Vector payloadLines = new Vector();
   int lastByte = 0;
   int onlineCount = 0;
   /**
    * clock, clockText and clockReady cache the "H:MM " text of getTimestamp; the timer clears
    * clockReady each minute so the next call recomputes it.
    */
   static Calendar clock;
   static String clockText;
   static boolean clockReady = false;
   /**
    * Index into windowNames; the last slot always stands for the main screen.
    */
   short windowIndex = 0;
   String[] windowNames;

   /**
    * Builds the commands, input field, view and form and shows the welcome lines; the connection
    * itself is started later through setConnection and startReader.
    */
   public AppController(MsnRise midlet, boolean reconnectable) {
      super();
      this.midlet = midlet;

      sendCommand = new Command(translate("Send"), Command.BACK, 1);
      menuCommand = new Command(translate("Menu"), Command.OK, 1);

      backCommand = new Command(translate("Back"), Command.BACK, 1);

      this.reconnectable = reconnectable;

      display = Display.getDisplay(this.midlet);

      inputField = new TextField("", "", 160, TextField.ANY);
      textFieldHeight = inputField.getPreferredHeight();
      MsnRise.log("tfheight=" + textFieldHeight);

      // Guards against devices that report an implausible height, e.g. a reported 0 becomes 26.
      if (textFieldHeight < 10 || textFieldHeight > 100) {
         textFieldHeight = 26;
      }

      chatView = new SmileyIcons("", this, chatBuffer);

      mainForm = new Form("MsnRise");

      chatView.showMenu();//liste menu

      showInfo(translate("Welcome to MsnRise"), 2);
      showInfo("microedition.platform", 2);
      showInfo(System.getProperty("microedition.platform"), 2);

      // Runs on the Timer thread every 10 seconds, not on the reader thread.
      tickTask = new TimerTask() {
         private final AppController app = AppController.this;

         public final void run() {
            app.timeoutCounter++;
            // Six ticks make one minute: the view is redrawn and the cached clock text is marked
            // stale.
            if (app.timeoutCounter == 6) {
               app.chatView.refresh();
               app.timeoutCounter = 0;
               // update time information every minute
               clockReady = false;
            }
            if (app.sessionTimers.size() > 0) {
               app.checkTimeouts();
            }
            app.tickCounter++;
            // With pingInterval 5 the keep-alive fires when tickCounter reaches 30, i.e. after 300
            // seconds; the >= also catches a counter that has already passed the threshold.
            if (app.tickCounter == (MsnRise.pingInterval) * 6 || app.tickCounter >= (MsnRise.pingInterval) * 6) {
               app.sendKeepAlive();
            }
         }
      };
      ticker = new Timer();
      // Delay 0 makes the first tick run at once.
      ticker.schedule(tickTask, 0, 10000);
   }

   /**
    * Routes picture bytes. With a chat window on screen whose switchboard state is 2 they go out
    * as an emoticon at once; otherwise they are queued with setPendingFile(..., 2), and state 0
    * first moves to state 1 and requests a switchboard. With no window on screen, the bytes become
    * the user's own display picture.
    */
   public final void handleRawPayload(byte[] bytCommand) {
      MsnSocketThread friendClass = null;
      try {
         MsnRise.log("ekran.EkranKimin()" + chatView.currentName());
         if ((friendClass = (MsnSocketThread) chatWindows.get(chatView.currentName())) != null) {
            if (friendClass.switchboardState == 2) {
               friendClass.receiveEmoticon(bytCommand);
               return;
            } else if (friendClass.switchboardState == 0) {
               friendClass.switchboardState = 1;
               friendClass.connectPending = true;
               sendSwitchboardRequest();
            }
            friendClass.setPendingFile(bytCommand, 2);
         } else {
            setDisplayPicture(bytCommand);
         }
      } catch (Exception e) {
         MsnRise.log("arza var resimgonder() fonk" + e);
      }
   }

   /**
    * Empties the form and lets showMainScreen add the view and input field back.
    */
   public final void clearScreen() {
      mainForm.deleteAll();
      showMainScreen();
   }

   /**
    * The first call does the full setup; later calls clear the form once, add the two items back
    * if the form is empty, and move focus to the input field.
    */
   public final void showMainScreen() {
      if (!mainShown) {
         initMainScreen();
      } else {
         if (!formCleared) {
            formCleared = true;
            mainForm.deleteAll();
         }
         if (mainForm.size() == 0) {
            mainForm.append(chatView);
            mainForm.append(inputField);
         }
         display.setCurrent(mainForm);
         display.setCurrentItem(inputField);
      }
   }

   /**
    * Commands and the listener are added only here, guarded by mainShown, so they are never added
    * twice.
    */
   private void initMainScreen() {
      mainShown = true;

      mainForm.append(chatView);
      mainForm.append(inputField);
      mainForm.addCommand(menuCommand);
      mainForm.addCommand(sendCommand);
      mainForm.setCommandListener(this);
      display.setCurrent(mainForm);
      display.setCurrentItem(inputField);
      textFieldHeight = inputField.getPreferredHeight();

      if (textFieldHeight < 10 || textFieldHeight > 100) {
         textFieldHeight = 26;
      }
      MsnRise.log("tf.getMinimumHeight():" + inputField.getMinimumHeight() + "  tf.getPreferredHeight():" + inputField.getPreferredHeight());
   }

   public final void setConnection(SocketConnection sc) {
      connection = sc;
   }

   /**
    * setConnection must come first: run opens its streams from connection.
    */
   public final void startReader() {
      readerThread = new Thread(this);
      readerThread.start();
   }

   /**
    * Clearing running first stops the read loop; disconnect then closes the streams it is blocked
    * on.
    */
   public final void stopSession() {
      running = false;
      disconnect();
      midlet.restoreScreen();
   }

   /**
    * Marks the session as connected (state 2) before the streams are even opened, shows and clears
    * the midlet's pending status text, then sends VER and reads until running is cleared.
    */
   public final void run() {
      try {
         closing = false;
         running = true;
         chatBuffer.connectionState = 2;
         applyAlerts();
         showNotice(midlet.statusText, 0);
         midlet.statusText = " ";

         socketIn = connection.openDataInputStream();
         socketOut = connection.openDataOutputStream();

         messageSender = new MessageSender(midlet, socketOut);

         sendVersion();


         while (running) {
            readMessage();
            Thread.sleep(loopDelay);
         }
         chatBuffer.connectionState = 0;
      } catch (InterruptedIOException ioe) {
         // Errors raised because disconnect closed the socket are not shown.
         if (!closing) {
            showInfo(translate("Info") + ":" + "run  iioe.=" + ioe, 2);
            ioe.printStackTrace();
         }
      } catch (IOException ioe) {
         // A specific exception message gets its own notice; any other I/O error is reported only
         // when the session is not closing.
         if ("ServerSocket Open".equals(ioe.getMessage())) {
            showInfo("Server, Port 5000 zaten kullan\u0131l\u0131uor." + ioe, 2);
         } else {
            if (!closing) {
               showInfo(translate("Info") + ":" + "runda ioe.=" + ioe, 2);
               ioe.printStackTrace();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         showInfo(translate("Info") + ":" + "runda  e.=" + e, 2);
      }
      // Runs on every exit path, including a normal end of the loop, so streams and socket are
      // always released here.
      disconnect();
   }

   /**
    * Reads one unit, then processes it: decode, optional MIME handling, then command dispatch.
    * Errors in the read stop the loop (I/O) or are just reported (other), but processing still
    * continues with whatever is in the buffer.
    */
   private void readMessage() {
      try {
         try {
            if (binaryPending) {
               lineBuffer.reset();
               byte[] chunk = new byte[1024];
               int remaining = payloadLength;
               int count;
               // Reads in chunks of at most 1024 bytes until payloadLength is consumed or the
               // stream ends; e.g. 2500 bytes take reads of 1024, 1024 and 452.
               while (remaining > 0 && (count = socketIn.read(chunk, 0, Math.min(chunk.length, remaining))) != -1) {
                  lineBuffer.write(chunk, 0, count);
                  remaining -= count;
               }
               payloadBuffer = lineBuffer.toByteArray();
            } else {
               lineBuffer.reset();
               // The '\n' is dropped but a preceding '\r' stays in the line; lastByte is a field
               // so the end-of-stream check below can see a -1.
               while ((lastByte = socketIn.read()) != '\n' && lastByte != -1 && running) {
                  lineBuffer.write(lastByte);
               }
            }
            // Records the time of this receive for the keep-alive counter.
            updateTickState(true, false);
         } catch (InterruptedIOException ioe) {
            running = false;
            if (!closing) {
               showInfo(translate("Info") + ":" + "Motor ch.isread iioe.=" + ioe, 2);
               ioe.printStackTrace();
            }
         } catch (IOException ioe) {
            running = false;
            if (!closing) {
               showInfo(translate("Info") + ":" + "Motor ch.isread ioe.=" + ioe, 2);
               ioe.printStackTrace();
            }
         } catch (Exception e2) {
            showInfo(translate("Info") + ":" + "Motor ch.isread ex.=" + e2, 2);
            e2.printStackTrace();
         }
         try {
            // In binary mode payloadBuffer was already filled, so only the flag is cleared and the
            // next read is a line again.
            if (binaryPending) {
               binaryPending = false;
            } else {
               payloadBuffer = lineBuffer.toByteArray();
            }
         } catch (Exception ex) {
            MsnRise.log(" bytemesaj = bytekabi.toByteArray() " + ex);
            ex.printStackTrace();
         }
         try {
            lastMessage = "";
            // UTF-8 is tried first; if the encoding is not supported the platform default is used.
            lastMessage = new String(payloadBuffer, "UTF-8");
            MsnRise.log("gelenmsj=" + lastMessage);
         } catch (UnsupportedEncodingException uee) {
            lastMessage = new String(payloadBuffer);
         } catch (Exception e111) {
            showInfo(translate("Info") + ":" + "Motor sescal ex.=" + e111, 2);
            e111.printStackTrace();
         }

         // End of stream stops the loop only after this last message has been handled.
         if (lastByte == -1) {
            running = false;
         }
         // A body with Content-Type goes to parsePayload; a body without one but containing <Data>
         // carries a contact's personal message; the flag is cleared in the second case.
         if (mimePending) {
            if (lastMessage.indexOf("Content-Type") != -1) {
               parsePayload(lastMessage);
            } else {
               MsnRise.log(" anaforma Content-Type  olmayan mesaj geldi..." + lastMessage);


               if (lastMessage.indexOf("<Data>") != -1) {
                  handlePersonalMessage(lastMessage);
               }
               mimePending = false;
            }
         }
         // Every unit, payloads included, reaches dispatchCommand.
         dispatchCommand(lastMessage);
      } catch (Exception e) {

         showInfo(translate("Info") + ":" + "Motor  ex.=" + e, 2);
         MsnRise.log("Hata olu\u015ftu.Motor  ex.=" + e);
         e.printStackTrace();

      }
   }

   /**
    * Needs connectionState 2 and a status other than HDN. With a chat window on screen the text is
    * sent right away when the switchboard state is 2, otherwise queued, and state 0 also starts a
    * switchboard request; either way it is echoed in the window. On the main screen the text
    * becomes the personal message instead.
    */
   public final void sendTypedMessage() {
      try {
         MsnRise.log("ekran.EkranKimin()" + chatView.currentName());
         MsnSocketThread resimSession = (MsnSocketThread) chatWindows.get(chatView.currentName());
         if (myStatus.equals("HDN")) {
            showNotice(translate("Not allowed when hidden"), 0);
            return;
         }
         // The input field is emptied before sending, so a failed send does not leave the text for
         // a retry.
         if (chatBuffer.connectionState == 2) {
            try {
               String yazilanmesaj = inputField.getString();
               inputField.setString("");
               if (resimSession != null) {
                  if (resimSession.switchboardState == 2) {
                     resimSession.sendPlainText(yazilanmesaj);
                  } else {
                     resimSession.appendPending(yazilanmesaj);
                     if (resimSession.switchboardState == 0) {
                        resimSession.showMessage("Connecting to Switchboard.", 2);
                        resimSession.switchboardState = 1;
                        resimSession.connectPending = true;
                        sendSwitchboardRequest();
                     }
                  }
                  resimSession.showMessage(yazilanmesaj, 1);
               } else {
                  personalMessage = yazilanmesaj;
                  MsnRise.log("buda rakamkkkkkkkkkkkkkkk" + yazilanmesaj.getBytes("UTF-8").length);
                  // For "hi" the body is
                  // "<Data><PSM>hi</PSM><CurrentMedia></CurrentMedia></Data>", 55 bytes, so the
                  // line sent is "UUX <id> 55\r\n" followed by the body.
                  String kisiselmesaj = "<Data><PSM>" + escapeXml(personalMessage) + "</PSM><CurrentMedia></CurrentMedia></Data>";
                  // The length is the UTF-8 byte count, not the character count, so a character
                  // such as "ü" counts as 2.
                  messageSender.sendText("UUX " + midlet.nextTransactionId() + " " + kisiselmesaj.getBytes("UTF-8").length + "\r\n" + kisiselmesaj);
                  
                  showInfo(personalMessage, 5); //KISISEL MESAJ
                  refreshList();
                  chatView.showMenu();
               }
// MESAJ GIRIS EKRANI STANDART HALEGELIYOR
               if (yazilanmesaj.length() > 19 && mainForm.get(1).equals(inputField)) {
                  mainForm.delete(1);
                  mainForm.append(inputField);
                  display.setCurrentItem(inputField);
               }
            } catch (Exception ex) {
               showInfo(translate("Info") + ":" + "Send Tu\u015fu=" + ex, 2);
            }
         } else {
            showNotice("once online olun..", 0);
         }
      } catch (Exception ex) {
      }
   }

   // the personal message is sent inside an XML payload, so markup characters are escaped
   private static String escapeXml(String text) {
      StringBuffer escaped = new StringBuffer();
      for (int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);
         // Only &, < and > are replaced; e.g. "a<b&c" becomes "a&lt;b&amp;c", while quotes pass
         // through unchanged.
         if (ch == '&') {
            escaped.append("&amp;");
         } else if (ch == '<') {
            escaped.append("&lt;");
         } else if (ch == '>') {
            escaped.append("&gt;");
         } else {
            escaped.append(ch);
         }
      }
      return escaped.toString();
   }

   /**
    * Dispatches the soft-key commands and list selections; Send is ignored while the midlet is
    * paused.
    */
   public final void commandAction(Command c, Displayable s) {

      if (c == sendCommand && !midlet.isPaused()) {
         sendTypedMessage();
      } else if (c == menuCommand) {
         showMenu();
      } else if (c == backCommand) {
         midlet.restoreScreen();
      } else if (c == List.SELECT_COMMAND) {
         // The current screen is the list that fired SELECT; the switch indexes follow the append
         // order in showMenu and showStatusList.
         List menuList = (List) display.getCurrent();
         if (s == this.menuList) {
            switch (menuList.getSelectedIndex()) {
               case 0:
                  showStatusList();
                  break;
               case 1:
                  showContactList();
                  break;
               case 2:
                  showVideoCapture();
                  break;
               case 3:
                  showDisabledNotice();
                  break;
               case 4:
                  showListMenu();
                  break;
               case 5:
                  openOptions();
                  break;
               case 6:
                  exitApp();
                  break;
               default:
                  MsnRise.log("sorun var " + "play 12  den biri degil");
                  break;
            }
         }
         if (s == this.statusList) {
            this.setStatus(menuList.getSelectedIndex());
            midlet.restoreScreen();
         }
      } else if (c == Alert.DISMISS_COMMAND) {
         this.exitApp();
      }
   }

   /**
    * State 0 and closing are set before any stream is closed so the blocked reader exits quietly.
    * Each close has its own try, so one failure does not skip the rest.
    */
   public final void disconnect() {
      try {
         chatBuffer.connectionState = 0;
         closing = true;
         if (messageSender != null) {
            MsnRise.log("sender");
            try {
               messageSender.stopSending();
            } catch (Exception ex) {
               showInfo("sender", 2);
            }
         }
         if (socketIn != null) {
            MsnRise.log("is");
            try {
               socketIn.close();
            } catch (Exception ex) {
               showInfo(translate("Info") + ":" + "is", 2);
            }
         }
         if (socketOut != null) {
            MsnRise.log("os");
            try {
               socketOut.close();
            } catch (Exception ex) {
               showInfo(translate("Info") + ":" + "os", 2);
            }
         }
         if (connection != null) {
            MsnRise.log("sc");
            try {
               connection.close();
            } catch (Exception ex) {
               showInfo(translate("Info") + ":" + "sc", 2);
            }
         }
         // OUT with OTH clears midlet.firstRun, so a session ended by a login elsewhere is not
         // restarted here.
         if (!reconnectable && midlet.firstRun) {
            showNotice(translate("Reconnecting...."), 0);
            midlet.connectionHandler.retryOnStart = true;
            midlet.connectionHandler.startThread();
         }
      } catch (Exception ex) {
         showInfo(translate("Info") + ":" + "server.Stop() .=" + ex, 2);
      }
   }

   /**
    * Appends a line of the given type to the main buffer and scrolls the view back to the top.
    */
   public final void showInfo(String text, int type) {
      chatBuffer.addMessage(text, type);
      chatView.scrollPos = 0;
      chatView.refresh();
   }

   /**
    * Everything up to and including </Data> is dropped first, e.g. "<Data>..</Data>CHG 5 NLN"
    * leaves "CHG 5 NLN". The command is the first three characters, so a line shorter than 3
    * matches nothing. Each code has its own if rather than an else chain.
    */
   private void dispatchCommand(String gelencommand) {
      String aracommand = "";
      if (gelencommand.indexOf("<Data>") != -1) {
         gelencommand = gelencommand.substring(gelencommand.indexOf("</Data>") + 7);
      } //endif

      if (gelencommand.length() >= 3) {
         aracommand = gelencommand.substring(0, 3);
      } //endif

      try {
         if (aracommand.equals("913")) {
            showInfo(translate("Not allowed when hidden"), 2);
         }
         // Error 931 deletes the cached LoginIP record so the next start does not reuse it.
         if (aracommand.equals("931")) {
            showInfo(translate("cached NS changed or userid not avaible, please restart"), 2);
            RecordStoreManager iconStore = new RecordStoreManager();
            iconStore.deleteStore("LoginIP");
         }

         // The server's CHG echo is what sets myStatus; a full list received since the last CHG is
         // saved now.
         if (aracommand.equals("CHG")) {
            myStatus = midlet.getToken(gelencommand, 3);
            chatView.refresh();
            if (listDirty) {
               saveFullList();
               listDirty = false;
            }
         }//endif

         // The challenge token is hashed by LoginTokenGenerator and sent in a QRY whose length
         // field is fixed at 32, so the generated text must be 32 bytes.
         if (aracommand.equals("CHL")) {
            loopDelay = 500;
            try {
               LoginTokenGenerator hashEngine = new LoginTokenGenerator();
               String hash = hashEngine.generateToken(midlet.getToken(gelencommand, 3));
               messageSender.sendText("QRY " + midlet.nextTransactionId() + " PRODUCT_ID_PLACEHOLDER 32\r\n" + hash);
            } catch (Exception e) {
               MsnRise.log("hata olustu Challance" + e);
            }
         }//endif

         // Reply to CVR: starts authentication with the user name.
         if (aracommand.equals("CVR")) {
            messageSender.sendLine("USR " + midlet.nextTransactionId() + " TWN I " + midlet.userName);
         }//endif

         // The contact leaves the midlet's table, its window gets the new status, and the main
         // list is rebuilt.
         if (aracommand.equals("FLN")) {
            midlet.contacts.remove(midlet.getToken(gelencommand, 2));
            updateStatus(midlet.getToken(gelencommand, 2), midlet.getToken(gelencommand, 1));
            refreshList();
         }//endif

         // Initial presence: the contact is added and one row is appended to the main list without
         // a full rebuild.
         if (aracommand.equals("ILN")) {
            midlet.addContact(midlet.getToken(gelencommand, 4), getWord(gelencommand, 2));
            ContactEntry entry = (ContactEntry) midlet.contacts.get(midlet.getToken(gelencommand, 4));
            appendContact(entry);
            MsnRise.log("Liste=" + midlet.getToken(gelencommand, 5));
         }//endif

         if (aracommand.equals("LST")) {
            // The first LST after startup empties the old list; later ones append.
            if (receivedContacts == 0) {
               contacts.removeAllElements();//ilk seferde eski listeyi siliyor
            }
            receivedContacts++;
            MsnRise.log(midlet.getToken(gelencommand, 2));

            this.contacts.addElement(midlet.getToken(gelencommand, 2) + " " + midlet.getToken(gelencommand, 3) + " " + midlet.getToken(gelencommand, 5));

            listDirty = true;
            MsnRise.log("NumberOfContacts " + expectedContacts + " numberOfContactsSayac  " + receivedContacts);


            // E.g. after SYN announced 40 contacts, the 40th LST ends the login with
            // endPassportSession.
            if (expectedContacts == receivedContacts) {
               endPassportSession();
            }
         }//endif

         // The fourth token is the payload length; the payload that follows is read raw and
         // checked for MIME headers.
         if (aracommand.equals("MSG")) {
            payloadLength = Integer.parseInt(midlet.getToken(gelencommand, 4));
            binaryPending = true;
            mimePending = true;
         }//endif

         if (aracommand.equals("NLN")) {
            midlet.addContact(midlet.getToken(gelencommand, 3), getWord(gelencommand, 1));
            this.updateStatus(midlet.getToken(gelencommand, 3), midlet.getToken(gelencommand, 2));
            MsnRise.log("mesajParcadansonrasi(mesaj,1)=" + getWord(gelencommand, 1));
            MsnRise.log("Liste=" + midlet.getToken(gelencommand, 4));
            updateContactStatus(midlet.getToken(gelencommand, 3), midlet.getToken(gelencommand, 2));
         }//endif

         // Like MSG, but the body is read without MIME handling.
         if (aracommand.equals("NOT")) {
            payloadLength = Integer.parseInt(midlet.getToken(gelencommand, 2));
            binaryPending = true;
         }
         if ((aracommand.equals("OUT")) && (midlet.getToken(gelencommand, 2).equals("OTH"))) {
            showNotice(translate("You have logged from another device"), 1);
            midlet.firstRun = false;
         }

        
         if (aracommand.equals("QNG")) {
            missedPings = 0;
         }//endif

         // Incoming chat invitation: a window for the caller is reused and re-pointed at the new
         // address and invitation, or a new one in mode 1 is created; it is registered before
         // connect.
         if (aracommand.equals("RNG")) {

            Beeper.playBeep();


            currentUser = midlet.getToken(gelencommand, 6);
            MsnSocketThread friendClass = null;

            if (chatWindows.size() != 0) {
               friendClass = (MsnSocketThread) chatWindows.get(currentUser);
            }
            if (friendClass == null) {
               friendClass = new MsnSocketThread(midlet, gelencommand, midlet.getToken(gelencommand, 3), 1, currentUser);
               MsnRise.log("friendclass==null");
            } else {
               friendClass.setSocketUrl(midlet.getToken(gelencommand, 3));
               friendClass.setAuth(gelencommand);
               friendClass.setMode(1);
            }
            friendClass.setContactId(currentUser);
            MsnRise.log("CallUser gelenbaglnti=====" + currentUser);
            registerWindow(currentUser, friendClass);
            MsnRise.log("gata4");
            friendClass.connect();
         }

         // Saves four SYN tokens as the per-user sync version. If the contact count cannot be
         // parsed, no LST count can finish the login, so it is finished here.
         if (aracommand.equals("SYN")) {
            this.saveSyncVersion(midlet.getToken(gelencommand, 1) + " "
                    + midlet.getToken(gelencommand, 2) + " "
                    + midlet.getToken(gelencommand, 3) + " "
                    + midlet.getToken(gelencommand, 4));

            try {
               expectedContacts = Integer.parseInt(midlet.getToken(gelencommand, 5));
            } catch (Exception e) {
               MsnRise.log("hata anaform syn=" + e);


               this.endPassportSession();


            }

         }//endif
         if (aracommand.equals("UBX")) {
            payloadLength = Integer.parseInt(midlet.getToken(gelencommand, 3));


            // A positive length means a payload follows; zero means none, and payloadLength
            // returns to its default.
            if (payloadLength > 0) {
               pendingUser = midlet.getToken(gelencommand, 2);
               binaryPending = true;
               mimePending = true;
            } else {
               payloadLength = 10000;
            }
         }   //endif

         // The challenge is kept for sendAuthTicket, and PassportLogin is started on its own
         // thread.
         if (aracommand.equals("USR") && midlet.getToken(gelencommand, 3).equals("TWN")) {
            challenge = midlet.getToken(gelencommand, 5);
            showNotice(translate("Secure signing with ssl nexus.passport.com"), 0);
            passportAuth = new PassportLogin(midlet,
                    "https://nexus.passport.com/rdr/pprdr.asp");
            passportAuth.start();
         }//endif

         // Reply to VER: sends the client version line.
         if (aracommand.equals("VER")) {
            messageSender.sendLine("CVR " + midlet.nextTransactionId() + " 0x040c winnt 5.1 i386 MSNMSGR 7.0.0777 msmsgs " + midlet.userName);
         }//endif

         if (aracommand.equals("XFR")) {
            // The switchboard address and cookie go to the first window with connectPending set,
            // only one per reply, matching one XFR request per waiting window.
            if (midlet.getToken(gelencommand, 3).equals("SB")) {
//switchboard tokeni
               try {
                  switchboardHost = midlet.getToken(gelencommand, 4);
                  switchboardCookie = midlet.getToken(gelencommand, 6);
                  MsnSocketThread friendClass = null;
                  Enumeration elements = chatWindows.elements();
                  while (elements.hasMoreElements()) {
                     friendClass = (MsnSocketThread) elements.nextElement();
                     if (friendClass.connectPending) {
                        friendClass.showMessage("Switchboard info received.. ", 2);
                        friendClass.connectPending = false;
                        friendClass.switchboardCookie = switchboardCookie;
                        friendClass.setMode(0);
                        friendClass.setSocketUrl(switchboardHost);
                        friendClass.connect();
                        break;
                     }
                  }
               } catch (Exception e) {
               }
            } else {
               // Any other XFR redirects to another server: the address is saved as the login IP
               // and the connection handler is told to retry on start.
               String loginServer = midlet.getToken(gelencommand, 4);
               MsnRise.log("XFR geldiiii=" + loginServer);

               midlet.connectionHandler.retryOnStart = true;

               midlet.loginIp = "socket://" + loginServer;
               saveLoginIp(midlet.loginIp);
               midlet.statusText =
                       "Connecting to new server " + loginServer;
            }
         }//endif
      } catch (NullPointerException eNull) {
         MsnRise.log("NullPointerException msnmesajda=====" + eNull);
      } catch (Exception e) {
         MsnRise.log("hata olustu msnmesajda=====" + e);
         e.printStackTrace();
      }
   }

   /**
    * Opens the camera screen only when the platform reports video capture support.
    */
   public final void showVideoCapture() {
      System.gc();
      MsnRise.log("supports.video.capture " + System.getProperty("supports.video.capture"));

      if ("true".equals(System.getProperty("supports.video.capture"))) {
         ScreenController screens = new ScreenController(midlet, messageSender);

         screens.showCamera(); //GORUNTU P ALMA EKRANINI ACTI
      } else {
         this.showNotice("G\u00f6r\u00fcnt\u00fc yakalama deste\u011fi yok..", 0);
      }
   }

   public final void showListMenu() {
      MsnRise.log("List menu cagrildi");
      new IconPicker("Icon", this);
   }

   public final void showDisabledNotice() {
      showNotice(translate("Temporary disabled for optimization."), 0);
   }

   /**
    * Asks for the contact's picture once per window (pictureRequested). With switchboard state 2
    * it goes straight through p2p. Otherwise pendingP2p is set, and state 0 also starts a
    * switchboard request, while state 1 is set back to 0.
    */
   public final void requestDisplayPicture() {
      try {
         MsnRise.log("ekran.EkranKimin()" + chatView.currentName());
         MsnSocketThread friendClass = (MsnSocketThread) chatWindows.get(chatView.currentName());
         if (myStatus.equals("HDN")) {
            showNotice(translate("Not allowed when hidden"), 0);
            return;
         }

         if (chatBuffer.connectionState == 2) {
            try {
               if (friendClass != null) {
                  if (!friendClass.pictureRequested) {
                     friendClass.pictureRequested = true;
                     MsnRise.log("requestDisplayPicture");
                     if (friendClass.switchboardState != 2) {
                        friendClass.pendingP2p = true;
                        if (friendClass.switchboardState == 0) {
                           friendClass.switchboardState = 1;
                           friendClass.connectPending = true;
                           sendSwitchboardRequest();
                        } else if (friendClass.switchboardState == 1) {
                           friendClass.switchboardState = 0;
                        }
                     } else {
                        friendClass.p2p.requestContactObject();
                     }
                  }
               }
            } catch (Exception e) {
               MsnRise.log(" RequstedDisplayPictureCommand" + e);
            }

         }
      } catch (Exception ex) {
      }
   }

   public final void openOptions() {
      new SettingsMenu(midlet);
   }

   /**
    * First line sent on a new connection; the server's VER reply triggers CVR in dispatchCommand.
    */
   private void sendVersion() {
      try {
         messageSender.sendLine("VER " + midlet.nextTransactionId() + " MSNP11 MSNP10 CVR0");
      } catch (Exception e) {
      }
   }

   /**
    * OUT is sent only while connected; disconnect then runs before the MIDlet is destroyed.
    */
   public final void exitApp() {

      if (chatBuffer.connectionState == 2) {
         messageSender.sendLine("OUT");
      }
      disconnect();
      try {
         midlet.destroyApp(true);
      } catch (Exception e) {
         MsnRise.log("kapanirken hata");
      }

   }

   /**
    * Resets the tick counter and sends PNG; each unanswered PNG raises missedPings, e.g. the third
    * without a QNG shows the "10" minutes alert, and every one after that shows "15".
    */
   public final void sendKeepAlive() {

      tickCounter = 0;

      if (chatBuffer.connectionState == 2) {
         messageSender.sendLine("PNG");
         missedPings++;
         if (missedPings == 2) {
            showNotice(
                    translate("Connection Alert!,No responce from Server")
                    + " 5"
                    + translate("minutes"), 0);
         }
         if (missedPings == 3) {
            showNotice(
                    translate("Connection Alert!,No responce from Server")
                    + " 10"
                    + translate("minutes"), 0);
         }
         if (missedPings > 3) {
            showNotice(
                    translate("Connection Alert!,No responce from Server")
                    + " 15"
                    + translate("minutes"), 0);
         }
      }
   }

   /**
    * Called with isInput true after each read. With lock false, the first call after a reset only
    * records recvTick. Example: sendTick 30 and a receive at tickCounter 32 set tickCounter to 2,
    * and both ticks go back to -1.
    */
   public final void updateTickState(boolean isInput, boolean lock) {
      // the tick counter is reset to the distance between the last send and receive ticks
      if (lock) {
         sendTick = tickCounter;
      }

      if (isInput) {
         recvTick = tickCounter;
      }

      if (sendTick >= 0 && recvTick >= 0) {
         if (sendTick >= recvTick) {
            tickCounter = sendTick - recvTick;
         } else {
            tickCounter = recvTick - sendTick;
         }

         sendTick = -1;
         recvTick = -1;
      }
   }

   /**
    * Shows the platform's supported audio encodings; Back goes through commandAction to
    * restoreScreen.
    */
   public final void showVoiceFormatForm() {
      Form voiceForm = new Form(translate("Voice Format"));
      voiceForm.append(translate("Supported") + "=" + System.getProperty("audio.encodings"));
      voiceForm.addCommand(backCommand);
      voiceForm.setCommandListener(this);
      display.setCurrent(voiceForm);
   }

   /**
    * The current screen is saved so Back can return to it; the list is built once and its order
    * must match the switch in commandAction.
    */
   public final void showMenu() {

      midlet.saveCurrentScreen();

      if (menuList == null) {
         menuList = new List(translate("Menu"), List.IMPLICIT);
         menuList.append(translate("My Status"), Images.onlineAlias);
         menuList.append(translate("Full List"), Images.emptyBalloon);
         menuList.append(translate("Send Image"), Images.camera);
         menuList.append(translate("Send voice"), Images.record);
         menuList.append(translate("Send Icon"), Images.yollaIcon);
         menuList.append(translate("Options"), Images.settings);
         menuList.append(translate("Exit"), Images.windowClose);
         menuList.addCommand(backCommand);
         menuList.setCommandListener(this);
      }
      display.setCurrent(menuList);
   }

   // returns the given line (1-based) of the text, trimmed
   private static String getLine(String text, int lineNo) {
      StringBuffer buffer = new StringBuffer();
      int lineCount = 0;
      for (int i = 0; i < text.length(); i++) {
         char ch;
         // Both '\r' and '\n' end a line. E.g. for "X\nuser\n" and lineNo 2 the result is "user";
         // if the line is not found, a fixed marker text comes back.
         if ((ch = text.charAt(i)) != '\n' && ch != '\r') {
            buffer.append(ch);
         } else {
            if (lineNo == ++lineCount) {
               return buffer.toString().trim();
            }
            buffer.delete(0, i);
         }
      }
      return "eleman bulunamadi";
   }

   // returns the rest of the text starting at the word after the given number of spaces
   public static String getWord(String text, int wordNo) {
      int spaceCount = 0;
      for (int i = 0; i < text.length(); i++) {
         char ch;
         if ((ch = text.charAt(i)) == ' ') {
            spaceCount++;
         } else if (wordNo == spaceCount) {
            return text.substring(i).trim();
         }
      }
      return "eleman bulunamadi";
   }

   /**
    * Builds windowNames from the chatWindows keys, in Hashtable enumeration order, with "MAIN
    * SCREEN" in the extra last slot, then moves windowIndex with wrap-around. E.g. with two
    * windows the array has 3 slots, and forward from 2 goes to 0.
    */
   private void switchWindow(boolean sagaaolsun) {
      if (chatWindows.size() > 0) {
         windowKeys = chatWindows.keys();
         windowNames = new String[chatWindows.size() + 1];
         windowNames[chatWindows.size()] = "MAIN SCREEN";
         int i = 0;
         while (windowKeys.hasMoreElements()) {
            windowNames[i] = windowKeys.nextElement().toString();
            System.out.println("acikPencereler[i]" + i + " " + windowNames[i]);
            i++;
         }

         if (sagaaolsun) {
            if (windowIndex + 1 < windowNames.length) {
               windowIndex++;
            } else {
               windowIndex = 0;
            }
         } else {
            if (windowIndex > 0) {
               windowIndex--;
            } else {
               // Going back from the first slot wraps to the main-screen slot, which equals the
               // window count.
               windowIndex = (short) chatWindows.size();
            }
         }

         // Any slot but the last shows that window's buffer; the last rebuilds and shows the main
         // list.
         if (windowIndex + 1 != windowNames.length) {
            MsnSocketThread fc = (MsnSocketThread) chatWindows.get(windowNames[windowIndex]);
            chatView.setModel(fc.chatBuffer);
            chatView.scrollPos = 0;
            chatView.refresh();
         } else {
            refreshList();
            chatView.setModel(chatBuffer);

         }


      } else {
         // With no windows open, only the main list can be shown.
         windowNames = null;
         refreshList();
         chatView.setModel(chatBuffer);
      }
   }

   public final void refreshView() {
      chatView.scrollPos = 0;
      chatView.refresh();
   }

   /**
    * The per-user store is deleted and recreated, so it always holds just the latest sync version
    * as one record.
    */
   private void saveSyncVersion(String SyncVersiyon) {
      MsnRise.log("SYNversiyon info=" + SyncVersiyon);
      RecordStoreManager iconStore = new RecordStoreManager();

      iconStore.deleteStore(midlet.userName + "SYNversiyon");
      iconStore.open(midlet.userName + "SYNversiyon");
      iconStore.addString(SyncVersiyon);
      iconStore.close();
   }

   /**
    * Same replace-by-delete pattern: the LoginIP store keeps a single record.
    */
   public final void saveLoginIp(String loginIp) {
      MsnRise.log("LoginIP info=" + loginIp);
      RecordStoreManager iconStore = new RecordStoreManager();
      iconStore.deleteStore("LoginIP");
      iconStore.open("LoginIP");
      iconStore.addString(loginIp);
      iconStore.close();
   }

   /**
    * Keeps only the latest login server in its own store.
    */
   public final void saveLoginServer(String loginServer) {
      MsnRise.log("Login Server=" + loginServer);
      RecordStoreManager iconStore = new RecordStoreManager();
      iconStore.deleteStore("LoginServer");
      iconStore.open("LoginServer");
      iconStore.addString(loginServer);
      iconStore.close();
   }

   /**
    * Uses the challenge saved from USR TWN; a null or empty ticket shows a failure notice instead
    * of sending USR TWN S.
    */
   public final void sendAuthTicket() {
      MsnRise.log(" strChallenge=" + challenge);

      ticket = passportAuth.login(midlet.loginServer, midlet.userName, midlet.password, challenge);
      if (ticket != null && !ticket.equals("")) {

         MsnRise.log("posta.requestAuthorizationTicket( ");
         messageSender.sendLine("USR " + midlet.nextTransactionId() + " TWN S " + ticket.trim());
      } else {
         showNotice("Can't connect, Maybe password wrong", 1);
      }
   }

   /**
    * One request per waiting window; the XFR SB reply is matched to a window through its
    * connectPending flag.
    */
   private void sendSwitchboardRequest() {
      messageSender.sendLine("XFR " + midlet.nextTransactionId() + " SB");
   }

   /**
    * With sliding screens the transition uses the current snapshotBefore, which is captured only
    * by nextWindow and previousWindow.
    */
   public final void handleMessage(String mesaj, String status) {
      if (midlet.useSlidingScreens) {
         showIncomingMessage(mesaj, status);
         snapshotAfter = chatView.getMenuImage();
         chatView.setTransition(snapshotAfter, snapshotBefore, 0);
      } else {
         showIncomingMessage(mesaj, status);

      }
   }

   /**
    * The second line of the message text is the contact id. The window for it is reused or created
    * in mode 0, gets the status, becomes the view's model, and is registered again under that id.
    */
   private void showIncomingMessage(String mesaj, String status) {

      currentUser = getLine(mesaj + '\n', 2); //email
      MsnRise.log("mesajSatirParca(a+'n',1);=====" + getLine(mesaj + '\n', 2));
      MsnRise.log("CallUser=====" + currentUser);
      MsnSocketThread friendClass = null;
      if (chatWindows.size() != 0) {
         friendClass = (MsnSocketThread) chatWindows.get(currentUser);
      }
      if (friendClass == null) {
         friendClass = new MsnSocketThread(midlet, 0, currentUser);
      }
      friendClass.setContactId(currentUser);

      friendClass.setContactStatus(status);

      chatView.setModel(friendClass.chatBuffer);
      chatView.scrollPos = 0;
      chatView.refresh();
      registerWindow(currentUser, friendClass);

   }

   /**
    * Rebuilds the main buffer in a fixed order: personal message (type 5), mail count (7), the
    * mail notices (6) while mailPending is set, header (4), then one row per contact (3).
    */
   private void refreshList() {
      chatBuffer.clearMessages();
      chatBuffer.addMessage(personalMessage, 5);
      chatBuffer.addMessage(" (" + unreadMail + ")\n" + unreadMail + " " + translate("new messages in your e-mail Inbox"), 7);
      if (mailPending) {
         showMailNotices();
      }
      chatBuffer.addMessage("\u00bb " + translate("List") + " (" + onlineCount + ")" + " \u00bb" + translate("Online") + " (" + midlet.contacts.size() + ")", 4);
      Enumeration numerator;
      numerator = midlet.contacts.elements();
      while (numerator.hasMoreElements()) {
         ContactEntry entryCommand = (ContactEntry) numerator.nextElement();
         appendContact(entryCommand);
      }
      chatView.refresh();
   }

   private void appendContact(ContactEntry entry) {
      String statu = entry.status;
      try {
         if (entry.unread) {
            statu = "MSG";
         }
         // Stores the buffer index of this contact's row so updateContactStatus can patch it
         // without a rebuild; an unread contact shows "MSG" instead of its status.
         entry.row = chatBuffer.count;
         chatBuffer.addMessage(entry.pictureId + " " + statu + " " + entry.nickname + "\n" + entry.email + "\n" + entry.personalMessage, 3);
      } catch (Exception e){
         MsnRise.log(" listelerken hata oldu"+e);
      }
   }

   public final void updateContactStatus(String email, String status) {
      ContactEntry ce;
      Enumeration elements;
      elements = midlet.contacts.elements();
      while (elements.hasMoreElements()) {
         ce = (ContactEntry) elements.nextElement();
         // The saved row is patched only if it still holds this email; rows move when the buffer
         // is rebuilt, and then a full rebuild is done only while the header text is " ".
         if (ce.email.equals(email)) {
            if (chatBuffer.messages[ce.row].indexOf(email) != -1) {
               chatBuffer.prefixes[ce.row] = status;
            } else if (chatBuffer.headerText.equals(" ")) {
               refreshList();
            }
         }
      }
      chatView.refresh();
   }

   private void registerWindow(Object windowId, Object window) {
      chatWindows.put(windowId, window);
   }

   /**
    * Splits on '\r' and drops '\n', so "\r\n" ends one line; the last piece is added after the
    * loop. The handlers then start at line index 2, and each content type is tested separately.
    */
   private void parsePayload(String lastMessage) {
      lineAccumulator = new StringBuffer();
      payloadLines.removeAllElements();

      for (int i = 0; i < lastMessage.length(); i++) {
         if (lastMessage.charAt(i) != '\r') {
            if (lastMessage.charAt(i) != '\n') {
               lineAccumulator.append(lastMessage.charAt(i));
            }
         } else {
            payloadLines.addElement(lineAccumulator.toString());
            MsnRise.log("PayLoadCommands( satir===" + lineAccumulator.toString());
            lineAccumulator = new StringBuffer();
         }
      }

      payloadLines.addElement(lineAccumulator.toString());

      MsnRise.log("PayLoadCommands( satir===" + lineAccumulator.toString());

      lineAccumulator = null;

      if (lastMessage.indexOf("Content-Type") != -1) {
         if (lastMessage.indexOf("text/plain") != -1) {
            //if plain text
            handlePlainText(payloadLines);
         }
         if (lastMessage.indexOf("text/x-msmsgsprofile") != -1) {
            handleProfile(payloadLines);
         }//endif

         if (lastMessage.indexOf("text/x-msmsgsemailnotification") != -1) {
            handleMailNotice(payloadLines);
         } //endif

         if (lastMessage.indexOf("text/x-msmsgsinitialmdatanotification") != -1) {
            handleMailCount(payloadLines);
         } //endif
      } //endif
   }

   private void handlePersonalMessage(String data) {
      // E.g. "<Data><PSM>Hi</PSM></Data>" yields "Hi", which is stored on the contact named by
      // pendingUser; an empty PSM is ignored.
      int tagStart = data.indexOf("<PSM>") + 5;
      int tagEnd = data.indexOf("</PSM>");
      if (tagStart != -1 && tagEnd != -1) {
         String personelFragman = data.substring(tagStart, tagEnd);
         MsnRise.log("PERSONEL MESSEAGEs===" + personelFragman);
         if (!personelFragman.equals("")) {
            ContactEntry kontak = (ContactEntry) midlet.contacts.get(pendingUser);

            kontak.setPersonalMessage(personelFragman);
         }
      }
   }

   private void handlePlainText(Vector data) {
      // A format header line also skips the line after it. E.g. with lines [MIME, Content-Type,
      // X-MMS-IM-Format, "", "hello"], index 2 jumps to 4, so only "hello" is shown.
      for (int i = 2; i < data.size(); i++) {
         String mesaj = data.elementAt(i).toString();
         MsnRise.log("textplain===" + mesaj);
         if (mesaj.indexOf("X-MMS-IM-Format") != -1) {
            i += 1;
         } else {
            showInfo(mesaj, 0);
         }
      } //endfor
   }

   private void handleMailNotice(Vector data) {
      // Each notification adds one unread mail; a header's value is the text after its name and a
      // space, e.g. "From: Ann" gives "Ann".
      unreadMail += 1;
      String subject, from, fromAddr;
      subject = from = fromAddr = "";
      for (int i = 2; i < data.size(); i++) {
         String mesaj = data.elementAt(i).toString();
         MsnRise.log("textplain===" + mesaj);
         if (mesaj.indexOf("From:") != -1) {
            from = mesaj.substring("From: ".length());
         }
         if (mesaj.indexOf("Subject:") != -1) {
            subject = mesaj.substring("Subject: ".length());
         }
         if (mesaj.indexOf("From-Addr:") != -1) {
            fromAddr = mesaj.substring("From-Addr: ".length());
         }
      } //endfor
      mailPending = true;
      mailNotices.addElement(translate("From") + ":" + from + " <" + fromAddr + ">\n"
              + translate("Subject") + ":" + subject);

      showMailNotices();
   }

   /**
    * Reads the count between <IU> and </IU> in the Mail-Data value; e.g. "...<IU>2</IU>..." sets
    * unreadMail to 2, and text that is not a number sets it to 0.
    */
   private void handleMailCount(Vector data) {
      String IU = "";
      for (int i = 2; i < data.size(); i++) {
         String mesaj = data.elementAt(i).toString();
         MsnRise.log("textplain===" + mesaj);
         if (mesaj.indexOf("Mail-Data:") != -1) {
            IU = mesaj.substring("Mail-Data: ".length());
         }
         int tagStart = IU.indexOf("<IU>") + 4;
         int tagEnd = IU.indexOf("</IU>");
         if (tagStart != -1 && tagEnd != -1) {
            try {
               unreadMail = Integer.parseInt(IU.substring(tagStart, tagEnd));
            } catch (Exception e) {
               unreadMail = 0;
            }
         }
      } //endfor
      showInfo(" (" + unreadMail + ")\n" + unreadMail + " " + translate("new messages in your e-mail Inbox"), 7);
   }

   /**
    * Takes the client IP from the profile, skipping MSPAuth lines. The saved sync line must then
    * be sent, and the saved list's record count is loaded for the header.
    */
   private void handleProfile(Vector data) {

      for (int i = 2; i < data.size(); i++) {
         String mesaj = data.elementAt(i).toString();
         MsnRise.log("textplain===" + mesaj);
         if (mesaj.indexOf("MSPAuth:") == -1) {
            if (mesaj.indexOf("ClientIP:") != -1) {
               clientIp = mesaj.substring("ClientIP: ".length());
            }
            if (mesaj.indexOf("ClientPort:") != -1) {
               mesaj.substring("ClientPort: ".length());
            }
         }
      } //endfor
      messageSender.sendLine(midlet.synVersion); //Mutlaka Yollanmali
      loadListCount();
   }

   /**
    * Replaces the per-user FullList store with one record per contacts entry.
    */
   private void saveFullList() {
      MsnRise.log("SYNversiyon Listeeeeeeeeeeeeeeeeeeeeeeeeeee=");
      RecordStoreManager iconStore = new RecordStoreManager();
      iconStore.deleteStore(midlet.userName + "FullList");
      iconStore.open(midlet.userName + "FullList");
      Enumeration numerator;
      numerator = contacts.elements();
      while (numerator.hasMoreElements()) {
         String entry = numerator.nextElement().toString();
         iconStore.addString(entry);
         MsnRise.log("kaydediyoruz yaw" + entry);
      }
      iconStore.close();
   }

   /**
    * Loads the saved list and shows only entries whose third word is exactly "11", printing the
    * first two tokens without their first two characters.
    */
   public final void showContactList() {
      chatBuffer.addMessage("Reading List,Please Wait..", 2);
      this.midlet.restoreScreen();
      loadFullList();
      String entry;
      Enumeration numerator;

      numerator = contacts.elements();
      MsnRise.log("liste aaaa===e==FullList.size()====" + contacts.size());
      while (numerator.hasMoreElements()) {
         entry = numerator.nextElement().toString();
         MsnRise.log("liste aaaa=============" + entry);
         if (getWord(entry, 2).equals("11")) {
            chatBuffer.addMessage(midlet.getToken(entry, 1).substring(2) + " " + midlet.getToken(entry, 2).substring(2), 2);
         }
      }

      chatView.setModel(chatBuffer);
      chatView.scrollPos = 0;
      chatView.refresh();
   }

   /**
    * Appends every stored mail notice as type 6 and scrolls to the top.
    */
   private void showMailNotices() {
      Enumeration e = mailNotices.elements();
      String entry;
      MsnRise.log("liste aaaa===e==FullList.size()====" + mailNotices.size());
      while (e.hasMoreElements()) {
         entry = e.nextElement().toString();
         MsnRise.log("liste aaaa=============" + entry);
         chatBuffer.addMessage(entry, 6);
      }
      chatView.scrollPos = 0;
      chatView.refresh();
   }

   public final String translate(String x) {
      return MsnRise.translate(x);
   }

   /**
    * Updates the status of an open window for that contact, if there is one.
    */
   private void updateStatus(String usr, String status) {
      MsnRise.log("status degisti User=====" + usr);
      MsnSocketThread friendClass = null;
      if (chatWindows.size() != 0) {
         friendClass = (MsnSocketThread) chatWindows.get(usr);
      }
      if ((friendClass != null)) {
         friendClass.setContactStatus(status);
      }
      chatView.refresh();
   }

   /**
    * Captures before and after images around the switch; previousWindow passes them in the
    * opposite order with direction 1.
    */
   public final void nextWindow() {
      if (midlet.useSlidingScreens) {
         snapshotBefore = chatView.getMenuImage();
         switchWindow(true);
         snapshotAfter = chatView.getMenuImage();
         chatView.setTransition(snapshotAfter, snapshotBefore, 0);
      } else {
         switchWindow(true);
      }
   }

   public final void previousWindow() {
      if (midlet.useSlidingScreens) {
         snapshotBefore = chatView.getMenuImage();
         switchWindow(false);
         snapshotAfter = chatView.getMenuImage();
         chatView.setTransition(snapshotBefore, snapshotAfter, 1);
      } else {
         switchWindow(false);
      }
   }

   /**
    * Runs on the timer thread every 10 seconds. Each window's typing counter counts down and
    * clears its status text at 0. A session counter above 12 (about 130 seconds) disconnects the
    * window; otherwise it goes up by one. A key with no window throws, and the catch ends this
    * pass.
    */
   public final void checkTimeouts() {
      try {
         timerKeys = sessionTimers.keys();
         while (timerKeys.hasMoreElements()) {
            String tutucus = timerKeys.nextElement() + "";
            MsnRise.log("AktifOturumkimin===" + tutucus);
            if (tutucus != null) {
               int akansaniyem = Integer.parseInt(sessionTimers.get(tutucus) + "");
               MsnRise.log("AktifOturumkimin===" + tutucus + " saniye==" + akansaniyem);
               MsnSocketThread friendClass = (MsnSocketThread) chatWindows.get(tutucus);
               if (friendClass.typingStatus > 0) {
                  friendClass.typingStatus--;
                  if (friendClass.typingStatus == 0) {
                     friendClass.chatBuffer.statusText = " ";
                  }
               }
               if (akansaniyem > 12) {
                  friendClass.disconnect();
               } else {
                  sessionTimers.put(tutucus, akansaniyem + 1 + "");
               }
            }
         }
      } catch (Exception e) {
         MsnRise.log(" YanformTetikleyici() hatasi" + e);
      }

   }

   /**
    * Built once; the item order must match the indexes in setStatus.
    */
   public final void showStatusList() {
      if (statusList == null) {
         statusList = new List(translate("My Status"), List.IMPLICIT);
         statusList.append(translate("Online"), Images.onlineAlias);
         statusList.append(translate("Busy"), Images.busyAlias);
         statusList.append(translate("Away"), Images.awayAlias);
         statusList.append(translate("Appear Offline"), Images.offlineAlias);
         statusList.addCommand(backCommand);
         statusList.setCommandListener(this);
      }
      display.setCurrent(statusList);
   }

   /**
    * Maps the list index to a status code. An index outside 0..3 leaves chosenStatus as it was,
    * but CHG is still sent. encodedMsnObject goes along so the picture stays advertised.
    */
   public final void setStatus(int status) {
      switch (status) {
         case 0:
            midlet.chosenStatus = "NLN";
            break;
         case 1:
            midlet.chosenStatus = "BSY";
            break;
         case 2:
            midlet.chosenStatus = "AWY";
            break;
         case 3:
            midlet.chosenStatus = "HDN";
            break;
         default:
            MsnRise.log("sorun var " + "status menu");
            break;
      }
      messageSender.sendLine("CHG " + midlet.nextTransactionId() + " "
              + midlet.chosenStatus + " " + midlet.protocolFlags +
              " " + encodedMsnObject);
   }

   /**
    * Returns cached text until the timer clears clockReady; e.g. 9:05 gives "9:05 ", with the hour
    * not padded. A failure gives "**** ".
    */
   public static String getTimestamp() {
      if (!clockReady) {
         clockReady = true;
         try {
            clock = Calendar.getInstance();
            clock.setTime(new Date(System.currentTimeMillis()));
            clockText = clock.get(Calendar.HOUR_OF_DAY)
                    + ":" + (clock.get(Calendar.MINUTE) < 10 ? "0" : "") + clock.get(Calendar.MINUTE) + " ";
            return clockText;
         } catch (Exception e) {
            return "**** ";
         }
      } else {
         return clockText;
      }
   }

   /**
    * Rebuilds the object descriptor, stores the bytes as the new own picture, and sends CHG so
    * contacts see the new descriptor.
    */
   private void setDisplayPicture(byte[] bytembkabi) {
      setOwnPicture(bytembkabi);
      RecordStoreManager iconStore = new RecordStoreManager();
      iconStore.deleteStore("myDisplayPicture25denbuyuk");
      iconStore.open("myDisplayPicture25denbuyuk");
      iconStore.addRecord(bytembkabi);
      iconStore.close();
      messageSender.sendLine("CHG " + midlet.nextTransactionId() + " "
              + midlet.chosenStatus + " " + midlet.protocolFlags +
              " " + encodedMsnObject);
   }

   /**
    * Ends the login once the list is complete: advertises the own picture, sends the first CHG
    * with the chosen status, and releases PassportLogin; an error here is only logged.
    */
   private void endPassportSession() {
      sendOwnPicture();
      messageSender.sendLine("CHG " + midlet.nextTransactionId() + " "
              + midlet.chosenStatus + " " + midlet.protocolFlags +
              " " + encodedMsnObject);

      try {
         passportAuth.abort();
         passportAuth.release();
         passportAuth = null;
      } catch (Exception e) {
         MsnRise.log(" Posta kapanmadi" + e);
      }
   }

   /**
    * Sizes the array from available() and reads once; returns null if the resource cannot be read.
    */
   private byte[] loadResource(String resource) {
      try {
         InputStream iS = getClass().getResourceAsStream(resource);
         DataInputStream data_input;
         data_input = new DataInputStream(iS);
         MsnRise.log("data_input.available()=" + data_input.available());
         byte[] bytes = new byte[data_input.available()];
         data_input.read(bytes);
         data_input.close();
         return bytes;
      } catch (Exception e) {
         MsnRise.log("hata SendMyDisplayPicture" + e);
         return null;
      }
   }

   /**
    * Sets the descriptor only when a picture, stored or bundled, could be loaded.
    */
   private void sendOwnPicture() {
      byte[] display = getOwnPicture();
      if (display != null) {
         setOwnPicture(display);
      }
   }

   /**
    * Prefers the stored picture and falls back to the bundled PNG; the result can still be null.
    */
   public final byte[] getOwnPicture() {
      byte[] bytes = midlet.downloadPicture("myDisplayPicture25denbuyuk");
      if (bytes == null) {
         bytes = loadResource("/displaypicture.png");
      }

      return bytes;
   }

   /**
    * SHA1D is the digest of the picture bytes, and SHA1C the digest of the field names and values
    * joined in fixed order. The descriptor XML is kept URL-encoded for CHG and also passed through
    * com.twmacinta.util.a.b into msnObjectB64.
    */
   private void setOwnPicture(byte[] bytembkabi) {
      sha1Digest = sha1Base64(bytembkabi);
      String sha1cbyte = sha1Base64(("Creator" + midlet.userName +
              "Size" + bytembkabi.length +
              "Type3" +
              "Locationmsnri33.png" +
              "FriendlyAAA=SHA1D" + sha1Digest).getBytes());

      String MsnObject = "<msnobj Creator=\"" + midlet.userName + "\" Size=\"" + bytembkabi.length
              + "\" Type=\"3\" Location=\"msnri33.png\"" + " Friendly=\"AAA=\" SHA1D=\"" + sha1Digest
              + "\" SHA1C=\"" + sha1cbyte + "\"/>";
      MsnRise.log("MsnObject==" + MsnObject);
      encodedMsnObject = midlet.encodeUrl(MsnObject);
      msnObjectB64 = com.twmacinta.util.a.b((MsnObject).getBytes()); //Base64 döndürülmüs nesne
      
      MsnRise.log("myUrlEncodedMsnObject==" + encodedMsnObject);
      
   }

   /**
    * Same computation as setOwnPicture but with type 2 and a different location; the XML is
    * returned and nothing is stored.
    */
   public final String buildMsnObject(byte[] bytembkabi) {
      String custommsnsha1Digest = sha1Base64(bytembkabi);
      String sha1cbyte = sha1Base64(("Creator" + midlet.userName +
              "Size" + bytembkabi.length +
              "Type2" +
              "LocationTFR2C.tmp" +
              "FriendlyAAA=SHA1D" + custommsnsha1Digest).getBytes());
      String custommsnObjectxC = "<msnobj Creator=\"" + midlet.userName + "\" Size=\"" + bytembkabi.length
              + "\" Type=\"2\" Location=\"TFR2C.tmp\"" + " Friendly=\"AAA=\" SHA1D=\"" + custommsnsha1Digest
              + "\" SHA1C=\"" + sha1cbyte + "\"/>";
      MsnRise.log("MsnObject==" + custommsnObjectxC);
      return custommsnObjectxC;
   }

   /**
    * Feeds all bytes to Sha1Digest and passes the digest to com.twmacinta.util.a.b; on failure the
    * fixed text "HATA" is returned, which then goes into the descriptor.
    */
   private String sha1Base64(byte[] bytembkabi) {
      String sha1D = "";
      try {
         Sha1Digest sha1engine = new Sha1Digest();
         sha1engine.reset();
         sha1engine.update(bytembkabi, 0, bytembkabi.length);
         sha1engine.finish();
         sha1D = com.twmacinta.util.a.b(sha1engine.getBytes());
         MsnRise.log(sha1D);
      } catch (Exception e) {
         MsnRise.log("Sha1Base64Generator " + e);
         sha1D = "HATA";
      }
      return sha1D;
   }

   /**
    * The vector is emptied first, so if the store cannot be read, contacts stays empty.
    */
   private void loadFullList() {
      try {
         MsnRise.log("listeyi Okutttt.......................................................");
         contacts.removeAllElements();
         RecordStoreManager iconStore = new RecordStoreManager();
         iconStore.open(midlet.userName + "FullList");
         this.contacts = iconStore.listRecords();
         iconStore.close();
      } catch (Exception e) {
         MsnRise.log("fullist i vectore alirken " + e);
      }
      MsnRise.log("listeyi Okutttttuk......................................................." + contacts.size());
   }

   /**
    * The record count of the saved list becomes onlineCount, shown in the list header.
    */
   private void loadListCount() {
      try {
         RecordStoreManager iconStore = new RecordStoreManager();
         iconStore.open(midlet.userName + "FullList");
         onlineCount = iconStore.getRecordCount();
         iconStore.close();
      } catch (Exception e) {
         MsnRise.log("fullist getNumRecords() " + e);
      }
   }

   /**
    * The window is removed from the table before sendOut, and the main list is then shown again.
    */
   public final void removeWindow(String kimaSil) {
      MsnSocketThread fc = null;
      if (chatWindows.size() != 0) {
         fc = (MsnSocketThread) chatWindows.get(kimaSil);
      }
      if (fc != null) {
         chatWindows.remove(kimaSil);
         fc.sendOut();
      }
      chatView.setModel(chatBuffer);
      refreshList();
   }

   /**
    * Levels scale by 50 ms, e.g. vibrate level 4 gives 200 ms; a level of 0 skips that effect.
    */
   public final void applyAlerts() {
      try {
         Beeper.playBeep();
         if (midlet.vibrateToneLevel > 0) {
            display.vibrate(midlet.vibrateToneLevel * 50);
         }
         if (midlet.flashBacklight > 0) {
            display.flashBacklight(midlet.flashBacklight * 50);
         }
      } catch (Exception e) {
      }
   }

   /**
    * Shows an alert through the view, with the timeout the caller passes.
    */
   private void showNotice(String notice, int timeout) {
      chatView.showAlert(notice, timeout);
   }
}
