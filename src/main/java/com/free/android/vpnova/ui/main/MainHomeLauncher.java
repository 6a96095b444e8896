/*
 * Two static entry points open the main home screen: one through a plain intent, the other through
 * the activity's own start helper with a tab and VPN flag.
 */
package com.free.android.vpnova.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class MainHomeLauncher {
    public static void launch(Context context) {
        Intent intent = new Intent(context, MainHomeActivity.class);
        // Clearing the top of the stack and reusing the top instance returns to an existing home
        // screen rather than stacking a new one; the new-task flag lets a non-activity context
        // launch it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launchTab(Activity activity, int tabIndex, boolean startVpn) {
        MainHomeActivity.Companion.start(activity, tabIndex, startVpn);
    }
}
