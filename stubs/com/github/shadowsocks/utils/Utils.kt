// Stand-in for the printLog helper of the Shadowsocks VPN engine (com.github.shadowsocks.utils),
// written here because no registry serves the engine. It is Kotlin because the app calls it as a
// Kotlin extension function (e.printLog()), which only a Kotlin declaration provides.
package com.github.shadowsocks.utils

import android.util.Log

/** Logs the throwable as a warning. */
fun Throwable.printLog() {
    Log.w("shadowsocks", this)
}
