/*
 * Records the day of the first run in ConfigPrefs and reports analytics events against it. init
 * stores the local day number once, and reportDay2Retention compares today's number with it,
 * sending at most once and only on the very next day. reportDay2Retention reports nothing until
 * init has run, while reportLaunch needs neither.
 */
package com.free.android.vpnova.tracking;

import android.content.Context;

import com.free.android.vpnova.AppController;
import com.free.vpn.core.module.system.ConfigPrefs;

import java.util.TimeZone;

/**
 * Retention and launch events for the analytics service (Firebase Analytics, through
 * AppController.logEvent).
 */
public final class Tracker {

    /**
     * 86 400 000 ms per day.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private Tracker() {
    }

    /**
     * Remembers the local day of the first run, which reportDay2Retention counts from. Later calls
     * keep the first day.
     */
    public static void init(Context context) {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        // -1 marks "not set yet", since any real day number is 0 or more.
        if (prefs.getLong("tracker_first_day", -1L) < 0) {
            prefs.putLong("tracker_first_day", today());
            prefs.save();
        }
    }

    /**
     * Sends "day2_retention" once, when the app runs on the day after its first run.
     */
    public static void reportDay2Retention() {
        ConfigPrefs prefs = ConfigPrefs.getInstance();
        long firstDay = prefs.getLong("tracker_first_day", -1L);
        if (firstDay < 0 || prefs.getBoolean("tracker_day2_reported", false)) {
            return;
        }
        // Only the day right after counts. A first return two days later sends nothing, and the
        // check keeps returning false on every later day.
        if (today() == firstDay + 1) {
            AppController.logEvent("day2_retention", String.valueOf(firstDay));
            prefs.putBoolean("tracker_day2_reported", true);
            prefs.save();
        }
    }

    /**
     * Sends "app_launch": the app (or its keep-alive service) is running.
     */
    public static void reportLaunch() {
        AppController.logEvent("app_launch", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Days since the epoch in the device's time zone.
     */
    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing, so days roll over at local midnight. For
        // example, at UTC+8, 20:00 UTC is 04:00 on the next local day and gives the next day
        // number.
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MS;
    }
}
