/*
 * Writes every in-memory event buffer to its file before reporting, by handing the context to
 * StatisticsController.flush.
 */
package com.syvitia.libstatistics.sync;

import android.content.Context;

import com.syvitia.libstatistics.control.StatisticsController;

/**
 * Brings the agent's files up to date with the in-memory buffers, so that the reporters run
 * next (ClickReporter, FrameReporter) send everything that is due.
 */
public final class SyncManager {
    private static final SyncManager instance = new SyncManager();

    private SyncManager() {
    }

    public static SyncManager getInstance() {
        return instance;
    }

    public void sync(Context context) {
        // A null context writes nothing.
        StatisticsController.getInstance().flush(context);
    }
}
