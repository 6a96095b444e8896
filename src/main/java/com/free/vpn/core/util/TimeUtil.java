/*
 * Gives time values for reports: getTimeZone formats the current GMT offset, and toMillis widens
 * an int without changing its unit.
 */
package com.free.vpn.core.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers.
 */
public final class TimeUtil {

    /**
     * The device's offset from GMT, e.g. "GMT+08:00".
     */
    public static String getTimeZone() {
        // The offset at the current moment includes daylight saving; integer division drops the
        // seconds, e.g. 19800000 ms gives 330 minutes, printed as GMT+05:30.
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken before this step, so hours and minutes are formatted from the absolute
        // value, e.g. -210 gives GMT-03:30.
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * A stored expiry time as a long. It stays in seconds, the unit DateUtil.formatDateTime takes.
     */
    public static long toMillis(int time) {
        return time;
    }
}
