/*
 * Reports a first install with OS version, device model, screen size, Android ID and system
 * language, and marks the install as reported once a send succeeds.
 */
package com.free.vpn.core.event;

import android.content.Context;
import android.os.Build;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.util.DisplayUtil;
import com.syvitia.util.NetworkUtil;
import com.syvitia.libstatistics.report.BaseReporter;

public final class InstallReport extends BaseReporter {

    private final String type = "install";
    private String osVersion;
    private String deviceModel;
    private String screenSize;
    private String systemLanguage;
    private String androidId;
    private String osName;

    public InstallReport(Context context) {
        osName = "android";
        // Device details are gathered only while is_installed is still false; once it is true
        // these fields stay null and the summary carries null values.
        if (hasPendingData(context)) {
            this.osVersion = Build.VERSION.RELEASE;
            this.deviceModel = Build.MODEL;
            this.screenSize = DisplayUtil.getScreenSize();
            this.androidId = NetworkUtil.getAndroidId(context);
            this.systemLanguage = ConfigPrefs.getLanguageCode();
        }
    }

    @Override
    public final boolean hasPendingData(Context context) {
        // True until onSuccess stores is_installed, so the install sends at most one successful
        // report while that preference is kept.
        return !ConfigPrefs.getInstance().getBoolean("is_installed", false);
    }

    @Override
    public final void onSuccess(Context context) {
        // Saved at once so that later instances see the flag.
        ConfigPrefs.getInstance().putBoolean("is_installed", true);
        ConfigPrefs.getInstance().save();
    }

    @Override
    public final void onError(Context context, String errorString) {

    }

    @Override
    public final String buildSummary(Context context) {
        return "type=" + type
                + ";" + "osVersion=" + osVersion
                + ";" + "deviceType=" + deviceModel
                + ";" + "size=" + screenSize
                + ";" + "androidId=" + androidId
                + ";" + "time=" + System.currentTimeMillis()
                + ";" + "syslang=" + systemLanguage
                + ";";
    }
}
