package Rise;

import java.util.Enumeration;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class IconListScreen implements CommandListener {

    AppController app;
    Image icon;
    List iconList;
    String title;
    /**
     * Room for 300 stored images. Loading more records than that overflows these arrays.
     */
    byte[][] iconBytes = new byte[300][];
    private Command backCommand =
            new Command("Geri", Command.BACK, 1);
    private Command deleteCommand =
            new Command("Sil", Command.SCREEN, 1);
    ChoiceGroup deleteChoices;
    Form deleteForm;
    RecordStoreManager iconStore;
    /**
     * Only 50 slots exist, while iconBytes allows 300, so the delete form can hold at most 50
     * entries.
     */
    int[] iconIds = new int[50];
    Font font;
    String dimensions;
    String sizeText;

    public IconListScreen(String title, AppController app) {
        this.title = title;
        this.app = app;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        loadIcons();
        showList();
    }

    private void loadIcons() {
        try {
            this.iconStore = new RecordStoreManager();
            iconStore.open("icon");
            iconStore.loadRecords();
            iconStore.close();
        } catch (Exception ex) {
            System.out.println("onbellege alirken sorun oldu listmenu");
            // The store is closed even when loading fails partway through.
            iconStore.close();
        }
    }

    private void showList() {
        iconList = new List(title, Choice.IMPLICIT);
        int iter = 0; //Iterator, which gets the loaded icons for us

        for (Enumeration i = iconStore.records.elements(); i.hasMoreElements(); iter++) {
            try {
                // Each record goes into the slot of the next list row, and a record that addIcon
                // cannot show is overwritten by the next one, so list row j matches iconBytes[j].
                iconBytes[iconList.size()] = (byte[]) i.nextElement(); //get the data from list
                addIcon(iconBytes[iconList.size()]);
            } catch (Exception ex) {   //file may be damaged or format not supported!
                System.out.println("listicon Error:" + ex);
            }
        }
        for (int y = 0; y < iconList.size(); y++) {
            iconList.setFont(y, font);
        }
        iconList.addCommand(backCommand);
        iconList.addCommand(deleteCommand);
        iconList.setCommandListener(this);
        app.display.setCurrent(iconList);
    }

    private void addIcon(byte[] imgData) {
        try {
            icon = Image.createImage(imgData, 0, imgData.length);   //create image from byte array
            //read height
            dimensions = icon.getWidth() + "x" + icon.getHeight();

            // Images taller than 20 px are scaled down for the list row. The dimensions text still
            // shows the original size.
            if (20 < icon.getHeight()) {
                icon = ImageScaler.scaleImage(this.icon, 20, false);
            }
            // Size is shown with one decimal digit. For example, 2560 bytes gives 2 + "." +
            // 512*10/1024, which is "2.5kb  ".
            sizeText = (imgData.length / 1024 + "." + (imgData.length % 1024) * 10 / 1024) + "kb  ";
            iconList.append(sizeText + dimensions, icon);
        } catch (Exception ex) {   //file may be damaged or format not supported!
            System.out.println("createlistOneByOne " + ex);
        }
    }

    private void showDeleteForm() {
        int iter = 0; //Iterator, which gets the loaded icons for us
        deleteChoices = new ChoiceGroup("Kay\u0131t silme", Choice.MULTIPLE);
        for (Enumeration i = iconStore.records.elements(); i.hasMoreElements(); iter++) {
            try {
                iconBytes[iter] = (byte[]) i.nextElement(); //get the data from list
                icon = Image.createImage(iconBytes[iter], 0, iconBytes[iter].length);   //create image from byte array
                iconIds[deleteChoices.append(iter + ":", icon)] = iter;
            } catch (Exception ex) {   //file may be damaged or format not supported!
                System.out.println("v choicelist Error:" + ex);
            }
        }
        deleteForm = new Form("Sil");
        deleteForm.append(deleteChoices);
        deleteForm.addCommand(backCommand);
        deleteForm.addCommand(deleteCommand);
        deleteForm.setCommandListener(this);
        app.display.setCurrent(deleteForm);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            app.midlet.restoreScreen();
        } else if (d == iconList && c == deleteCommand) {
            showDeleteForm();
        } else if (c == List.SELECT_COMMAND) {
            if (this.app.chatBuffer.connectionState == 2) {
                for (int j = 0; j <= iconList.size(); j++) {
                    if (iconList.getSelectedIndex() == j) {
                        this.app.midlet.restoreScreen();
                        // Sends the raw bytes of the chosen picture, not the scaled list image.
                        this.app.handleRawPayload(iconBytes[j]);
                    }
                }
            } else {
                this.app.showInfo("once online olun..", 2);
                this.app.midlet.restoreScreen();
            }
        } else if (d == deleteForm && c == deleteCommand) {
            iconStore.open("icon");
            boolean[] selected = new boolean[deleteChoices.size()];
            deleteChoices.getSelectedFlags(selected);
            for (int y = 0; y < deleteChoices.size(); y++) {
                if (selected[y]) {
                    // iconIds maps choice position y to its record's index in recordIds.
                    iconStore.deleteRecord(iconStore.recordIds[iconIds[y]]);
                }
            }
            iconStore.close();
            // Reloads from storage and rebuilds the list so that it shows only the remaining
            // records.
            loadIcons();
            showList();
        }
    }
}
