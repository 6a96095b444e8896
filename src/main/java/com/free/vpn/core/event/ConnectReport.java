/*
 * Reports a connection with its snId and connect time, keeping the built line so that a failed
 * send can be stored through the report module.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class ConnectReport extends BaseReporter {

    private final String type = "connect";
    private String snId;
    /**
     * Written as a plain long number; the summary adds its own current time under time.
     */
    private long connectTime;
    private boolean reported;
    private String eventContent;

    public ConnectReport(String snId, long connectTime) {
        this.snId = snId;
        this.connectTime = connectTime;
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
        // Only the first failure is saved, with state 0 and the content from the last buildSummary
        // call; exceptions during saving are ignored.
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
        eventContent = "type=" + type
                + ";" + "snId=" + snId
                + ";" + "connectTime=" + connectTime
                + ";" + "time=" + System.currentTimeMillis() + ";";
        return eventContent;
    }
}
