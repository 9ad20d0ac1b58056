/*
 * Holds up to 50 chat lines in parallel arrays indexed by slot, each with its sender, prefix, type
 * and any attached image or voice data. addMessage fills the slot at count, and when count reaches
 * 50 trimMessages keeps the newest 11 lines by moving them to slots 0 to 10. Attachments arrive in
 * two steps: startImageLoad or startVoiceLoad marks the newest line as waiting, then setImage or
 * setVoice fills that slot, so each start call must come before its matching set. cursor counts
 * lines back from the newest one.
 */
package Rise;

import javax.microedition.lcdui.Image;

public final class MessageBuffer {
   public String headerText = " ";
   public String contactStatus = " ";
   public String statusText = " ";
   public String[] messages = new String[50];
   public String[] senderNames = new String[50];
   public String pictureId;
   public String[] prefixes = new String[50];
   public short[] types = new short[50];
   public Image[] images = new Image[50];
   public byte[][] voiceData = new byte[50][];
   public byte[][] imageData = new byte[50][];
   public boolean[] imageLoading = new boolean[50];
   public boolean[] voiceLoading = new boolean[50];
   public int[] readCounts = new int[50];
   short count = 0;
   short connectionState = 0;
   short imageIndex = 0;
   short voiceIndex = 0;
   short cursor = 90;

   MessageBuffer() {
   }

   /**
    * Types 3, 4 and 11 carry a three-character prefix plus a separator, so "abc hello" stores
    * prefix "abc" and text "hello". Any other type is stamped with the current timestamp instead.
    */
   public final void addMessage(String message, int messageType) {
      if(messageType == 3) {
         // For type 3 the first word becomes the sender name. That word is removed from the text
         // only when it is longer than 10 characters or equals "0" or "yok".
         this.senderNames[this.count] = message.substring(0, message.indexOf(" "));
         if(this.senderNames[this.count].length() > 10 || this.senderNames[this.count].equals("0") || this.senderNames[this.count].equals("yok")) {
            message = message.substring(message.indexOf(" ") + 1);
         }
      }

      if(messageType == 3 || messageType == 4 || messageType == 11) {
         this.prefixes[this.count] = message.substring(0, 3);
         message = message.substring(4);
      } else
         this.prefixes[this.count] = AppController.getTimestamp();

      // An empty text is stored as a single space.
      if(message.equals("")) 
         message = message + " ";

      this.messages[this.count] = message;
      this.readCounts[this.count] = 0;
      this.types[this.count] = (short)messageType;
      // A new line resets the view to the newest message.
      this.cursor = 0;
      ++this.count;
      if(this.count == 50) {
         this.trimMessages();
      }

   }

   private void trimMessages() {
      int i;
      // Only slots marked as loading have their image or voice data released. A slot still waiting
      // for its image or voice moves down with its message.
      for(i = 0; i < 39; ++i) {
         this.messages[i] = "";
         this.prefixes[i] = "";
         this.senderNames[i] = "";
         if(this.imageLoading[i]) {
            this.imageLoading[i] = false;
            this.images[i] = null;
            this.imageData[i] = null;
         }

         if(this.voiceLoading[i]) {
            this.voiceLoading[i] = false;
            this.voiceData[i] = null;
         }
      }

      // Slots 39 to 49 move to 0 to 10. A pending image or voice slot is moved too, and imageIndex
      // or voiceIndex follows it, so the later set call still lands on the right line. count ends
      // at 11.
      for(i = 0; i < 11; ++i) {
         this.messages[i] = this.messages[i + 39];
         this.senderNames[i] = this.senderNames[i + 39];
         this.prefixes[i] = this.prefixes[i + 39];
         this.types[i] = this.types[i + 39];
         if(this.imageLoading[i + 39]) {
            this.imageLoading[i] = true;
            this.images[i] = this.images[i + 39];
            this.imageData[i] = this.imageData[i + 39];
            this.imageLoading[i + 39] = false;
            this.images[i + 39] = null;
            this.imageData[i + 39] = null;
            if(this.imageIndex == i + 39) {
               this.imageIndex = (short)i;
            }
         }

         if(this.voiceLoading[i + 39]) {
            this.voiceLoading[i] = true;
            this.voiceData[i] = this.voiceData[i + 39];
            this.voiceData[i + 39] = null;
            this.voiceLoading[i + 39] = false;
            if(this.voiceIndex == i + 39) {
               this.voiceIndex = (short)i;
            }
         }

         this.count = 11;
      }

   }

   public final void clearMessages() {
      for(int i = 0; i < 50; ++i) {
         this.messages[i] = "";
         this.prefixes[i] = "";
      }

      this.count = 0;
   }

   /**
    * Returns the slot index of the line under the cursor: with count 20 and cursor 3 it is slot
    * 16.
    */
   public final int getDistance() {
      return this.count - 1 - this.cursor;
   }

   /**
    * The cursor is clamped to the range 0 to count-1; with an empty buffer the upper clamp leaves
    * it at -1.
    */
   public final void moveCursor(boolean up) {
      if(up) {
         ++this.cursor;
      } else {
         --this.cursor;
      }

      if(this.cursor < 0) {
         this.cursor = 0;
      }

      if(this.cursor > this.count - 1) {
         this.cursor = (short)(this.count - 1);
      }

   }

   public final void setImage(byte[] rawData) {
      try {
         this.images[this.imageIndex] = Image.createImage(rawData, 0, rawData.length);
         this.imageData[this.imageIndex] = rawData;
         // Images taller than 80 pixels are passed to ImageScaler with 80. If scaling throws, the
         // slot keeps a fresh unscaled decode of the same bytes.
         int scaleFactor = 80;
         if(scaleFactor < this.images[this.imageIndex].getHeight()) {
            try {
               this.images[this.imageIndex] = ImageScaler.scaleImage(this.images[this.imageIndex], scaleFactor, false);
            } catch (Exception e) {
               this.images[this.imageIndex] = Image.createImage(rawData, 0, rawData.length);
               System.out.println("hata oldu resize ederken");
            }
         }
         
      } catch (Exception e) {
         // A decode failure is added as a type-2 line, which can itself trigger a trim.
         addMessage("resimler yuklenirken hata oluştu="+e, 2);
         System.out.println("resimler yuklenirken hata oluştu="+e);
      }

   }

   public final void startImageLoad() {
      // Always targets the newest line. If the placeholder resource fails to load, the slot's
      // image is left as it was.
      this.imageIndex = (short)(this.count - 1);
      this.imageLoading[this.imageIndex] = true;

      try {
         this.images[this.imageIndex] = Image.createImage("/loading.png");
      } catch (Exception e) {
      }

      System.out.println("fotosiraya giri hangi mesaj icin alin="+this.messages[this.imageIndex]);

   }

   public final void setVoice(byte[] voiceBytes) {
        try {
           this.voiceData[this.voiceIndex] = voiceBytes;
           // Keeps the text before the " Yükleniyor.." marker added by startVoiceLoad, prepends "
           // :)2 " and appends "Yüklendi..". The bytes are stored first, so they stay even if the
           // marker is absent and the substring throws.
           this.messages[this.voiceIndex] = " :)2 "+this.messages[this.voiceIndex].substring(0, this.messages[this.voiceIndex].indexOf("Yükleniyor")) + "Yüklendi..";
        }
        catch (Exception e) {
           this.addMessage("resimler yuklenirken hata oluştu="+e, 2);
           System.out.println("resimler yuklenirken hata oluştu="+e);
        }

   }

   public final void startVoiceLoad() {
      this.voiceIndex = (short)(this.count - 1);
      this.voiceLoading[this.voiceIndex] = true;
      this.messages[this.voiceIndex] = this.messages[this.voiceIndex] + " Yükleniyor..";
      System.out.println("SESsiraya giri hangi mesaj icin alin="+this.messages[this.voiceIndex]);

   }
}
