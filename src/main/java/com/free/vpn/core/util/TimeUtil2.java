/*
 * Converts values between text, int, long and Long; most methods just widen or box. parseInt and
 * parseLong first try an exact parse and fall back to a lenient parse as a double.
 */
package com.free.vpn.core.util;

import java.util.Locale;

/**
 * Number conversions for values read from the server, prefs and intents. Parsing is lenient:
 * null or text that is not a number gives 0, and a decimal is cut to its whole part. Times keep
 * their unit (seconds stay seconds, milliseconds stay milliseconds).
 */
public final class TimeUtil2 {

    /**
     * Reads any decimal form, such as "1.9" or "1e3", and gives 0 when the text does not parse;
     * the callers cast the double, which cuts it toward zero.
     */
    private static double parse(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int parseInt(String text) {
        if (text != null) {
            try {
                return Integer.parseInt(text.trim());
            } catch (NumberFormatException e) {
                // not a plain int: fall through to the lenient parse
            }
        }
        // The fallback cast gives 3 for "3.7" and -3 for "-3.7", clamps values outside the int
        // range (so "1e10" gives Integer.MAX_VALUE) and turns "NaN" into 0.
        return (int) parse(text);
    }

    public static long parseLong(String text) {
        if (text != null) {
            try {
                // The exact parse comes first because a double holds only 53 bits:
                // 9007199254740993 would come back as 9007199254740992 through parse.
                return Long.parseLong(text.trim());
            } catch (NumberFormatException e) {
                // not a plain long: fall through to the lenient parse
            }
        }
        return (long) parse(text);
    }



    /**
     * A Number gives its int value; anything else is parsed from its text.
     */
    public static int toInt(Object value) {
        if (value instanceof Number) {
            // intValue cuts a Double, such as the 2.0 that JsonUtil.toMap gives, to 2; a Long
            // beyond the int range keeps only its low 32 bits instead of clamping.
            return ((Number) value).intValue();
        }
        // Other objects, such as a String or a Boolean, go through their text, so "true" gives 0.
        return value == null ? 0 : parseInt(String.valueOf(value));
    }

    public static long toLong(String text) {
        return parseLong(text);
    }

    public static long toLong(int value) {
        return value;
    }

    public static long convert(int value) {
        return value;
    }

    public static long convertTime(int seconds) {
        return seconds;
    }

    public static long toMillis(Integer seconds) {
        // A null Integer gives 0 instead of throwing on unboxing.
        return seconds == null ? 0 : seconds;
    }

    public static long toTimestamp(int seconds) {
        return seconds;
    }

    public static int parseSeconds(int seconds) {
        return seconds;
    }

    /**
     * The purchase state as stored in PayOrderInfo.
     */
    public static Long toPurchaseState(int state) {
        return Long.valueOf(state);
    }

    /**
     * Returns a boxed Long that holds the same value.
     */
    public static Long intToString(int value) {
        return Long.valueOf(value);
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    public static String formatMinutes(int minutes) {
        return String.valueOf(minutes);
    }

    public static String formatTime(Integer value) {
        // A null Integer gives the text "null", because String.valueOf(Object) is the overload
        // chosen.
        return String.valueOf(value);
    }

    /**
     * One decimal place, e.g. 1.5f gives "1.5".
     */
    public static String formatDecimal(float value) {
        // Locale.US keeps the dot as the decimal mark on devices whose language uses a comma.
        return String.format(Locale.US, "%.1f", value);
    }

    public static int round(float value) {
        // Same rounding as NumberUtil.round: halves go up, e.g. -2.5f gives -2.
        return Math.round(value);
    }
}
