/*
 * Keeps a count of failed report sends, and the time of the last failure, in the agent's
 * preferences, so the figures outlast the process.
 */
package com.syvitia.libstatistics.network;

import android.content.Context;

import com.syvitia.libstatistics.util.SharedPrefs;

/**
 * Counts failed report sends in the agent's preferences (report_fail_count, with the time of
 * the last one in report_fail_time), so that the failures survive the process.
 */
public final class ReportFailureHandler {
    private static final ReportFailureHandler instance = new ReportFailureHandler();

    private ReportFailureHandler() {
    }

    public static ReportFailureHandler getInstance() {
        return instance;
    }

    public static synchronized void onReportFailed(Context context) {
        if (context == null) {
            return;
        }
        // Read and increment happen under the class lock, so two failures at the same moment add
        // two rather than one.
        SharedPrefs.putInt(context, "report_fail_count", getFailedCount(context) + 1);
        // Milliseconds since the epoch, stored as a decimal string.
        SharedPrefs.putString(context, "report_fail_time", String.valueOf(System.currentTimeMillis()));
    }

    public static int getFailedCount(Context context) {
        return SharedPrefs.getInt2(context, "report_fail_count", 0);
    }
}
