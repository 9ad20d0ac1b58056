/*
 * Runs as the MIDlet that starts the client, holds shared settings and contact data, and switches
 * between screens. The constructor reads the stored settings and language, then shows a loading
 * canvas with the scaled background, then either the language chooser or the main menu.
 * showMainMenu must run before showUserInfo because it creates the Back and Save commands the form
 * uses. connect builds the AppController session and the SocketHandler once the credentials pass a
 * basic check. Contacts are kept in a Hashtable keyed by email, and their pictures are cached as
 * records named by picture id and as scaled images in two Hashtables.
 */
package Rise;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MsnRise extends MIDlet implements CommandListener {

    static Display display;
    private boolean paused;
    String statusText = "";
    Image background;
    private Command exitCommand;
    Command saveCommand;
    Command backCommand;
    Form userInfoForm;
    boolean useProxy;
    AppController session;
    PictureCanvas loadingScreen;
    MenuCanvas mainMenu;
    SocketHandler connectionHandler;
    Displayable pausedScreen;
    Displayable savedScreen;
    /**
     * Default handshake line, replaced by loadSynVersion when the user's stored value starts with
     * "SYN".
     */
    String synVersion = "SYN 13 0 0";
    String loginIp = "socket://messenger.hotmail.com:1863";
    String loginServer;
    TextField userNameField;
    TextField passwordField;
    String userName = "@hotmail.com";
    String password;
    LanguageLoader languageLoader;
    LanguageScreen languageScreen;
    LanguageLoader startupLoader;
    /**
     * Static so translate can check it without an instance; both setLanguage and loadSettings
     * overwrite it.
     */
    static String language = "English";
    /**
     * loadSettings overwrites this during construction in every branch, with the stored "pingtime"
     * number or with 100.
     */
    static int pingInterval = 5;
    /**
     * Set to true only when the stored language is one of the two names the language screen
     * offers, which lets showStartScreen skip the chooser.
     */
    boolean languageSupported = false;
    static int fontSize = Font.SIZE_SMALL;
    int screenWidth;
    int screenHeight;
    int leftSoftKey;
    int rightSoftKey;
    boolean useSoftKeys;

    public MsnRise() {
        // Settings load first so that language is known before the check below decides whether a
        // second loader is needed.
        loadSettings();

        startupLoader = new LanguageLoader(this);
        try {
            startupLoader.load();
        } catch (Exception e) {
        }

        startupLoader = null;
        
        // translate returns keys unchanged for English, so the extra language load is only done
        // for other languages.
        if(!language.equals("English")) {
            languageLoader = new LanguageLoader(this);
            try {
                languageLoader.loadLanguage();
            } catch (Exception e) { }
        languageLoader = null;
         }

        log("microedition.platform " + System.getProperty("microedition.platform"));

        display = Display.getDisplay(this);

        loadingScreen = new PictureCanvas();
        display.setCurrent(loadingScreen);
        loadingScreen.setText(translate("Loading Background.."));

        // load the background image, scaled down to the screen width if needed
        try {
            background = Image.createImage("/mrise.png");

            // Only images wider than the loading canvas are scaled down to its width. If scaling
            // throws, the unscaled image is reloaded so a background still exists.
            if (background.getWidth() > loadingScreen.getWidth()) {
                try {
                    background = ImageScaler.scaleImage(background, loadingScreen.getWidth(), false);
                } catch (Exception e) {
                    background = Image.createImage("/mrise.png");
                    log("hata oldu resize ederken");
                }
            }

        } catch (Exception e) {
            log("resimler yuklenirken hata oluştu=" + e);
            e.printStackTrace();
        }
        // If both image loads failed, background is still null when it reaches the canvas and the
        // menus.
        loadingScreen.setImage(background);
        loadingScreen.setText(translate("Reading Data.."));
        showStartScreen();
        paused = false;
    }

    public void startApp() {
        log("/////////////startup..");
        // pausedScreen was captured by pauseApp; on the first start paused is false, so the screen
        // chosen by the constructor stays current.
        if (isPaused()) {
            display.setCurrent(pausedScreen);
        }
        paused = false;
    }

    public final void showStartScreen() {
        if(languageSupported == true) {
            showMainMenu();
            return;
        }
        // Reached when no supported language was stored; choosing one there calls setLanguage,
        // which comes back through showMainMenu.
        languageScreen = new LanguageScreen(this);
        languageScreen.setPicture(background);
        display.setCurrent(languageScreen);
    }
    
    public final void showMainMenu() {
        // The commands are rebuilt on every call so their labels go through translate with the
        // current language; commandAction compares against these fields by identity.
        exitCommand = new Command(translate("Exit"), Command.EXIT, 1);
        Command loginCommand = new Command(translate("Connect"), Command.ITEM, 1);
        Command settingsCommand = new Command(translate("Options"), Command.SCREEN, 1);
        backCommand = new Command(translate("Back"), Command.BACK, 1);
        saveCommand = new Command(translate("Save"), Command.ITEM, 1);

        mainMenu = new MenuCanvas(this);
        mainMenu.setPicture(background);

        display.setCurrent(mainMenu);

        loadingScreen = null;

        // Credentials are read once the menu is shown, so userName and password are filled before
        // connect or showUserInfo can run.
        loadCredentials();
    }
    boolean firstRun = true;

    public final boolean isPaused() {
        return paused;
    }

    public void pauseApp() {
        System.gc();
        log("/////////////pauseApp..");
        // Kept here and set as current again by startApp when the MIDlet resumes.
        pausedScreen = display.getCurrent();
		

        paused = true;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        try {
            log("/////////////program kapatiliyor.... destroyApp..");
            // The logout line is sent before disconnecting; an exception from any step is logged,
            // and notifyDestroyed still runs.
            if (session != null) {
                session.messageSender.sendLine("OUT");
                session.disconnect();
            }
            if (connectionHandler != null) {
                connectionHandler.closeServerSocket();
            }

        } catch (Exception e) {
            log("destroyApp icinde kapanirken hata== " + e);
        }
        notifyDestroyed();
        log("/////////////program kapatdi.... destroyApp..");

    }

    public final void quit() {
        try {
            destroyApp(false);
        } catch (MIDletStateChangeException e) {
            log("MIDletStateChangeException hata" + e);
        } catch (Exception e) {
            log("kapanirken hata" + e);

        }
    }

    public final void connect() {
        // The name must contain '@' and the password must be non-empty, otherwise the user info
        // form opens. With the default name and an empty stored password, the form is shown.
        if (userName.indexOf("@") != -1 && password != null && !password.equals("")) {
            mainMenu = null;
            background = null;
            loadSynVersion();
            useProxy = false;
            // The session object is reused across calls, but each call that passes the check
            // builds a new SocketHandler.
            if (session == null) {
                session = new AppController(this, useProxy);
            }
            connectionHandler = new SocketHandler(this, useProxy);
        } else {
            showUserInfo();
        }
    }

    public final void showUserInfo() {
        // backCommand and saveCommand come from showMainMenu, which must have run before this form
        // is built.
        userNameField = new TextField(translate("User Name"), userName, 50, TextField.ANY);
        passwordField = new TextField(translate("Password"), password, 30, TextField.PASSWORD);
        userInfoForm = new Form(translate("User Info"));
        userInfoForm.append(userNameField);
        userInfoForm.append(passwordField);
        userInfoForm.addCommand(backCommand);
        userInfoForm.addCommand(saveCommand);
        userInfoForm.setCommandListener(this);

        display.setCurrent(userInfoForm);
    }

    public final void showLoginForm() {
        saveCurrentScreen();
        // The current screen is saved first so restoreScreen can later return to it.
        new SettingsMenu(this);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == exitCommand) {
            quit();
        } else if (command == backCommand) {
            display.setCurrent(mainMenu);
        } else if (command == saveCommand) {
            // Save reads both fields, then rewrites the "kullaniciadi" and "sifre" stores,
            // deleting and reopening each one before its single string is added.
            userName = userNameField.getString();
            password = passwordField.getString();


            RecordStoreManager hafiza = new RecordStoreManager();
            hafiza.deleteStore("kullaniciadi");
            hafiza.open("kullaniciadi");
            hafiza.addString(userName + "");
            hafiza.close();

            RecordStoreManager hafiza1 = new RecordStoreManager();
            hafiza1.deleteStore("sifre");
            hafiza1.open("sifre");
            hafiza1.addString(password + "");
            hafiza1.close();

            display.setCurrent(mainMenu);
        }
    }

    public final void saveCurrentScreen() {
        savedScreen = display.getCurrent();
    }

    public final void restoreScreen() {
        // Does nothing when saveCurrentScreen has never been called.
        if (savedScreen != null) {
            display.setCurrent(savedScreen);
        }
    }

    public final void loadCredentials() {
        try {
            // Each store is read on its own. A failure on the name falls back to the default name,
            // and a failure on the password gives an empty string, which makes connect show the
            // form.
            RecordStoreManager hafiza = new RecordStoreManager();
            hafiza.open("kullaniciadi");
            hafiza.loadText();
            hafiza.close();
            log("hafiza.kayit" + hafiza.lastRecord);
            userName = hafiza.lastRecord;
        } catch (Exception e) {
            userName = "@hotmail.com";
        }
        try {
            RecordStoreManager hafiza3 = new RecordStoreManager();
            hafiza3.open("sifre");
            hafiza3.loadText();
            hafiza3.close();
            log("hafiza.kayit" + hafiza3.lastRecord);
            password = hafiza3.lastRecord;
        } catch (Exception e) {
            password = "";
        }
    }
    boolean useSecondCamera = false;
    boolean useSlidingScreens = false;
    boolean vibrateTone = false;
    int flashBacklight = 2;
    int vibrateToneLevel = 2;

    public final void loadSettings() {
        try {
            // The text is parsed as an integer; a missing store or non-numeric text sets the level
            // to 0.
            RecordStoreManager store = new RecordStoreManager();
            store.open("vibrate");
            store.loadText();
            store.close();

            vibrateToneLevel = Integer.parseInt(store.lastRecord);
        } catch (Exception e) {
            log(" hataaa   aaaaaaatone" + e);
            vibrateToneLevel = 0;
        } finally {
            try {
                recordStore.close();
            } catch (Exception e2) {
            }
        }
        try {
            RecordStoreManager store = new RecordStoreManager();
            store.open("flashBacklight");
            store.loadText();
            store.close();
            flashBacklight = Integer.parseInt(store.lastRecord);
        } catch (Exception e) {
            log(" hataaa   aaaaaaatone" + e);
            flashBacklight = 0;
        } finally {
            try {
                recordStore.close();
            } catch (Exception e2) {
            }
        }
        try {
            RecordStoreManager store = new RecordStoreManager();
            store.open("ses");
            store.loadText();
            store.close();
            String sesler = store.lastRecord;
            // Sound settings are one string with "ton", "dur" and "vol" markers, and each number
            // runs up to the next marker: "ton12dur2vol5" gives note 12, duration 2 and volume 5,
            // the same values as the fallback. If a later marker is missing, the substring before
            // it throws, and the catch restores all three defaults.
            if (sesler.indexOf("ton") != -1) {
                Beeper.note = new Integer(sesler.substring(sesler.indexOf("ton") + 3, sesler.indexOf("dur"))).intValue();
            }
            if (sesler.indexOf("dur") != -1) {
                Beeper.duration = new Integer(sesler.substring(sesler.indexOf("dur") + 3, sesler.indexOf("vol"))).intValue();
            }
            if (sesler.indexOf("vol") != -1) {
                Beeper.volume = new Integer(sesler.substring(sesler.indexOf("vol") + 3)).intValue();
            }
        } catch (Exception e) {
            log(" hataaa   aaaaaaatone" + e);
            Beeper.note = 12;
            Beeper.duration = 2;
            Beeper.volume = 5;
        } finally {
            try {
                recordStore.close();
            } catch (Exception e2) {
            }
        }

        try {
            RecordStoreManager hafizaCamera = new RecordStoreManager();
            hafizaCamera.open("resimcek");
            hafizaCamera.loadText();
            hafizaCamera.close();
            // Only text beginning with "enc" is taken as the capture options. Other text leaves
            // imageOptions unchanged, and any exception, including text shorter than three
            // characters, sets the 120x90 JPEG default.
            if (hafizaCamera.lastRecord.substring(0, 3).equals("enc")) {
                ScreenController.imageOptions = hafizaCamera.lastRecord;
            }
        } catch (Exception e) {
            ScreenController.imageOptions = "encoding=jpeg&width=120&height=90";
        }
        try {
            RecordStoreManager hafizaSecondCamera = new RecordStoreManager();
            hafizaSecondCamera.open("usesecondcamera");
            hafizaSecondCamera.loadText();
            // Only the exact text "true" turns the flag on; any other text leaves it false.
            if (hafizaSecondCamera.lastRecord.equals("true")) {
                useSecondCamera = true;
            }
            hafizaSecondCamera.close();
        } catch (Exception e) {
            useSecondCamera = false;
        }
        try {
            RecordStoreManager hafizaSlidingScreens = new RecordStoreManager();
            hafizaSlidingScreens.open("useSlidingScreens");
            hafizaSlidingScreens.loadText();
            if (hafizaSlidingScreens.lastRecord.equals("true")) {
                useSlidingScreens = true;
            }
            hafizaSlidingScreens.close();
        } catch (Exception e) {
            useSlidingScreens = false;
        }
        try {
            RecordStoreManager hafizaFontSize = new RecordStoreManager();
            hafizaFontSize.open("fontsize");
            hafizaFontSize.loadText();
            // The stored number is used directly as the Font size constant; a null record keeps
            // the small size.
            if (hafizaFontSize.lastRecord != null) {
                fontSize = Integer.parseInt(hafizaFontSize.lastRecord);
            } else {
                fontSize = Font.SIZE_SMALL;
            }
            hafizaFontSize.close();
        } catch (Exception e) {
            fontSize = Font.SIZE_SMALL;
        }
        try {
            RecordStoreManager hafizaPingTime = new RecordStoreManager();
            hafizaPingTime.open("pingtime");
            hafizaPingTime.loadText();
            if (hafizaPingTime.lastRecord != null) {
                pingInterval = Integer.parseInt(hafizaPingTime.lastRecord);
            } else {
                pingInterval = 100;
            }
            hafizaPingTime.close();
        } catch (Exception e) {
            pingInterval = 100;
        }
        try {
            RecordStoreManager hafizaLoginIp = new RecordStoreManager();
            hafizaLoginIp.open("LoginIP");
            hafizaLoginIp.loadText();
            hafizaLoginIp.close();
            if (hafizaLoginIp.lastRecord.substring(0, 9).equals("socket://")) {
                loginIp = hafizaLoginIp.lastRecord;
                statusText = "Connecting to existing ip" + loginIp;
            } else {
                statusText = "Connecting messenger.hotmail.com to take ip";
            }
            log("MSNloginip=" + loginIp);
        } catch (Exception e) {
            loginIp = "socket://messenger.hotmail.com:1863";
            statusText = "Connecting messenger.hotmail.com to take ip";
        }
        try {
            RecordStoreManager hafizaLoginServer = new RecordStoreManager();
            hafizaLoginServer.open("LoginServer");
            hafizaLoginServer.loadText();
            hafizaLoginServer.close();
            if (hafizaLoginServer.lastRecord.substring(0, 8).equals("https://")) {
                loginServer = hafizaLoginServer.lastRecord;
            } else {
                loginServer = "https://login.live.com/login2.srf";
            }

            log("LoginServer=" + loginServer);
        } catch (Exception e) {
            loginServer = "https://login.live.com/login2.srf";
        }
        
        try {
            // Uses the recordStore field instead of a local variable and clears it at the end. A
            // name outside the two supported ones is still kept in language, but languageSupported
            // stays false, so the chooser appears.
            recordStore = new RecordStoreManager();
            recordStore.open("Language");
            recordStore.loadText();
            recordStore.close();
            language = recordStore.lastRecord;
            if(language.equals("English") || language.equals("Türkçe")) {
                languageSupported = true;
            }
        } catch (Exception e) {
            language = "English";
        }
        recordStore = null;
    }

    /**
     * Maps English key text to translated text; translate looks here only when language is not
     * "English".
     */
    static Hashtable translations = new Hashtable();

    /**
     * Returns s unchanged for English. For other languages it returns the mapped text, or s itself
     * when there is no entry, so untranslated labels still show.
     */
    public static String translate(String s) {
        if (language.equals("English")) {
            return s;
        } else {
            String p = (String) translations.get(s);
            if (p == null) {
                p = s;
            }
            return p;
        }
    }
    
    /**
     * The static language is set before showMainMenu so that the rebuilt command labels use it.
     */
    public final void setLanguage(String lang) {
        language = lang;
        showMainMenu();
    }

    public final void loadSynVersion() {
        try {
            RecordStoreManager hafiza = new RecordStoreManager();
            // The store name is built from userName plus a fixed suffix, so each account keeps its
            // own value; only text starting with "SYN" replaces the default.
            hafiza.open(userName + "SYNversiyon");
            hafiza.loadText();
            hafiza.close();
            if (hafiza.lastRecord.substring(0, 3).equals("SYN")) {
                synVersion = hafiza.lastRecord;
            }
            log("SYNversiyon=" + synVersion);
        } catch (Exception e) {
            synVersion = "SYN 13 0 0";
        }
    }

    String chosenStatus = "HDN";
    int protocolFlags = 536870944;
    int transactionId = 20;

    /**
     * Pre-increments a counter that starts at 20, so the first id returned is 21 and each later
     * call returns one more.
     */
    public final int nextTransactionId() {
        transactionId++;
        return transactionId;
    }

    public final String generateGuid() {
        try {
            // Adding 10 keeps a non-negative random value at two or more digits, so its first two
            // decimal digits can be cut out. For 57321 the text becomes "57331", and the id gets
            // "4457" as its third group. Any exception returns the fixed id below.
            int sayi = nextRandomNumber();
            int son = sayi + 10;
            String icerik = son + "";
            icerik = icerik.substring(0, 2);
            return "{9D79AE57-1BD5-44" + icerik + "-B14E-3FC9BB2B5D58" + "}";
        } catch (Exception e) {
            log("random GUIDYarat uretirken hata oldu" + e);
        }
        return "{9D79AE57-1BD5-444B-B14E-3FC9BB2B5D58}";
    }
    Random random;

    /**
     * The generator is created on first use and then reused. The method returns the absolute value
     * of its next int, or 400 if anything throws.
     */
    public final int nextRandomNumber() {
        try {
            if (random == null) {
                random = new Random();
            }
            return Math.abs(random.nextInt());
        } catch (Exception e) {
            log("random sayi uretirken hata oldu" + e);
        }
        return 400;
    }
    Hashtable displayPictures = new Hashtable();
    Hashtable smallPictures = new Hashtable();

    public static void log(Object message) {
        System.out.println(message.toString());
    }
    short tokenCount = 0;

    /**
     * Splits on spaces, '\n' and '\r' and returns the token ended by the tokenNumber-th separator,
     * counting from 1. For "NLN a@b Nick\r\n" with tokenNumber 3, the separators at positions 3, 7
     * and 12 close "NLN", "a@b" and "Nick", so "Nick" is returned. A last token with no separator
     * after it is never returned. Adjacent separators such as "\r\n" each count, giving empty
     * tokens. With too few separators, a fixed text is returned instead of null.
     */
    public final String getToken(String source, int tokenNumber) {
        // The count lives in a field and is reset here, so after a call it holds the number of
        // separators seen before the return.
        tokenCount = 0;
        int start = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) == ' ') {
                tokenCount++;
                if (tokenNumber == tokenCount) {
                    return source.substring(start, i);
                } else {
                    start = i + 1;
                }
            } else if (((source.charAt(i) == '\n'))) {
                tokenCount++;
                if (tokenNumber == tokenCount) {
                    return source.substring(start, i);
                } else {
                    start = i + 1;
                }
            } else if (((source.charAt(i) == '\r'))) {
                tokenCount++;
                if (tokenNumber == tokenCount) {
                    return source.substring(start, i);
                } else {
                    start = i + 1;
                }
            }
        }
        return "eleman bulunamadi";
    }

    /**
     * Record for one contact, kept in contacts under its email. pictureId starts as "yok", the
     * same text extractSha1 returns when there is no picture hash.
     */
    static class ContactEntry {

        String email = "";
        String nickname = "";
        String personalMessage = "";
        String msnObject = "";
        String pictureId = "yok";
        String status = "";
        short row;
        boolean unread = false;

        ContactEntry(String email) {
            this.email = email;
        }

        public final void setPersonalMessage(String s) {
            personalMessage = s;
        }

        public final void setPictureId(String s) {
            pictureId = s;
        }

        public final void setStatus(String status) {
            this.status = status;
        }

        public final void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public final void setMsnObject(String msnObject) {
            this.msnObject = msnObject;
        }

    }
    Hashtable contacts = new Hashtable();
    ContactEntry currentContact;

    /**
     * Does nothing for an unknown email. Like the getters below, it leaves the looked-up entry in
     * currentContact.
     */
    public final void setContactFlag(String email, boolean unread) {
        currentContact = (ContactEntry) contacts.get(email);
        if (currentContact != null) {
            currentContact.unread = unread;
        }
    }

    /**
     * There is no null check, so an email missing from contacts throws NullPointerException;
     * getContactStatus works the same way.
     */
    public final String getContactMsnObject(String email) {
        currentContact = (ContactEntry) contacts.get(email);
        return currentContact.msnObject;
    }

    public final String getContactStatus(String email) {
        currentContact = (ContactEntry) contacts.get(email);
        return currentContact.status;
    }

    public final String getContactPictureId(String email) {
        currentContact = (ContactEntry) contacts.get(email);
        if (currentContact != null) {
            return currentContact.pictureId;
        }
        return null;
    }

    /**
     * Falls back to the email itself when the contact is unknown.
     */
    public final String getContactName(String email) {
        currentContact = (ContactEntry) contacts.get(email);
        if (currentContact != null) {
            return currentContact.nickname;
        }
        return email;
    }
    byte[] pictureBytes;
    RecordStoreManager recordStore;

    public final void addContact(String email, String data) {
        // The picture hash is cut to at most 32 characters, then used as the record store name and
        // as the key in both picture tables.
        String sha1d = extractSha1(data);
        if (sha1d.length() > 32) {
            sha1d = sha1d.substring(0, 32);
        }
        ContactEntry contactEntry = new ContactEntry(email);
        String msnObject = AppController.getWord(data, 4);
        contactEntry.setMsnObject(msnObject);
        // Token 3 of the line goes through decodeUrl and becomes the nickname; token 1 becomes the
        // status.
        String nick = getToken(data, 3);
        nick = decodeUrl(nick);
        contactEntry.setNickname(nick);
        contactEntry.setPictureId(sha1d);

        contactEntry.setStatus(getToken(data, 1));
        contacts.put(email, contactEntry);
        // Any picture saved earlier under this hash is loaded and turned into scaled images right
        // away.
        pictureBytes = downloadPicture(sha1d);
        if (pictureBytes != null) {
            decodeAndShowPicture(sha1d, pictureBytes);
        }

    }

    public final byte[] downloadPicture(String pictureId) {
        // Starts from placeholder bytes, which are returned if opening or reading fails;
        // decodeAndShowPicture then cannot decode them and only logs.
        pictureBytes = "sd".getBytes();
        recordStore = new RecordStoreManager();
        try {
            recordStore.open(pictureId);
            recordStore.readFirstRecord();
            pictureBytes = recordStore.recordData;
            recordStore.close();
        } catch (Exception e) {
            log("onbellege alirken sorun oldu listmenu");
            try {
                // On failure the store is closed again, and errors from that close are ignored.
                recordStore.close();
            } catch (Exception e2) {
            }
        }
        return pictureBytes;
    }
    

    public final void saveDisplayPicture(String email, byte[] memoryStream) {
        try {
           
            // The image is decoded and cached before the bytes are stored, both under the
            // contact's picture id; exceptions from either step are logged.
            decodeAndShowPicture(getContactPictureId(email), memoryStream);
            savePictureRecord(getContactPictureId(email), memoryStream);
        } catch (Exception e) {
            log(" appendDisplayPicture " + e);
        }
    }

    public final void savePictureRecord(String contactPictureId, byte[] memoryStream) {
        RecordStoreManager recordStore = new RecordStoreManager();
        recordStore.open(contactPictureId);
        // downloadPicture later reads this back as the first record of the store.
        recordStore.addRecord(memoryStream);
        log("kaydedildi");
        recordStore.close();
    }

    public final void decodeAndShowPicture(String contactPictureId, byte[] imageData) {
        try {
            // Bytes that fail to decode are logged, and the picture tables stay unchanged.
            cachePictureImages(contactPictureId, Image.createImage(imageData, 0, imageData.length));

        } catch (Exception e) {
            log("Chatwindow appendDisplayPicture " + e);
        }
    }

    public final String extractSha1(String messageBody) {
        String sha1d = "yok";
        // Matches the escaped form SHA1D="...": the 11 characters of "SHA1D%3D%22" are skipped,
        // and the value runs to the next "%22". For "SHA1D%3D%22abc%22" the result is "abc".
        // Without the marker, "yok" is returned. A marker with no closing "%22" makes substring
        // throw, and nothing here catches it.
        int pos = messageBody.indexOf("SHA1D%3");
        String text = messageBody;
        if (pos != -1) {
            sha1d = text.substring(pos + 11, text.indexOf("%22", pos + 11));
        }
        log("SHA1D=" + sha1d);
        return sha1d;
    }

    public final void cachePictureImages(String pictureId, Image img) {
        try {
            // The large image is twice the chat line height, or 30 pixels when that is 0, and the
            // small one is half of that: a line height of 14 gives 28 and 14 pixels. Any
            // exception, such as session being null before connect, is logged, and nothing is
            // cached.
            int imgSize = session.chatView.lineHeight * 2;
            if (imgSize == 0) {
                imgSize = 30;
            }
            displayPictures.put(pictureId, ImageScaler.scaleImage(img, imgSize,false));
            smallPictures.put(pictureId, ImageScaler.scaleImage(img, imgSize / 2,false));
        } catch (Exception e) {
            log("DisplayPictureListeyeEkle " + e);
        }
    }

    /**
     * Replaces eight fixed characters with percent escapes, one replaceAll call each; '%' itself
     * is not escaped. decodeUrl reverses the same eight escapes.
     */
    public final String encodeUrl(String s) {
        s = replaceAll(s, "<", "%3C");
        s = replaceAll(s, ">", "%3E");
        s = replaceAll(s, "=", "%3D");
        s = replaceAll(s, " ", "%20");
        s = replaceAll(s, "\"", "%22");
        s = replaceAll(s, "@", "%40");
        s = replaceAll(s, "+", "%2B");
        s = replaceAll(s, "/", "%2F");
        return s;
    }

    public final String decodeUrl(String s) {
        s = replaceAll(s, "%3C", "<");
        s = replaceAll(s, "%3E", ">");
        s = replaceAll(s, "%3D", "=");
        s = replaceAll(s, "%20", " ");
        s = replaceAll(s, "%22", "\"");
        s = replaceAll(s, "%40", "@");
        s = replaceAll(s, "%2B", "+");
        s = replaceAll(s, "%2F", "/");
        return s;
    }

    /**
     * Searches again from the start after each replacement, so the replacement text must not
     * contain the pattern or the loop never ends; every pair in encodeUrl and decodeUrl meets
     * this. replaceAll("a b c", " ", "%20") gives "a%20b%20c".
     */
    public static String replaceAll(String source, String pattern, String replacement) {
        int index = source.indexOf(pattern);
        while (index != -1) {
            source = source.substring(0, index) + replacement + source.substring(index + pattern.length());
            index = source.indexOf(pattern);
        }
        return source;
    }
}
