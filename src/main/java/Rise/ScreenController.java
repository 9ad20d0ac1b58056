/*
 * Coordinates the camera flow. showCamera displays the camera canvas and starts it. showImage
 * takes the captured bytes, stops the preview and shows the bytes in the send menu, and sendImage
 * hands the kept bytes to the session. returnToCamera restores the preview.
 */
package Rise;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenController {
   CameraCanvas cameraScreen = null;
   private SendMenu sendMenu = null;
   MsnRise midlet;
   private byte[] imageBytes;
   /**
    * Capture settings string requesting a 120×90 JPEG.
    */
   static String imageOptions = "encoding=jpeg&width=120&height=90";

   public ScreenController(MsnRise rise, MessageSender sender) {
      this.midlet = rise;
      this.cameraScreen = new CameraCanvas(this);
      this.sendMenu = new SendMenu(this);
   }

   public final void showCamera() {
      Displayable currentScreen = Display.getDisplay(this.midlet).getCurrent();
      Display.getDisplay(this.midlet).setCurrent(this.cameraScreen);
      this.cameraScreen.startCamera(); //Kendu kamerayı açıyo..
      this.cameraScreen.startPlayer();
      if(currentScreen == this.cameraScreen) {
         this.cameraScreen.startPlayer();
      }

   }

   public final void sendImage() {
      this.midlet.session.handleRawPayload(this.imageBytes);
      
   }

      //Kendu çekilen resmi gösteriyo..
   final void showImage(byte[] bytes) {
      // Kept here so that sendImage, called later from the send menu, forwards these same bytes.
      this.imageBytes = bytes;
      this.cameraScreen.stopPlayer();
      this.sendMenu.loadImage(bytes);
      Display.getDisplay(this.midlet).setCurrent(this.sendMenu);
   }

   final void returnToCamera() {
      Display.getDisplay(this.midlet).setCurrent(this.cameraScreen);
      this.cameraScreen.startPlayer();
   }
}
