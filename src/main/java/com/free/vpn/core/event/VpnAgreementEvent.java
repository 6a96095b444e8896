/*
 * Reports a VPN agreement status as a one-line summary such as
 * type=vpnaggreement;aggreement=A;time=T;status=S;, where the time is taken when buildSummary
 * runs. hasPendingData always returns true. The first onError stores the last built summary as a
 * report row with state 0 and ignores any exception from the insert.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class VpnAgreementEvent extends BaseReporter {
    private String agreement;
    private String status;
    private final String type;
    private String content;
    private boolean reported;

    public VpnAgreementEvent(Context context, String agreement, String status) {
        this.type = "vpnaggreement";
        this.agreement = agreement;
        this.status = status;
    }

    @Override
    public boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public String buildSummary(Context context) {
        this.content = "type=" + this.type + ";aggreement=" + this.agreement +
                ";time=" + System.currentTimeMillis() + ";status=" + this.status + ";";

        return this.content;
    }

    @Override
    public void onSuccess(Context context) {

    }

    @Override
    public void onError(Context context, String error) {
        // The reported flag allows one stored row per instance, so later errors are ignored.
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
