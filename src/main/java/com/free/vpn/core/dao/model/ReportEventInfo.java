/*
 * Holds one event to report: its id, its content text and a report state that reads as 0 when
 * unset.
 */
package com.free.vpn.core.dao.model;

public class ReportEventInfo {

    private Long reportId;
    private String eventContent;
    /**
     * Nullable; only getReportState maps null to 0.
     */
    private Integer reportState;

    public ReportEventInfo() {
    }

    public ReportEventInfo(Long reportId) {
        this.reportId = reportId;
    }

    /**
     * Id, content and state in field order.
     */
    public ReportEventInfo(Long reportId, String eventContent, Integer reportState) {
        this.reportId = reportId;
        this.eventContent = eventContent;
        this.reportState = reportState;
    }

    public Long getReportId() {
        return reportId;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public String getEventContent() {
        return eventContent;
    }

    public void setEventContent(String eventContent) {
        this.eventContent = eventContent;
    }

    public Integer getReportState() {
        // A null state reads as 0, so an event whose state was never set looks the same as one
        // stored with 0.
        return reportState == null ? 0 : reportState;
    }

    public void setReportState(Integer reportState) {
        this.reportState = reportState;
    }

}
