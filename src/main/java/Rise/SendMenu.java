package Rise;

import javax.microedition.lcdui.Font;

//resmi gonderme ekrani ..
final class SendMenu extends ImageCanvas {
    private final ScreenController owner;

    SendMenu(final ScreenController owner) {
        this.owner = owner;
        this.menuVisible = true;
    }

    public final void initMenu() {
        this.menuItems = new String[3];
        this.menuItems[0] = MsnRise.translate("Send");
        this.menuItems[1] = "Send As Object";
        this.menuItems[2] = MsnRise.translate("Back");
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    private void sendMessage() {
        // The image is sent only when the session buffer's connectionState is 2. Otherwise a
        // not-connected notice is shown. In both cases the camera stops and the previous screen is
        // restored.
        if (this.owner.midlet.session.chatBuffer.connectionState == 2) {
            this.owner.sendImage();
        } else
           this.owner.midlet.session.showInfo(MsnRise.translate("Not Connected")+"..", 2);

        this.owner.cameraScreen.stopCamera();
        this.owner.midlet.restoreScreen();
    }

    private void goBack() {
        this.owner.returnToCamera();
    }

    public final void onFirstAction() {
        this.sendMessage();
    }

    public final void onSecondAction() {
    }

    public final void onThirdAction() {
        this.goBack();
    }

}
