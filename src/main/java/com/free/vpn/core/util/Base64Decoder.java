/*
 * Turns NO_WRAP Base64 text back into bytes with the Android codec, the counterpart of
 * Base64Encoder.encode.
 */
package com.free.vpn.core.util;

import android.util.Base64;

/**
 * Bytes of Base64 text, as written by Base64Encoder. Throws IllegalArgumentException on bad text.
 */
public final class Base64Decoder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
