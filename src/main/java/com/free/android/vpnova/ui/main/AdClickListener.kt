/*
 * Listener for ads on the main fragment: a click sends AdRequestReport(1) to StatisticsManager,
 * while closing an ad only runs the base behaviour.
 */
package com.free.android.vpnova.ui.main

import com.free.vpn.core.event.AdRequestReport
import com.google.android.gms.ads.AdListener
import com.syvitia.libstatistics.StatisticsManager

class AdClickListener(private val fragment: MainFragment): AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
    }

    override fun onAdClicked() {
        super.onAdClicked()
        StatisticsManager.getInstance().onEvent(AdRequestReport(1))
    }
}
