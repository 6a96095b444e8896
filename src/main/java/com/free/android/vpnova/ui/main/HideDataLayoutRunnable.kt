/*
 * Hides the fragment's data layout by setting it to GONE.
 */
package com.free.android.vpnova.ui.main

import android.view.View

internal class HideDataLayoutRunnable(private val fragment: MainFragment) : Runnable {
    override fun run() {
        fragment.dataLayout.visibility = View.GONE
    }
}
