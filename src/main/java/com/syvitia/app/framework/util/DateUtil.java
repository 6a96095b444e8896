/*
 * Turns time values into date text. formatDay and formatDateTime take epoch seconds and print
 * zero-padded fields, currentDate builds today's date from Calendar fields without padding, and
 * formatDate prints milliseconds with a pattern the caller supplies. Every formatter uses
 * Locale.ENGLISH so the digits stay ASCII whatever the device language.
 */
package com.syvitia.app.framework.util;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class DateUtil {


    private static final SimpleDateFormat dateFormatYmd = new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH );
    private static final SimpleDateFormat dateFormatSlash = new SimpleDateFormat("yyyy/M/d", Locale.ENGLISH);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.ENGLISH);
    private static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("M-d", Locale.ENGLISH);

    public static String formatDate(long timeMillis, SimpleDateFormat format) {
        // The long is boxed to a Number, which SimpleDateFormat reads as milliseconds since the
        // epoch.
        String result = format.format(timeMillis);
        // In a right-to-left locale the text is prefixed with U+200E, the left-to-right mark.
        if (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL) result = "\u200e" + result;
        return result;
    }

    public static String currentDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1, and no field is padded: month index 2
        // with day 5 prints as yyyy-3-5.
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1)
                + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Today, in the format of currentDate().
     */
    public static String getToday() {
        return currentDate();
    }

    /**
     * Today, in the format of currentDate().
     */
    public static String getDateString() {
        return currentDate();
    }

    public static String formatDay(long timeStampSec) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        // Seconds are scaled to milliseconds, so 86400 is one day after the epoch; which day is
        // printed depends on the device time zone.
        c.setTimeInMillis(timeStampSec * 1000);
        return sdf.format(c.getTime());
    }

    public static String formatDateTime(long timeStampSec) {
        // HH is the zero-padded 24-hour field, unlike the H used by timeFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStampSec * 1000);
        return sdf.format(c.getTime());
    }

}
