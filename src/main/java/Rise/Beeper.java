/*
 * Plays one tone through the MIDP media manager; the defaults give note 71, lasting 201 ms, at
 * volume 80.
 */
package Rise;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class Beeper {
   static int volume = 8;
   static int duration = 2;
   static int note = 14;

   Beeper() {
   }

   public static void playBeep() {
      try {
         Manager.playTone(note * 5 + 1, duration * 100 + 1, volume * 10);
      } catch (MediaException e) {
System.out.println("Sesi çalamıyor!!!");
      }

   }
}
