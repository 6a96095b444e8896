// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services base,
// written here because Play services are an outside service that can't be had here.
package com.google.android.gms.common;

/** Play services status codes. */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
