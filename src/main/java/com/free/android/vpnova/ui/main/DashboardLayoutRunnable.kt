/*
 * Sizes the dashboard parts to fragment.dashboardOffset and then rebuilds the circle view. The
 * light bar and the circle become squares of that size, and the start and stop layouts take it as
 * their height.
 */
package com.free.android.vpnova.ui.main

import android.widget.RelativeLayout

class DashboardLayoutRunnable(private val fragment: MainFragment): java.lang.Runnable {
    override fun run() {
        // Layout params are edited in place and never set back on the views. Example: an offset of
        // 300 px makes the light bar and circle 300×300 and the start and stop layouts 300 tall,
        // with their widths unchanged.
        val lightLayoutparams = fragment.lightBarView.layoutParams as RelativeLayout.LayoutParams
        lightLayoutparams.width = fragment.dashboardOffset
        lightLayoutparams.height = fragment.dashboardOffset
        val startParams = fragment.startLayout.layoutParams as RelativeLayout.LayoutParams
        startParams.height = fragment.dashboardOffset
        val stopParams = fragment.stopLayout.layoutParams as RelativeLayout.LayoutParams
        stopParams.height = fragment.dashboardOffset
        val circleParams = fragment.circleShapeView.getLayoutParams() as RelativeLayout.LayoutParams
        circleParams.width = fragment.dashboardOffset
        circleParams.height = fragment.dashboardOffset
        fragment.circleShapeView.size = fragment.dashboardOffset
        fragment.circleShapeView.height = fragment.dashboardOffset
        // The circle view drops its children and is re-initialised, so it rebuilds at the new
        // size and height.
        fragment.circleShapeView.removeAllViews()
        fragment.circleShapeView.invalidate()
        fragment.circleShapeView.init(fragment.circleShapeView.getContext())

    }
}
