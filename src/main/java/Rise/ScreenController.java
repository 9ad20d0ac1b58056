package Rise;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Switches between the live camera screen and the send menu for a captured photo, and keeps the
 * captured bytes for sending.
 */
public final class ScreenController {
   CameraCanvas listScreen = null;
   private SendMenu imageScreen = null;
   MsnRise midlet;
   private byte[] imageBytes;
   /**
    * Capture options passed to the camera snapshot: JPEG at 120x90.
    */
   static String imageOptions = "encoding=jpeg&width=120&height=90";

   public ScreenController(MsnRise rise, MessageSender sender) {
      this.midlet = rise;
      this.listScreen = new CameraCanvas(this);
      this.imageScreen = new SendMenu(this);
   }

   public final void showChat() {
      Displayable currentScreen = Display.getDisplay(this.midlet).getCurrent();
      Display.getDisplay(this.midlet).setCurrent(this.listScreen);
      this.listScreen.startCamera(); //Kendu kamerayı açıyo..
      this.listScreen.startPlayer();
      // The player is started again when the camera screen was already showing.
      if(currentScreen == this.listScreen) {
         this.listScreen.startPlayer();
      }

   }

   public final void sendImage() {
      this.midlet.session.handleRawPayload(this.imageBytes);
      
   }

      //Kendu çekilen resmi gösteriyo..
   final void showImage(byte[] bytes) {
      // Keeps the bytes so sendImage can send them after the user confirms in the menu.
      this.imageBytes = bytes;
      this.listScreen.stopPlayer();
      this.imageScreen.loadImage(bytes);
      Display.getDisplay(this.midlet).setCurrent(this.imageScreen);
   }

   final void showList() {
      Display.getDisplay(this.midlet).setCurrent(this.listScreen);
      this.listScreen.startPlayer();
   }
}
