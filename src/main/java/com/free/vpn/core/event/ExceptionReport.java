/*
 * Builds an error report line for a function id, carrying server, location, network and session
 * details plus a free, vip or svip server class. Country, network type, carrier and DNS are read
 * once in the constructor, while the time is taken when buildSummary runs. buildSummary keeps the
 * text so the first failed send can store it through the report module with state 0.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.util.DeviceUtil;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.libstatistics.report.BaseReporter;

public final class ExceptionReport extends BaseReporter {

    private final String type = "exception";
    private String funcId;
    private String country;
    private String code;
    private String area;
    private String networkType;
    private String carrier;
    private String dns;
    private String serverType;
    private String serverId;
    private String serverIp;
    private String serverPort;
    private String reason;
    private String status;
    private String batchId;
    private String sessionId;

    private boolean reported;
    private String eventContent;

    /**
     * The int parameter type shadows the String field type, which stays exception; the int only
     * selects serverType.
     */
    public ExceptionReport(Context context, String funcId, int type
            , String serverId, String code, String area
            , String serverIp, String serverPort
            , String reason, String status, String batchId, String sessionId) {
        ConfigPrefs configPrefs = ConfigPrefs.getInstance();
        // Empty string when the preference is missing; unlike PayExceptionReport, there is no
        // fallback to the device country.
        String country = configPrefs.getString("app_system_country", "");
        this.country = country;
        this.code = code;
        this.area = area;
        this.networkType = DeviceUtil.getNetworkType(context);
        this.carrier = DeviceUtil.getCarrier(context);
        this.dns = DeviceUtil.getDns(context);

        // 4 maps to svip, 2 to vip, and 0, 1, 3 or any other value to free.
        if (type == 4) {
            this.serverType = "svip";
        } else if (type == 2) {
            this.serverType = "vip";
        } else {
            this.serverType = "free";
        }

        this.funcId = funcId;
        this.serverId = serverId;

        this.serverIp = serverIp;
        this.serverPort = serverPort;

        this.reason = reason;
        this.status = status;
        this.batchId = batchId;
        this.sessionId = sessionId;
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
        // Saves only on the first failure of this instance, using the text from the last
        // buildSummary call; a save exception is ignored.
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
        // Fields appear in a fixed order ending with the constant error_type=error; a null field
        // is written as null, for example serverPort=null.
        eventContent = "type=" + type
                + ";" + "funcId=" + funcId
                + ";" + "country=" + country

                + ";" + "serverType=" + serverType
                + ";" + "serverId=" + serverId

                + ";" + "code=" + code
                + ";" + "area=" + area
                + ";" + "serverIp=" + serverIp
                + ";" + "serverPort=" + serverPort
                + ";" + "networkType=" + networkType
                + ";" + "carrier=" + carrier
                + ";" + "dns=" + dns
                + ";" + "reason=" + reason
                + ";" + "time=" + System.currentTimeMillis()
                + ";" + "status=" + status
                + ";" + "batchId=" + batchId
                + ";" + "sessionId=" + sessionId
                + ";" + "error_type=error"
                + ";";
        return eventContent;
    }
}
