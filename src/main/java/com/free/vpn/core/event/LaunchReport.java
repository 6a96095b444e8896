/*
 * Reports an app launch as a type and the current time; it always has data to send and does
 * nothing after success or failure.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.syvitia.libstatistics.report.BaseReporter;

public final class LaunchReport extends BaseReporter {

    private final String type = "launch";

    @Override
    public final boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public final void onSuccess(Context context) {
    }

    @Override
    public final void onError(Context context, String errorString) {
    }


    @Override
    public final String buildSummary(Context context) {
        return "type=" + type
                + ";" + "time=" + System.currentTimeMillis() + ";";
    }
}
