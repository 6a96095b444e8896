/*
 * Builds the header line that precedes every report. A single shared instance is refreshed by load
 * from preferences and device details, and buildRequestBody, which reads those fields, must come
 * after it. It also computes a checksum over the report text and writes semicolon-separated
 * key=value pairs ending in a newline.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.syvitia.util.ChannelUtils;
import com.syvitia.util.HashUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.NetworkUtil;
import com.syvitia.libstatistics.util.AgentUtils;

/**
 * @description 请求头
 */
public final class RequestHeader {
    /**
     * 统计数据类型
     */
    private String type = "head";

    /**
     * 游戏appId
     */
    private String appId;

    /**
     * 用户Id
     */
    private String userId;

    private String deviceId;

    private String os = "android";

    private int version;

    private String channel;

    private String language;

    private String sysVersion;

    private String checksum;

    private String snId;

    private String ip;

    /**
     * One instance serves all reporters, so each load overwrites the values used by the next
     * header.
     */
    private static RequestHeader instance = new RequestHeader();

    private RequestHeader () {

    }

    public static RequestHeader load(Context context){
        instance.appId = AgentUtils.getAppId(context);
        instance.userId = AgentUtils.getUserId(context);
        instance.snId = AgentUtils.getSnId(context);
        instance.channel = AgentUtils.getChannel(context);
        instance.language = AgentUtils.getLanguage(context);
        instance.deviceId = NetworkUtil.getDeviceId(context);
        instance.version = ChannelUtils.getVersionCode(context);
        instance.ip = AgentUtils.getIp(context);
        instance.sysVersion = Build.VERSION.RELEASE;

        return instance;
    }

    /**
     * 生成请求头，用于请求服务器；checksum 由 body 的第一行计算
     */
    public synchronized String buildRequestBody(Context context, String body) throws Exception {
        // An empty summary is rejected, which BaseReporter turns into an onError call.
        if (TextUtils.isEmpty(body)) {
            throw new Exception("body = null");
        }

        String bodyPos;

        String posMD5;
        // Only the first line is hashed; a summary without newlines, like the reporters' own, is
        // hashed whole. Splitting a string made only of newlines yields no elements, which is the
        // sole case for the else branch.
        String[] bb = body.split("\\n");
        if(bb.length>0 ) {
            // The checksum is the MD5 of that line, a fixed constant and the device id, joined
            // without separators.
            bodyPos = bb[0] + "YOUR_CHECKSUM_SALT" + NetworkUtil.getDeviceId(context);
            Logger.d("bodyDebug", ">0 " + bb[0]);
        }else{
            bodyPos = body  + "YOUR_CHECKSUM_SALT" + NetworkUtil.getDeviceId(context);
            Logger.d("bodyDebug", "<0 " + body);
        }
        posMD5 = HashUtil.md5(bodyPos.getBytes());
        Logger.d("bodyDebug", "posMD5: " + posMD5);

        // checksum
        instance.checksum = posMD5 ;

        // 生成RequestHeader
        StringBuilder header = new StringBuilder();
        // type安装数据类型
        header.append("type=").append(this.type).append(";");
        // appId
        header.append("appId=").append(this.appId).append(";");
        // deviceId
        header.append("deviceId=").append(this.deviceId).append(";");
        // os
        header.append("os=").append(this.os).append(";");
        // version
        header.append("appVersion=").append(version).append(";");
        // userId
        if(!TextUtils.isEmpty(this.userId)) {
            // A missing user id is sent as 0 so the field is always present; snId below follows
            // the same rule.
            header.append("userId=").append(this.userId).append(";");
        } else {
            header.append("userId=").append("0").append(";");
        }
        // channel
        header.append("down=").append(this.channel).append(";");
        // language
        header.append("lang=").append(this.language).append(";");
        // sysversion
        header.append("sysVersion=").append(this.sysVersion).append(";");
        // checksum
        header.append("checksum=").append(checksum).append(";");
        // snId
        if(!TextUtils.isEmpty(this.snId)) {
            header.append("snId=").append(this.snId).append(";");
        } else {
            header.append("snId=").append("0").append(";");
        }
        // The trailing newline separates the header from the summary the caller appends.
        return header.append("ip=").append(this.ip).append(";\n").toString();
    }

}
