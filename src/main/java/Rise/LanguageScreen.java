/*
 * Lets the user pick one of two interface languages on a MenuCanvas, using UP and DOWN to move and
 * FIRE to confirm. Confirming passes the name to the owner MIDlet, which shows the main menu, and
 * then writes it to the "Language" store that loadSettings reads at the next start.
 */
package Rise;

import javax.microedition.lcdui.Canvas;

final class LanguageScreen extends MenuCanvas  {

    public String[] languages = new String[2];

    MsnRise owner;
    LanguageScreen(MsnRise owner){
        super(owner);	
        this.owner = owner;

        languages[0] = "English";
        languages[1] = "Türkçe";
        super.items = languages;
    }




    public final void keyPressed(int keyCode){


        int action = getGameAction(keyCode);
        if (action == Canvas.UP) {
            if(selectedIndex>0){				
                selectedIndex--;			
            } else {
                selectedIndex = 0 ;   			
            }
        } else if ( action == Canvas.DOWN ) {
            // The bound 1 is the last index of languages, and UP stops at 0, so the selection
            // stays within the two entries.
            if(selectedIndex<1){				
                selectedIndex++;
            }
        } else if (action == Canvas.FIRE) {
            switch(selectedIndex){
            case 0: 
                selectLanguage(languages[0]);
                break;
            case 1:
                selectLanguage(languages[1]);
                break;
             default:
                 break;
            }
        }
        repaint();
    }
    
    private void selectLanguage(String lang) {
        // setLanguage runs before the store is rewritten, so the main menu is already showing when
        // the choice is saved.
        owner.setLanguage(lang);
        RecordStoreManager language = new RecordStoreManager();
        language.deleteStore("Language");
        language.open("Language");
        language.addString(lang);
        language.close();
    }


}
