/*
 * Reports a request time and URL as type=vpnapitime;requestTime=...;requestUrl=...;. The summary
 * carries no timestamp, so repeated buildSummary calls give the same text. hasPendingData is
 * always true, and the first onError saves the content to the report table with state 0,
 * swallowing any insert error.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class VpnApiTimeEvent extends BaseReporter {
    private long requestTime;
    private String requestUrl;
    private final String type;
    private String content;
    private boolean reported;

    public VpnApiTimeEvent(Context context, long requestTime, String requestUrl) {
        this.type = "vpnapitime";
        this.requestTime = requestTime;
        this.requestUrl = requestUrl;
    }

    @Override
    public boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public String buildSummary(Context context) {
        this.content = "type=" + this.type + ";requestTime=" + this.requestTime +
                ";requestUrl=" + this.requestUrl + ";";

        return this.content;
    }

    @Override
    public void onSuccess(Context context) {

    }

    @Override
    public void onError(Context context, String error) {
        // The content is null until buildSummary has run, and that content is what gets stored
        // here.
        if (!this.reported) {
            this.reported = true;
            try {
                ReportEventInfo reportEvent = new ReportEventInfo();
                reportEvent.setEventContent(this.content);
                reportEvent.setReportState(0);
                CoreHolder.getInstance().getReportModule().getReportEventDao().insert(reportEvent);
            } catch (Exception e) {

            }
        }
    }
}
