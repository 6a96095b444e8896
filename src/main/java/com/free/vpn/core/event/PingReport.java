/*
 * Reports a ping result with code, area, eid, ping value, ping type and the device carrier, and
 * stores the built line once through the report module if sending fails.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.util.DeviceUtil;
import com.syvitia.libstatistics.report.BaseReporter;

public final class PingReport extends BaseReporter {

    private final String type = "ping";
    private String code;
    private String area;
    private String eid;
    /**
     * Kept as the text passed in and written without conversion.
     */
    private String ping;
    private int pingType;

    private String carrierOperator;
    private boolean reported;
    private String eventContent;

    public PingReport(Context context, String code, String area, String eid, String ping, int pingType) {
        // The carrier is read from the device when the report is created, unlike SpeedReport,
        // which receives it from the caller.
        this.carrierOperator = DeviceUtil.getCarrier(context);
        this.code = code;
        this.area = area;
        this.eid = eid;
        this.ping = ping;
        this.pingType = pingType;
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
        // The flag makes any later failure of the same instance skip saving; save errors are
        // swallowed.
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
        // Time comes right after type here; pingType 2, for example, is written as pingType=2 at
        // the end.
        eventContent = "type=" + type
                + ";" + "time=" + System.currentTimeMillis()
                + ";" + "carrierOperator=" + carrierOperator
                + ";" + "code=" + code
                + ";" + "area=" + area
                + ";" + "eid=" + eid
                + ";" + "ping=" + ping
                + ";" + "pingType=" + pingType
                + ";";
        return eventContent;
    }
}
