/*
 * Sends accumulated frame-skip statistics at most once per 24-hour window, following the same
 * timing rules as the click reporter but with its own file and preference entry. hasPendingData
 * reads the frame event file and merges records per event id through parseFrameEvents, which also
 * rewrites the file in merged form, then checks the time elapsed since the last collection.
 * buildSummary formats the merged text, and onSuccess stores the new collection time and deletes
 * the file.
 */
package com.syvitia.libstatistics.report;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsManager;
import com.syvitia.libstatistics.control.model.FrameEvent;
import com.syvitia.libstatistics.util.AgentUtils;
import com.syvitia.libstatistics.util.SharedPrefs;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 将掉帧数据在此处发送
 */
public final class FrameReporter extends BaseReporter {
    public final String type = "InterfaceStutterSummary";
    public String frameSummary;
    public String time;
    public String collectDate;

    @Override
    protected boolean hasPendingData(Context context) {
        String content = "";
        try {
            content = AgentUtils.readFile(context, "EVENT_FRAME_PATH.txt");
            frameSummary = parseFrameEvents(context, content);
        } catch (Exception e) {
            Logger.e("FrameEvent , content = " + content + " ; e.getMessage = "+ e.getMessage());
        }

        if(TextUtils.isEmpty(frameSummary)) {
            return false;
        }

        Date dt = new Date(System.currentTimeMillis());
        collectDate = new SimpleDateFormat("yyyy-M-d HH:mm:ss").format(dt);
        time = String.valueOf(System.currentTimeMillis());
        // An absent entry makes hoursBetween fail on the empty string, so the catch stores now and
        // the first send waits 24 hours.
        String lastDate = SharedPrefs.getString2(context, "collect_frame_event_date", "");
        StatisticsManager.getInstance();
        int hours;
        try {
            // Compare the time difference between two time points,
            // and return -1 if the time is invalid (the user has changed the time of his own phone)
            hours = AgentUtils.hoursBetween(lastDate, collectDate);
        } catch (Exception ex) {
            SharedPrefs.remove(context, "collect_frame_event_date");
            SharedPrefs.putString(context, "collect_frame_event_date", collectDate);
            return false;
        }
        // A current time earlier than the stored one restarts the window from now.
        if(hours < 0){
            SharedPrefs.putString(context, "collect_frame_event_date", collectDate);
            return false;
        }
        // If there is a cycle of 24 hours, collect the current count
        return hours >= 24;
    }

    @Override
    protected String buildSummary(Context context) {
        // time is reset here, so it reflects when the report was built rather than when
        // hasPendingData ran.
        time = String.valueOf(System.currentTimeMillis());
        StringBuilder summary = new StringBuilder();
        summary.append("type=").append(this.type).append(";");
        summary.append("count=").append(this.frameSummary).append(";");
        Date dt = new Date(System.currentTimeMillis());
        String date = new SimpleDateFormat("yyyyMMdd").format(dt);
        summary.append("date=").append(date).append(";");
        summary.append("time=").append(time).append(";");
        return summary.toString();
    }

    @Override
    protected void onSuccess(Context context) {
        SharedPrefs.putString(context, "collect_frame_event_date", collectDate);
        context.deleteFile("EVENT_FRAME_PATH.txt");
    }

    @Override
    public void onError(Context context, String ex) {

    }

    /**
     * Parses records of the form id*skip*average separated by '+', keeping one FrameEvent per id;
     * a repeated id is folded into the existing one through conbindFrameEvent.
     */
    private static String parseFrameEvents(Context context, String events) {
        // Null or empty input returns "" without touching the file.
        if (events == null || events.equalsIgnoreCase("")) return "";

        HashMap<String, FrameEvent> frameEvents = new HashMap<String, FrameEvent>();
        String[] eVs = events.split("\\+");
        for (String item : eVs) {
            String[] tmp = item.split("\\*");
            try {
                // Records with fewer than three fields are skipped, and a non-numeric field throws
                // into the empty catch, so bad records are dropped one at a time.
                if (tmp != null && tmp.length > 2) {
                    String tmpEventId = tmp[0];
                    int tmpSkipFrame = Integer.parseInt(tmp[1]);
                    int tmpAveCount =  Integer.parseInt(tmp[2]);
                    FrameEvent tmpFrameEvent = frameEvents.get(tmpEventId);
                    if (tmpFrameEvent == null) {
                        tmpFrameEvent = new FrameEvent(tmpEventId);
                        tmpFrameEvent.aveCount = tmpAveCount;
                        tmpFrameEvent.skipFrame = tmpSkipFrame;
                        tmpFrameEvent.eventId = tmpEventId;
                        frameEvents.put(tmpEventId, tmpFrameEvent);
                    } else {
                        tmpFrameEvent.conbindFrameEvent(tmpAveCount, tmpSkipFrame);
                    }
                }
            } catch (Exception e) {
            }
        }
        // The output concatenates each FrameEvent's toString in HashMap order, so the original
        // record order is not kept.
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, FrameEvent> entry :frameEvents.entrySet()) {
            result.append(entry.getValue().toString());
        }

        String returnValue = result.toString();

        // 处理好字符串之后需要保存进文件里面
        try {
            // MODE_PRIVATE replaces the file contents, so the next read gets the merged form; if
            // no record parsed, the file is left empty.
            FileOutputStream out = context.openFileOutput("EVENT_FRAME_PATH.txt", Context.MODE_PRIVATE);
            out.write(returnValue.getBytes());
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return returnValue;
    }
}
