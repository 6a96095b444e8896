/*
 * Uploads the FCM token through the fragment. When the per-user invite flag is set, it then posts
 * a StatusCodes event with action code436 on the default EventBus.
 */
package com.free.android.vpnova.ui.main

import com.free.vpn.core.message.StatusCodes
import com.free.vpn.core.module.system.ConfigPrefs
import org.greenrobot.eventbus.EventBus

internal class UploadTokenRunnable(private val fragment: MainFragment, private val userKey: String) : Runnable {
    override fun run() {
        fragment.uploadFcmToken()
        if (ConfigPrefs.getInstance().getBoolean(userKey + "is_invite_friend", false)) {
            val event = StatusCodes()
            event.action = StatusCodes.code436
            EventBus.getDefault().post(event)
        }
    }
}
