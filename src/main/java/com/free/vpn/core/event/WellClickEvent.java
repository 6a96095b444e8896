/*
 * Reports show and click counts for a titled item as
 * type=well_click;wellTitle=...;showCounts=...;clickCounts=...;time=...;, stamped when
 * buildSummary runs. It needs no Context at construction. hasPendingData is always true, and the
 * first onError saves the summary to the report table with state 0.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.syvitia.libstatistics.report.BaseReporter;

public final class WellClickEvent extends BaseReporter {
    private String wellTitle;
    private int showCounts;
    private int clickCounts;
    private final String type;
    private String content;
    private boolean reported;

    public WellClickEvent(String wellTitle, int showCounts, int clickCounts) {
        this.type = "well_click";
        this.wellTitle = wellTitle;
        this.showCounts = showCounts;
        this.clickCounts = clickCounts;
    }

    @Override
    public boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public String buildSummary(Context context) {
        // The counts are written as plain decimal ints, so 3 shows and 1 click give
        // showCounts=3;clickCounts=1.
        this.content = "type=" + this.type + ";wellTitle=" + this.wellTitle +
                ";showCounts=" + this.showCounts + ";clickCounts=" + this.clickCounts + ";time=" + System.currentTimeMillis() + ";";

        return this.content;
    }

    @Override
    public void onSuccess(Context context) {

    }

    @Override
    public void onError(Context context, String error) {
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
