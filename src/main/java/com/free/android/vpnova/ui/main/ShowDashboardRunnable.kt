/*
 * Shows the dashboard and fades it in over 400 ms. The stop button and connect text appear 300 ms
 * later, and the rotate animation starts with 1200.
 */
package com.free.android.vpnova.ui.main

import android.view.View
import com.free.android.vpnova.ui.widget.AnimationShowUtils

internal class ShowDashboardRunnable(private val fragment: MainFragment) : Runnable {
    override fun run() {
        fragment.dashboardLayout.visibility = View.VISIBLE
        AnimationShowUtils.fadeByState(fragment.dashboardLayout, AnimationShowUtils.AnimationState.STATE_SHOW, 400)
        fragment.rootView.postDelayed({
            fragment.stopVpnLayout.visibility = View.VISIBLE
            fragment.connectTextView.visibility = View.VISIBLE
        }, 300)
        fragment.startRotateAnim(true, 1200)
    }
}
