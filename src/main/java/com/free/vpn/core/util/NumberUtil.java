/*
 * Parses and rounds numbers: toFloat trims the text first, so " 1.5 " gives 1.5, and turns null or
 * text that does not parse into 0.
 */
package com.free.vpn.core.util;

/**
 * Number helpers for the speed test.
 */
public final class NumberUtil {

    /**
     * 0 for null or text that is not a number.
     */
    public static float toFloat(String text) {
        if (text == null) {
            return 0f;
        }
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Math.round rounds halves up, e.g. 2.5f gives 3 and -2.5f gives -2.
     */
    public static int round(float value) {
        return Math.round(value);
    }
}
