/*
 * Reports a payment error for a function id with country, network type and reason, and stores the
 * built line once through the report module if sending fails.
 */
package com.free.vpn.core.event;

import android.content.Context;
import android.text.TextUtils;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.util.DeviceUtil;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.libstatistics.report.BaseReporter;

public final class PayExceptionReport extends BaseReporter {

    private final String type = "payexception";
    private String funcId;
    private String country;
    private String networkType;
    private String reason;
    private boolean reported;
    /**
     * Last built summary, kept for onError.
     */
    private String eventContent;

    public PayExceptionReport(Context context, String funcId, String reason) {
        ConfigPrefs configPrefs = ConfigPrefs.getInstance();
        // An empty or missing stored country falls back to DeviceUtil.getCountry().
        String country = configPrefs.getString("app_system_country", "");
        if (TextUtils.isEmpty(country)) {
            country = DeviceUtil.getCountry();
        }
        this.country = country;
        // Network type is taken at construction, not at send time.
        this.networkType = DeviceUtil.getNetworkType(context);
        this.funcId = funcId;
        this.reason = reason;
    }


    @Override
    public final void onSuccess(Context context) {

    }

    @Override
    public final boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public final void onError(Context context, String errorString) {
        // Only the first failure is saved; eventContent is null if buildSummary has not run yet.
        if (!reported) {
            reported = true;
            try {
                ReportEventInfo reportVpnState = new ReportEventInfo();
                reportVpnState.setEventContent(eventContent);
                reportVpnState.setReportState(0);
                CoreHolder.getInstance().getReportModule().saveReportEvent(reportVpnState);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final String buildSummary(Context context) {
        // reportTime and timestamp come from two separate clock reads, so they can differ by a
        // millisecond when the clock ticks between them.
        eventContent = "type=" + type
                + ";" + "funcId=" + funcId
                + ";" + "country=" + country
                + ";" + "networkType=" + networkType
                + ";" + "reason=" + reason
                + ";" + "reportTime=" + System.currentTimeMillis()
                + ";" + "timestamp=" + System.currentTimeMillis()
                + ";";
        return eventContent;
    }
}
