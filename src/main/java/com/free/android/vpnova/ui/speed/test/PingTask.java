/*
 * Starts one speed-test download in the background and hands its download id to the SpeedTester's
 * callback. doInBackground resets the shared timing fields, removes earlier files and tasks, and
 * starts the download with a DownloadListener bound to this task.
 */
package com.free.android.vpnova.ui.speed.test;

import com.free.vpn.core.task.ReportTask;
import com.syvitia.app.common.AppConstants;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

final class PingTask extends ReportTask {
    final SpeedTester speedTester;
    final String path;

    PingTask(SpeedTester speedTester, String path) {
        this.speedTester = speedTester;
        this.path = path;
    }

    @Override
    public final void onPostExecute(Object result) {
        Integer downloadId = (Integer) result;
        if (speedTester.callback != null) {
            speedTester.callback.onPingResult(downloadId);
        }
    }

    @Override
    public final Integer doInBackground(Object param) {
        // Reset so that a second run does not reuse timing from the first.
        speedTester.downloadStartTime = 0;
        speedTester.testStartTime = System.currentTimeMillis();
        speedTester.elapsedSeconds = 0;
        // Removing the file and its .temp copy keeps the download from resuming earlier data.
        new File(path).delete();
        new File(path + ".temp").delete();
        FileDownloader.getImpl();
        FileDownloader.getImpl().pauseAll();
        FileDownloadServiceProxy.getImpl().clearAllTaskData();
        FileDownloader.getImpl();
        return FileDownloader.getImpl().create(AppConstants.SPEED_TEST_URL).setPath(path, false).setCallbackProgressTimes(300).setMinIntervalUpdateSpeed(400).setListener(new DownloadListener(this)).start();
    }
}
