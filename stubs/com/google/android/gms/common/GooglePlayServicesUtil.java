// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services base,
// written here because Play services are an outside service that can't be had here. It reports
// Play services as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

/** Play services availability. */
public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** Always ConnectionResult.SUCCESS: the stand-in services are always there. */
    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No status is one the user can fix: the only status reported is SUCCESS. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    /** No dialog: there is no error to fix. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
