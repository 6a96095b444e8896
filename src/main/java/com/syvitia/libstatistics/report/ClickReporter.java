/*
 * Sends the accumulated button-click counts at most once per 24-hour window. hasPendingData reads
 * and merges the event file, then compares the current time with the last collection time stored
 * in preferences. buildSummary formats the merged counts, and onSuccess records the new collection
 * time and deletes the file so counting restarts.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.libstatistics.util.AgentUtils;
import com.syvitia.libstatistics.util.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 统计按钮点击上报
 */
public final class ClickReporter extends BaseReporter{
    public final String type = "click";
    public String clickSummary;
    public String time;
    public String collectDate;


    @Override
    protected boolean hasPendingData(Context context) {
        String content = "";
        try {
            content = AgentUtils.readFile(context, "EVENT_PATH.txt");
            clickSummary = AgentUtils.mergeEventCounts(content);
        } catch (Exception e) {
            Logger.e("ClickEvent , content = " + content + " ; e.getMessage = "+ e.getMessage());
        }
        if(TextUtils.isEmpty(clickSummary)){
            return false;
        }

        Date dt = new Date(System.currentTimeMillis());
        collectDate = new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(dt);
        time = String.valueOf(System.currentTimeMillis());

        // With no stored time, parsing the empty default fails, so the catch below stores the
        // current time and the first report waits a full 24 hours.
        String lastDate = SharedPrefs.getString2(context, "collect_event_date", "");
        StatisticsManager.getInstance();
        int hours;
        try {
            // Compare the time difference between two time points,
            // and return -1 if the time is invalid (the user has changed the time of his own phone)
            hours = AgentUtils.hoursBetween(lastDate, collectDate);
        } catch (Exception ex) {
            SharedPrefs.remove(context, "collect_event_date");
            SharedPrefs.putString(context, "collect_event_date", collectDate);
            return false;
        }
        // A clock moved backwards restarts the window from now instead of sending.
        if(hours < 0){
            SharedPrefs.putString(context, "collect_event_date", collectDate);
            return false;
        }
        // If there is a cycle of 24 hours, collect the current count
        return hours >= 24;
    }

    @Override
    protected String buildSummary(Context context) {
        time = String.valueOf(System.currentTimeMillis());
        // 生成一些需要发送的附加数据
        StringBuilder summary = new StringBuilder();
        // Produces, for example, type=click;count=a*8+b*3;date=<yyyyMMdd>;time=<epoch ms>; where
        // count is the merged event string.
        summary.append("type=").append(this.type).append(";");
        summary.append("count=").append(this.clickSummary).append(";");
        Date dt = new Date(System.currentTimeMillis());
        String date = new SimpleDateFormat("yyyyMMdd").format(dt);
        summary.append("date=").append(date).append(";");
        summary.append("time=").append(time).append(";");
        return summary.toString();
    }

    /**
     * Only a confirmed send moves the stored time and clears the file; on failure both stay, so
     * the next call is still past 24 hours and retries.
     */
    @Override
    protected void onSuccess(Context context) {
        SharedPrefs.putString(context, "collect_event_date", collectDate);
        context.deleteFile("EVENT_PATH.txt");
    }

    @Override
    public void onError(Context context, String ex) {

    }
}
