/*
 * Derives a 32-hex-digit token from a password. An MD5 hex digest of the password plus a fixed
 * suffix is split into four 31-bit keys, and these drive a modular mixing of the password plus
 * another fixed suffix. The two mixed values are then XORed back into the digest. generateToken
 * calls hashString, loadParts, encodeToInts, mixKeys and rebuildHex in that order, passing state
 * through the hex, parts, keys, evenKey and oddKey fields.
 */
package Rise;

import java.util.Hashtable;

import com.twmacinta.util.MD5;

public final class LoginTokenGenerator {

    /**
     * These start at zero only when the object is created; mixKeys builds on their current values,
     * so a second generateToken on the same instance starts from the previous call's results.
     */
    long evenKey = 0L;
    long oddKey = 0L;
    String hex;
    String[] parts = new String[4];
    int[] keys = new int[4];

    public final String generateToken(String parola) {
        String token = hashString(parola);
        loadParts(token);
        int[] data = encodeToInts(parola + "YOUR_PRODUCT_ID");
        mixKeys(keys, data);
        return rebuildHex(token);
    }

    private void loadParts(String str) {

        parts[0] = str.substring(0, 8);
        parts[1] = str.substring(8, 16);
        parts[2] = str.substring(16, 24);
        parts[3] = str.substring(24, 32);
        int i = 0;

        for (i = 0; i < 4; i++) {
            // Each 8-digit part is byte-reversed, parsed as a long and masked to 31 bits, so every
            // key is non-negative.
            keys[i] = ((int) Long.parseLong(reverseHexPairs(parts[i]), 16)) & 0x7fffffff;
        }
    }

    private int[] encodeToInts(String str) {
        String key1 = str;
        int s3 = key1.length();
        // Pads with '0' up to the next multiple of 8. A length that is already a multiple of 8
        // still gains 8, so 16 characters become 24. This keeps the int count even, which mixKeys
        // needs because it reads pairs.
        int s1 = 8 - s3 % 8;
        for (int i = 0; i < s1; i++) {
            key1 = key1 + "0"; //bosluga 0
        }
        Hashtable t = new Hashtable();
        int i;

        for (i = 0; i < 10; i++) {
            t.put("" + i, "" + (i + 30));

        }

        t.put("P", "50");
        t.put("R", "52");
        t.put("O", "4f");
        t.put("D", "44");
        t.put("U", "55");
        t.put("Y", "59");
        t.put("A", "41");
        t.put("V", "56");
        t.put("{", "7b");
        t.put("B", "42");
        t.put("M", "4d");
        t.put("W", "57");
        t.put("?", "3f");

        s3 = key1.length() / 4;
        int[] ints = new int[s3];
        for (i = 0; i < s3; i++) {

            String parca = key1.substring(i * 4, (i + 1) * 4);//4 4 şekilde bakiyor
            StringBuffer sb = new StringBuffer();
            for (int j = 0; j < 4; j++) {

                // Every character must be a key in the table. Each group of four characters yields
                // four two-digit hex strings, eight digits in all, which are then byte-reversed
                // and parsed.
                sb.append(t.get(parca.charAt(j) + ""));

            }//for

            ints[i] = Integer.parseInt(reverseHexPairs(sb.toString() + ""), 16);
        }//for

        return ints;
    }

    private void mixKeys(int[] keys, int[] cihats) {
        long z = 2;
        long Yz;
        for (int i = 0; i < cihats.length; i += 2) {
            // Each step is reduced modulo 2147483647 (Integer.MAX_VALUE); oddKey is a running sum
            // reduced only after the loop.
            z = (cihats[i] * 242854337L) % 2147483647L;
            Yz = (this.evenKey + z) * keys[0] + keys[1];
            Yz = Yz % 2147483647L;
            this.evenKey = (cihats[i + 1] + Yz) % 2147483647L;
            this.evenKey = (keys[2] * this.evenKey + keys[3]) % 2147483647L;
            this.oddKey = this.oddKey + this.evenKey + Yz;
        }

        evenKey = (evenKey + keys[1]) % 2147483647L;
        oddKey = (oddKey + keys[3]) % 2147483647L;
        // Each final value is byte-reversed through its hex text before rebuildHex uses it.
        evenKey = (Long.parseLong(reverseHexPairs(Integer.toHexString((int) this.evenKey)), 16));
        oddKey = (Long.parseLong(reverseHexPairs(Integer.toHexString((int) this.oddKey)), 16));
    }

    private String rebuildHex(String token) {
        String[] parts5 = new String[4];
        // Digest parts 0 and 2 are XORed with evenKey, and parts 1 and 3 with oddKey.
        parts5[0] = Integer.toHexString((int) (((Long.parseLong(token.substring(0, 8), 16)) ^ evenKey) & 0xFFFFFFFF));
        parts5[1] = Integer.toHexString((int) (((Long.parseLong(token.substring(8, 16), 16)) ^ oddKey) & 0xFFFFFFFF));
        parts5[2] = Integer.toHexString((int) (((Long.parseLong(token.substring(16, 24), 16)) ^ evenKey) & 0xFFFFFFFF));
        parts5[3] = Integer.toHexString((int) (((Long.parseLong(token.substring(24, 32), 16)) ^ oddKey) & 0xFFFFFFFF));

        int s5 = 0;
        for (int i = 0; i < 4; i++) {
            // Left-pads each part with zeros to 8 hex digits, so the result is 32 digits.
            s5 = 8 - parts5[i].length() % 8;
            if (parts5[i].length() != 8) {
                for (int j = 0; j < s5; j++) {
                    parts5[i] = "0" + parts5[i]; //bosluga 0
                }
            }
        }

        StringBuffer sbuf = new StringBuffer();
        sbuf.append(parts5[0]);
        sbuf.append(parts5[1]);
        sbuf.append(parts5[2]);
        sbuf.append(parts5[3]);

        return sbuf.toString();
    }

    private String hashString(String parola) {
        byte[] k1;
        String append = "YOUR_PRODUCT_KEY";
        // The password is suffixed, trimmed, encoded with the platform default encoding and
        // hashed; the hex digest is also stored in hex.
        parola += append;
        String hashStr = parola.trim();
        k1 = hashStr.getBytes();
        MD5 md = new MD5();
        md.Update(k1);
        k1 = md.Final();
        hex = MD5.asHex(k1);
        return hex;
    }

    // pads to 8 hex digits and reverses the byte order
    private static String reverseHexPairs(String hexStr) {
        String rev = hexStr;
        int s1 = 8 - rev.length() % 8;
        if (rev.length() != 8) {
            for (int j = 0; j < s1; j++) {
                rev = "0" + rev; //bosluga 0
            }
        }

        // Example: "12345678" becomes "78563412"; "abc" is first padded to "00000abc" and becomes
        // "bc0a0000".
        StringBuffer sbuff = new StringBuffer();
        sbuff.append(rev.charAt(6));
        sbuff.append(rev.charAt(7));
        sbuff.append(rev.charAt(4));
        sbuff.append(rev.charAt(5));
        sbuff.append(rev.charAt(2));
        sbuff.append(rev.charAt(3));
        sbuff.append(rev.charAt(0));
        sbuff.append(rev.charAt(1));

        return sbuff.toString();
    }
}
