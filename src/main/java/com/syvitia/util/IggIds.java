/*
 * Gives the day-based strings that the app tags its stored flags with, each passed through
 * unchanged from DateUtil, so callers depend on this class rather than on DateUtil itself.
 */
package com.syvitia.util;

import com.syvitia.app.framework.util.DateUtil;

/**
 * Day tags: each is today's date ("yyyy-M-d"), so whatever is stored under one changes once a day.
 */
public final class IggIds {

    private IggIds() {
    }

    /**
     * Tag of the current day; live start/end reports go out once per tag.
     */
    public static String getCurrentTag() {
        return DateUtil.currentDate();
    }

    /**
     * Same format as DateUtil.getDateString(); both are stored under key_notice_time_flag.
     */
    public static String getTimeFlag() {
        return DateUtil.getDateString();
    }

    public static String getToday() {
        return DateUtil.getToday();
    }
}
