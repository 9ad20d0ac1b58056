/*
 * Shows a picture and smiley picker as an implicit list and turns the user's choice into chat
 * input. The constructor builds the list and makes it the current screen at once. commandAction
 * then acts on the chosen row: row 0 opens the saved-picture screen, and any other row appends a
 * smiley code to the input field, but only when the chat buffer's connection state is 2. Otherwise
 * the user is told to go online first and the previous screen comes back.
 */
package Rise;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;

public final class IconPicker implements CommandListener {

    AppController app;
    List         smileyList;
    String       title;
    private Command backCommand =
        new Command("Geri", Command.BACK, 1);

    public IconPicker(String title, AppController app) {
        this.title = title;
        this.app = app;
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        buildList();
    }

    private void buildList() {
        this.smileyList = new List(title, Choice.IMPLICIT);
        int faceCount = Images.faces.length;
        // This fixed entry holds row 0, so smiley rows start at row 1 and are one higher than
        // their smiley number.
        smileyList.append("Kay\u0131tl\u0131 Resim", Images.yollaIcon);
        for (int fi = 0; fi < faceCount; fi++) {
            try {
                // Adds one row per entry of Images.faces, using the first image of each
                // SmileyIcons.smileyImages pair. A failed append is only logged, so any following rows
                // move up one index.
                this.smileyList.append("s\u0131r\u0131t\u0131k", SmileyIcons.smileyImages[fi][0]);
            } catch (Exception ex) {
                System.out.println("listicon Error:" + ex);
            }
        }
        this.smileyList.addCommand(this.backCommand);
        this.smileyList.setCommandListener(this);
        this.app.display.setCurrent(this.smileyList);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == this.backCommand) {
            this.app.midlet.restoreScreen();
            return;
        } else if (c == List.SELECT_COMMAND) {
            if (smileyList.getSelectedIndex() == 0) {
                // The first entry opens the saved pictures
                new IconListScreen("Icon", this.app);
            } else if (this.app.chatBuffer.connectionState == 2) {
                // The loop finds the row that equals the selected index, then uses that row number
                // to build the smiley code.
                for (int j = 0; j <= smileyList.size(); j++) {
                    if (smileyList.getSelectedIndex() == j) {
                        this.app.midlet.restoreScreen();
                        // Because of the offset from row 0, row j gives smiley j-1; for example,
                        // row 2 appends " :)1 " to the current input text.
                        this.app.inputField.setString(app.inputField.getString()+" :)"+(j-1)+" ");
                        // The message is sent right away unless the screen to return to is the
                        // main form, where the user can keep typing.
                        if (!app.midlet.savedScreen.equals(app.mainForm)) {
                            this.app.sendTypedMessage();
                        }
                    }
                }
            } else {
                this.app.showInfo("once online olun..", 2);
                this.app.midlet.restoreScreen();
            }
        }
    }
}
