/*
 * Stand-in for com.twmacinta.util.a, the MD5 and Base64 helper that the client was built against
 * (outside code, not served under this name). Only the members the client calls: the MD5 digest is
 * handed on to fast-md5's com.twmacinta.util.MD5, Base64 to the JDK's java.util.Base64.
 */
package com.twmacinta.util;

import java.util.Base64;

public class a {

    private final MD5 md5 = new MD5();

    /** Starts a digest over the given bytes. */
    public a(byte[] data) {
        md5.Update(data);
    }

    /** The MD5 digest, 16 bytes. */
    public byte[] a() {
        return md5.Final();
    }

    /** The bytes as lower-case hex. */
    public static String a(byte[] bytes) {
        return MD5.asHex(bytes);
    }

    /** The bytes in Base64, padded. */
    public static String b(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
