/*
 * Asks the fragment to schedule auto-disconnect, unless the user has already stopped the
 * connection.
 */
package com.free.android.vpnova.ui.main

internal class ScheduleAutoDisconnectRunnable(private val fragment: MainFragment) : Runnable {
    override fun run() {
        if (fragment.userStopped) {
            return
        }
        fragment.scheduleAutoDisconnect(true)
    }
}
