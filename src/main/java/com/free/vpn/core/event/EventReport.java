/*
 * Resends a stored event line under its database id: success deletes that row, and a first failure
 * saves the same content back with the same id and state 0.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.module.system.ReportEventModule;
import com.syvitia.libstatistics.report.BaseReporter;

public final class EventReport extends BaseReporter {

    /**
     * Database key of the stored event, used both for deletion on success and when saving again.
     */
    private long reportId;
    private String eventContent;
    private boolean reported;

    public EventReport(String eventContent, long reportId) {
        this.eventContent = eventContent;
        this.reportId = reportId;
    }

    @Override
    public final boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public final void onSuccess(Context context) {
        try {
            ReportEventModule reportEventModule = CoreHolder.getInstance().getReportModule();
            // Errors while deleting are swallowed, so a row that could not be removed stays in the
            // database.
            reportEventModule.getReportEventDao().deleteByKey(reportId);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onError(Context context, String errorString) {
        if (!reported) {
            reported = true;
            try {
                ReportEventInfo reportVpnState = new ReportEventInfo();
                reportVpnState.setReportId(reportId);
                reportVpnState.setEventContent(eventContent);
                reportVpnState.setReportState(0);
                CoreHolder.getInstance().getReportModule().saveReportEvent(reportVpnState);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final String buildSummary(Context context) {
        // Returns the stored text unchanged, without adding a new time.
        return eventContent;
    }
}
