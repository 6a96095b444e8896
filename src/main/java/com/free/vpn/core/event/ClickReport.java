/*
 * Builds a click statistics line with a count string and the time, and saves the last built line
 * once through the report module if sending fails.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class ClickReport extends BaseReporter {

    private final String type = "click";
    /**
     * Kept as text and written verbatim, so a null count appears as null in the summary.
     */
    private String count;
    private boolean reported;
    /**
     * Stays null until buildSummary runs, and that is what onError saves.
     */
    private String eventContent;

    public ClickReport(String count) {
        this.count = count;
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
        // The count is followed by a literal *1, so count 5 yields count=5*1.
        eventContent = "type=" + type
                + ";" + "count=" + count + "*" + 1
                + ";" + "time=" + System.currentTimeMillis() + ";";
        return eventContent;
    }
}
