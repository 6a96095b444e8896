/*
 * Writes bytes as Base64 with the Android codec in NO_WRAP mode, so the text fits in one header
 * value.
 */
package com.free.vpn.core.util;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line with no line breaks.
 */
public final class Base64Encoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
