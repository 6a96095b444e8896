/*
 * Turns bytes, or text encoded as UTF-8, into a lower-case hex MD5 digest. hash encodes the text
 * and passes the bytes to md5, which digests them and writes two hex digits for each digest byte,
 * so the 16 digest bytes become 32 characters.
 */
package com.syvitia.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public final class HashUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private HashUtil() {
    }

    /**
     * MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
     */
    public static String hash(String text) {
        // A null text throws NullPointerException here, before any digest is made.
        return md5(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because Java bytes are signed: 0xAB is -85, -85 >> 4 is -6,
                // and -6 & 0xf is 10, giving 'a'; the low nibble 0xB then gives 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
