/*
 * Reports a server connection attempt. The constructor captures the code, area, server address and
 * status, fixes serverType to svip, and reads the network type and carrier from the device.
 * buildSummary joins these with the current time into
 * type=vpnserverconnect;serverType=svip;code=...;...;status=...;. The first onError stores that
 * text as a report row with state 0.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.util.DeviceUtil;
import com.syvitia.libstatistics.report.BaseReporter;

public final class VpnServerConnectEvent extends BaseReporter {
    private String code;
    private String area;
    private String serverIp;
    private String serverPort;
    private String status;
    private String serverType;
    private String networkType;
    private String carrier;
    private final String type;
    private String content;
    private boolean reported;

    public VpnServerConnectEvent(Context context, String code, String area, String serverIp, String serverPort, String status) {
        this.type = "vpnserverconnect";
        this.serverType = "svip";
        this.code = code;
        this.area = area;
        // The network type and carrier are sampled once here, so a summary built later still shows
        // the network at construction time.
        this.networkType = DeviceUtil.getNetworkType(context);
        this.carrier = DeviceUtil.getCarrier(context);
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.status = status;
    }

    @Override
    public boolean hasPendingData(Context context) {
        return true;
    }

    @Override
    public String buildSummary(Context context) {
        this.content = "type=" + this.type + ";serverType=" + this.serverType + ";code=" + this.code +
                ";area=" + this.area + ";serverIp=" + this.serverIp + ";serverPort=" + this.serverPort +
                ";networkType=" + this.networkType + ";carrier=" + this.carrier + ";time=" + System.currentTimeMillis() +
                ";status=" + this.status + ";";

        return this.content;
    }

    @Override
    public void onSuccess(Context context) {

    }

    @Override
    public void onError(Context context, String error) {
        // Only the first error writes a row. A failed insert is dropped and not retried, because
        // reported is already true.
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
