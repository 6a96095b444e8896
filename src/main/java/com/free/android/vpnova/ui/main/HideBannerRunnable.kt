/*
 * Stops any animation on the data layout, hides it, and then shows the dashboard with
 * showDashboard(true).
 */
package com.free.android.vpnova.ui.main

import android.view.View

class HideBannerRunnable(private val fragment: MainFragment , private val flag:Boolean = true):Runnable {
    override fun run() {
        fragment.dataLayout.clearAnimation();
        fragment.dataLayout.setVisibility(View.GONE);
        fragment.showDashboard(true);
    }
}
