// Stand-in for com.github.shadowsocks.net.NetworkHelper of the Shadowsocks VPN engine, written
// here because no registry serves the engine.
package com.github.shadowsocks.net;

import android.content.Context;
import android.net.ConnectivityManager;

import com.github.shadowsocks.Core;

/** The network check: it needs the connectivity service, got once by prepare(). */
public final class NetworkHelper {
    private static ConnectivityManager connectivity;

    private NetworkHelper() {
    }

    public static synchronized boolean isReady() {
        return connectivity != null;
    }

    public static synchronized void prepare() {
        connectivity = (ConnectivityManager) Core.app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
