/*
 * Reports a speed test with code, area, ping, download speed, speed type and carrier, all passed
 * in as text, and stores the built line once through the report module if sending fails.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class SpeedReport extends BaseReporter {

    private final String type = "speed";
    private String code;
    private String area;
    private String ping;
    private String downloadSpeed;
    private String speedType;
    private String carrierOperator;
    private String speedFlag = "0";
    private boolean reported;
    private String eventContent;

    /**
     * Stores the values as given with no device lookups, so the carrier is whatever the caller
     * passed.
     */
    public SpeedReport(Context context, String code, String area, String ping, String downloadSpeed, String speedType, String carrierOperator) {
        this.code = code;
        this.area = area;
        this.ping = ping;
        this.downloadSpeed = downloadSpeed;
        this.speedType = speedType;
        this.carrierOperator = carrierOperator;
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
        // Only the first failure saves a record, with state 0 and the last built text, or null if
        // buildSummary never ran.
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
        // The order is type, code, area, time, ping, downloadSpeed, speedType, carrierOperator;
        // null values are written as null.
        eventContent = "type=" + type
                + ";" + "code=" + code
                + ";" + "area=" + area
                + ";" + "time=" + System.currentTimeMillis()
                + ";" + "ping=" + ping
                + ";" + "downloadSpeed=" + downloadSpeed
                + ";" + "speedType=" + speedType
                + ";" + "carrierOperator=" + carrierOperator
                + ";";
        return eventContent;
    }
}
