/*
 * Handles each tick of the trace service's one-second timer, given the tick count starting at 0.
 * It posts code421 while an app from the auto-connect list is in front, and every 900 ticks it
 * sends run and retention reports.
 */
package com.free.android.vpnova.receiver;

import android.text.TextUtils;

import com.free.android.vpnova.AppController;
import com.free.android.vpnova.tracking.Tracker;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.vpn.core.event.ClickReport;
import com.free.vpn.core.event.RunReport;
import com.free.vpn.core.message.StatusCodes;
import com.syvitia.util.Logger;
import com.syvitia.libstatistics.StatisticsManager;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

final class TraceCountConsumer implements Consumer<Long> {

    private final TraceServiceImpl traceService;

    public TraceCountConsumer(TraceServiceImpl traceService) {
        this.traceService = traceService;
    }

    @Override
    public final void accept(Long count) {
        // 前台是自动连接列表中的应用时发出事件
        if (AppController.autoConnectEnabled) {
            try {
                String foregroundPackage = VpnHelper.getForegroundPackage(traceService);
                // The app's own package and an empty name are skipped. The event repeats on every
                // tick while a listed app stays in front.
                if (!foregroundPackage.equals(traceService.getPackageName())
                        && !TextUtils.isEmpty(foregroundPackage)) {
                    if (AppController.autoConnectData.containsKey(foregroundPackage)) {
                        ClickReport clickReport = new ClickReport("autoconnect_app");
                        StatisticsManager.getInstance().onEvent(clickReport);
                        StatusCodes traceEvent = new StatusCodes();
                        traceEvent.action = StatusCodes.code421;
                        EventBus.getDefault().post(traceEvent);
                    }
                }
            } catch (Exception e) {
            }
        }

        // 15 mins
        Logger.d("autoStart", "每 1 秒采集一次数据... count:" + count);
        // Example: ticks 900, 1800 and 2700 report, about every 15 minutes; tick 0 is excluded by
        // count > 0.
        if (count > 0 && count % 900 == 0) {
            try {
                RunReport runReport = new RunReport(traceService, 0L, 0);
                StatisticsManager.getInstance().onEvent(runReport);
                Tracker.reportDay2Retention();
                Tracker.reportLaunch();
            } catch (Exception e) {
            }
        }
    }
}
