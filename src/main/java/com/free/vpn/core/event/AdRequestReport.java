/*
 * Reports a single ad request or ad click as counts of one and zero with a timestamp, and stores
 * the built text locally when sending fails.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class AdRequestReport extends BaseReporter {

    private final String type = "ad_request";
    /**
     * 1 means a click; any other value is counted as a request.
     */
    private int operType;// 点击/请求
    private boolean reported;
    private String eventContent;

    public AdRequestReport(int operType) {
        this.operType = operType;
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
            // Set before saving so a second error on this instance does not store a duplicate;
            // exceptions while saving are swallowed.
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
        StringBuilder builder = new StringBuilder();
        builder.append("type=").append(type).append(";");
        // For operType 1 the text is type=ad_request;click_cnt=1;request_cnt=0;timestamp=...; for
        // 0, 2 or any other value the two counts swap.
        if (operType == 1) {
            builder.append("click_cnt=").append(1).append(";");
            builder.append("request_cnt=").append(0).append(";");
        } else {
            builder.append("click_cnt=").append(0).append(";");
            builder.append("request_cnt=").append(1).append(";");
        }
        builder.append("timestamp=").append(System.currentTimeMillis()).append(";");
        eventContent = builder.toString();
        return eventContent;
    }
}
