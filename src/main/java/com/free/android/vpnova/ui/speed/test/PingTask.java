package com.free.android.vpnova.ui.speed.test;

import com.free.vpn.core.task.ReportTask;
import com.liulishuo.filedownloader.m;
import com.liulishuo.filedownloader.p;

import java.io.File;

/**
 * Runs the download speed test into path on a background task and returns the Integer from
 * start().
 */
final class PingTask extends ReportTask {
    final SpeedTester speedTester;
    final String path;

    PingTask(SpeedTester speedTester, String path) {
        this.speedTester = speedTester;
        this.path = path;
    }

    @Override
    public final void onSuccess(Object result) {
        Integer downloadId = (Integer) result;
        // The callback can be null because SpeedTester accepts any value in its constructor.
        if (speedTester.callback != null) {
            speedTester.callback.onPingResult(downloadId);
        }
    }

    @Override
    public final Integer doInBackground(Object param) {
        // Timing fields are reset before the download starts so DownloadListener measures only
        // this run.
        speedTester.downloadStartTime = 0;
        speedTester.testStartTime = System.currentTimeMillis();
        speedTester.elapsedSeconds = 0;
        // Removes any leftover file at path or path.temp from an earlier run.
        new File(path).delete();
        new File(path + ".temp").delete();
        p.HO();
        p.HP();
        m.a.HK().clearAllTaskData();
        p.HO();
        return p.ep("http://speedcheck.cdn.on.net/10meg.test").q(path, false).gs(300).gr(400).a(new DownloadListener(this)).start();
    }
}
