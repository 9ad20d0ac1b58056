/*
 * Stand-in for com.twmacinta.util.a, the Base64 helper that the client was built against (outside
 * code, not served under this name). Only the member the client calls, handed on to the JDK's
 * java.util.Base64. (The client's MD5 is fast-md5's com.twmacinta.util.MD5 itself.)
 */
package com.twmacinta.util;

import java.util.Base64;

public class a {

    /** The bytes in Base64, padded. */
    public static String b(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
