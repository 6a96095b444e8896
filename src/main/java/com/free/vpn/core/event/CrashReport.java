/*
 * Reports a crash stack as a clientError line, allows at most one send per clock hour, and deletes
 * the crash log file after a successful send.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.util.FileUtil;
import com.syvitia.util.Logger;
import com.syvitia.app.common.helper.DeviceIdHelper;
import com.syvitia.libstatistics.report.BaseReporter;

public final class CrashReport extends BaseReporter {

    private final String type = "clientError";
    private final String errorType = "fall";

    private String time;

    /**
     * Set by the caller before building; a null stack is written as null between the markers.
     */
    public String crashStack;

    /**
     * 做了一个立即上报与1小时内只上传一次相结合的机制
     */
    @Override
    public final boolean hasPendingData(Context context) {
        // Both stored and current values are whole hours since the epoch, so the limit is per UTC
        // clock hour: checks at 10:59 and 11:01 both pass, while 11:01 and 11:40 do not. The hour
        // is recorded here before any send, so a check alone uses up that hour.
        long crashReportLastReported = ConfigPrefs.getInstance().getLong("crash_upload", 0);
        long currenTime = System.currentTimeMillis() / (1000 * 60 * 60);
        if (crashReportLastReported != 0 && crashReportLastReported == currenTime) {
            Logger.e("Error: reportCrash, isReportImmediately == false");
            return false;
        }
        ConfigPrefs.getInstance().putLong("crash_upload", System.currentTimeMillis() / (1000 * 60 * 60));
        ConfigPrefs.getInstance().save();
        Logger.e("Error: reportCrash, isReportImmediately == true");
        return true;
    }

    @Override
    public final void onSuccess(Context context) {
        Logger.e("Error: reportCrash====success");
        FileUtil.deleteFile(DeviceIdHelper.getCrashLogPath(context));
    }

    @Override
    public final void onError(Context context, String errorString) {
        Logger.e("Error: reportCrash====failed");
    }

    @Override
    public final String buildSummary(Context context) {
        this.time = String.valueOf(System.currentTimeMillis());
        String content = "type=" + type + ";errorType=" + errorType + ";stack=<VaLuE>" + crashStack + "</VaLuE>;time=" + time + ";\r\n";
        Logger.e("Error: reportCrash, " + content);
        return content;
    }
}
