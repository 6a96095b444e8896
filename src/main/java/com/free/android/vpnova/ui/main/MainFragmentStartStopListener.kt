/*
 * Maps the circle control's start and stop callbacks to MainFragment: start begins a connection,
 * and stop calls stopVpn(true).
 */
package com.free.android.vpnova.ui.main

import com.free.android.vpnova.ui.widget.SuperCircleView

class MainFragmentStartStopListener(private val fragment:MainFragment): SuperCircleView.StartStopListener {
    override fun onStart() {
        fragment.startConnect();
    }

    override fun onStop() {
        fragment.stopVpn(true);
    }

}
