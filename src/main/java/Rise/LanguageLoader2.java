package Rise;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class LanguageLoader2 {

    DataInputStream din;
    MsnRise app;
    InputStream lang;

    public LanguageLoader2(MsnRise app) {
        this.app = app;
    }

    public final void loadLanguage() throws Exception {
        try {
            lang = getClass().getResourceAsStream("/Language.txt");
            din = new DataInputStream(lang);
        } catch (Exception e) {
        }

        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            int n1;
            while ((n1 = din.readByte()) != -1) {
                if (n1 == '\r') // 13  CR
                {// buldum satiri
                    String statment = new String(bs.toByteArray(), "UTF-8");

                    // Each line is a key and a value separated by a tab
                    int afterkey = statment.indexOf('\u0009');
                    // A line without a tab (a blank line, say) holds no entry and is skipped.
                    if (afterkey != -1) {
                        String key = statment.substring(0, afterkey);
                        String value = statment.substring(afterkey + 1);

                        MsnRise.translations.put(key, value);
                    }
                    bs.reset();

                } else {
                    if (n1 == (int) '\n') {
                        n1 = din.read();
                    }

                    if (n1 == -1) {
                        break;
                    }

                    bs.write(n1);
                }
            }
        } catch (Exception e) {
            System.err.println("Language Hata Mesaj\u0131:" + e);
        }

        try {
            if (lang != null) {
                lang.close();
            }
        } catch (Exception e) {
            System.err.println("Language  Hata Mesaj\u0131 input kapanirken:" + e);
        }
    }
}
