package com.free.android.vpnova.ui.speed.test;

import com.free.vpn.core.message.StatusCodes;
import com.syvitia.common.Logger;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.l;

import org.greenrobot.eventbus.EventBus;

/**
 * Turns download events into StatusCodes events, using the timing fields of the owning
 * SpeedTester.
 */
final class DownloadListener extends l {
    final PingTask pingTask;

    DownloadListener(PingTask pingTask) {
        this.pingTask = pingTask;
    }

    @Override
    public final void a(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.a(task, soFarBytes, totalBytes);
        Logger.e("getDownLoadData is progress..." + task.Hf());
        long now = System.currentTimeMillis();
        long elapsed = now - pingTask.speedTester.testStartTime;
        // Posts PROGRESS while the whole-second count has not passed the previous call's, and
        // UPDATE otherwise or when testStartTime is 0. With a stored 2, 2900 ms gives PROGRESS and
        // 3100 ms gives UPDATE.
        if (pingTask.speedTester.testStartTime > 0 && elapsed / 1000 < pingTask.speedTester.elapsedSeconds + 1) {
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.ACTION_DOWNLOAD_PROGRESS;
            event.message = String.valueOf(task.Hf());
            EventBus.getDefault().bU(event);
        } else {
            StatusCodes event = new StatusCodes();
            event.action = StatusCodes.ACTION_DOWNLOAD_UPDATE;
            event.message = String.valueOf(task.Hf());
            EventBus.getDefault().bU(event);
        }
        // Stored after the comparison, so the next call compares against this one.
        pingTask.speedTester.elapsedSeconds = (int) (elapsed / 1000);
    }

    @Override
    public final void a(BaseDownloadTask task, Throwable e) {
        super.a(task, e);
        Logger.e("getDownLoadData is error...");
    }

    @Override
    public final void a(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
        super.a(task, etag, isContinue, soFarBytes, totalBytes);
        // The completion speed is measured from this moment, not from testStartTime.
        pingTask.speedTester.downloadStartTime = System.currentTimeMillis();
        Logger.e("getDownLoadData is connected...");
    }

    @Override
    public final void b(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.b(task, soFarBytes, totalBytes);
        Logger.e("getDownLoadData is paused...");
    }

    @Override
    public final void a(BaseDownloadTask task) {
        super.a(task);
        Logger.e("getDownLoadData is completed...");
        // 10 MB test file over the elapsed seconds, converted to megabits per second
        float speed = (float) (10 / ((System.currentTimeMillis() - pingTask.speedTester.downloadStartTime) / 1000.000) * 8);
        StatusCodes event = new StatusCodes();
        event.action = StatusCodes.ACTION_DOWNLOAD_COMPLETE;
        event.message = String.valueOf(speed);
        EventBus.getDefault().bU(event);
    }

    @Override
    public final void b(BaseDownloadTask task) {
        super.b(task);
        Logger.e("getDownLoadData is warn...");
    }
}
