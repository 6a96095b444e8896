/*
 * Reports live start, end or back actions: start and end are sent once per current tag, while back
 * is always sent.
 */
package com.free.vpn.core.event;

import android.content.Context;

import com.free.vpn.core.module.system.ConfigPrefs;
import com.syvitia.util.IggIds;
import com.syvitia.libstatistics.report.BaseReporter;

public final class LiveReport extends BaseReporter {

    private final String type = "live";

    /**
     * Set by the caller; null or any value other than start, end or back makes hasPendingData
     * return false.
     */
    public String action;

    @Override
    public final boolean hasPendingData(Context context) {
        // Constant-first equals lets a null action fall through to false. A start is pending while
        // the stored live_start tag differs from IggIds.getCurrentTag().
        if ("start".equals(action)) {
            String liverStartId = ConfigPrefs.getInstance().getString("live_start", "");
            return !liverStartId.equals(IggIds.getCurrentTag());
        } else if ("end".equals(action)) {
            String liverEndId = ConfigPrefs.getInstance().getString("live_end", "");
            return !liverEndId.equals(IggIds.getCurrentTag());
        } else if ("back".equals(action)) {
            return true;
        }
        return false;
    }


    @Override
    public final void onSuccess(Context context) {
        if ("start".equals(action)) {
            ConfigPrefs.getInstance().putString("live_start", IggIds.getCurrentTag());
            ConfigPrefs.getInstance().save();
        } else if ("end".equals(action)) {
            ConfigPrefs.getInstance().putString("live_end", IggIds.getCurrentTag());
            ConfigPrefs.getInstance().save();
        } else if ("back".equals(action)) {
            // Back keeps only the time of its last successful send; this value does not limit
            // sending.
            ConfigPrefs.getInstance().putLong("live_back", System.currentTimeMillis());
            ConfigPrefs.getInstance().save();
        }
    }

    @Override
    public final void onError(Context context, String errorString) {
    }


    @Override
    public final String buildSummary(Context context) {
        return "type=" + type + ";" + "action=" + action + ";" + "time=" + System.currentTimeMillis() + ";";
    }
}
