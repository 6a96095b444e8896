/*
 * Reports the progress and result of the speed-test download as EventBus StatusCodes events.
 * PingTask.doInBackground resets the timing fields of its SpeedTester and attaches a new instance
 * of this listener. The FileDownloader callbacks then read and write those fields: connected
 * stamps downloadStartTime, progress compares the time since testStartTime with elapsedSeconds to
 * pick an event code, and completed turns the total time into a final rate. Errors, pauses and
 * warnings are only logged.
 */
package com.free.android.vpnova.ui.speed.test;

import com.free.vpn.core.message.StatusCodes;
import com.syvitia.util.Logger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;

import org.greenrobot.eventbus.EventBus;

final class DownloadListener extends FileDownloadSampleListener {
    /**
     * Gives access to the SpeedTester whose timing fields this listener shares.
     */
    final PingTask pingTask;

    DownloadListener(PingTask pingTask) {
        this.pingTask = pingTask;
    }

    @Override
    public final void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        Logger.e("getDownLoadData is progress..." + task.getSpeed());
        long now = System.currentTimeMillis();
        // Measured from testStartTime, which PingTask sets just before the download starts.
        long elapsed = now - pingTask.speedTester.testStartTime;
        // Posts code422 (a sample only averaged) while the whole-second count has not passed the
        // previous call's, and code418 (a sample also shown) otherwise or when testStartTime is 0.
        // With a stored 2, 2900 ms gives code422 and 3100 ms gives code418.
        if (pingTask.speedTester.testStartTime > 0 && elapsed / 1000 < pingTask.speedTester.elapsedSeconds + 1) {
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code422;
            event.message = String.valueOf(task.getSpeed());
            EventBus.getDefault().post(event);
        } else {
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.code418;
            event.message = String.valueOf(task.getSpeed());
            EventBus.getDefault().post(event);
        }
        // Whole seconds are stored after each call, so the next call compares against them.
        pingTask.speedTester.elapsedSeconds = (int) (elapsed / 1000);
    }

    @Override
    public final void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
        Logger.e("getDownLoadData is error...");
    }

    @Override
    public final void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        // The final rate in completed is timed from here, so connection setup is left out of it.
        pingTask.speedTester.downloadStartTime = System.currentTimeMillis();
        Logger.e("getDownLoadData is connected...");
    }

    @Override
    public final void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.paused(task, soFarBytes, totalBytes);
        Logger.e("getDownLoadData is paused...");
    }

    @Override
    public final void completed(BaseDownloadTask task) {
        super.completed(task);
        Logger.e("getDownLoadData is completed...");
        // 10 MB test file over the elapsed seconds, converted to megabits per second
        float speed = (float) (10 / ((System.currentTimeMillis() - pingTask.speedTester.downloadStartTime) / 1000.000) * 8);
        StatusCodes event = new StatusCodes();
        event.action = StatusCodes.code423;
        event.message = String.valueOf(speed);
        EventBus.getDefault().post(event);
    }

    @Override
    public final void warn(BaseDownloadTask task) {
        super.warn(task);
        Logger.e("getDownLoadData is warn...");
    }
}
