/*
 * Builds an ad click statistics line from an ad position, title, show count and click count, and
 * keeps it so a failed send can be stored locally. buildSummary produces the semicolon-separated
 * text; onError saves that text once through the report module with state 0.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class AdClickReport extends BaseReporter {

    private final String type = "ad_click";

    private String adPosition;

    private String adTitle;

    private int showCount;

    private int clickCount;

    /**
     * Set only by buildSummary; onError saves null if it runs before any summary was built.
     */
    private String eventContent;

    /**
     * Guards onError so repeated failures of the same instance save only one record.
     */
    private boolean reported;

    public AdClickReport(String adPosition, String adTitle, int showCount, int clickCount) {
        this.adPosition = adPosition;
        this.adTitle = adTitle;
        this.showCount = showCount;
        this.clickCount = clickCount;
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
        // Keys showCounts and clickCounts differ from the field names; position home, title x, 3
        // shows and 1 click give
        // type=ad_click;adPosition=home;adTitle=x;showCounts=3;clickCounts=1;time=...;
        eventContent = "type=" + type

                + ";"
                + "adPosition=" + adPosition
                + ";"
                + "adTitle=" + adTitle

                + ";"
                + "showCounts=" + showCount

                + ";"
                + "clickCounts=" + clickCount

                + ";" + "time=" + System.currentTimeMillis() + ";";
        return eventContent;
    }
}
