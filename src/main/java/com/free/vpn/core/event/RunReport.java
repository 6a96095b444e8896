/*
 * Reports a run with its length, status and the network type read at construction; onSuccess and
 * onError do nothing, so a failed send is not stored.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.util.DeviceUtil;
import com.syvitia.libstatistics.report.BaseReporter;

public final class RunReport extends BaseReporter {
    private final String type = "run";
    private long length;
    private String networkType;
    private int status;

    public RunReport(Context context, long length, int status) {
        this.length = length;
        this.networkType = DeviceUtil.getNetworkType(context);
        this.status = status;
    }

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
        // Length and status are written as plain numbers; length 120 and status 1 give length=120
        // and status=1.
        return "type=" + type + ";" + "length=" + length
                + ";" + "time=" + System.currentTimeMillis()
                + ";" + "networkType=" + networkType
                + ";" + "status=" + status
                + ";";
    }
}
