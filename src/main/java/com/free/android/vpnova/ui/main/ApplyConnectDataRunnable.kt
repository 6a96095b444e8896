/*
 * Pushes the presenter's connection info into one of two VPN backends, chosen by
 * MainFragment.vpnMode. In "open" mode it parses the remote config text into a VpnProfile, adds
 * the credentials and an allowed-app set read from prefs, registers it as the temporary profile
 * and starts its service, then returns. Any failure on that path ends the run with no fallback. In
 * any other mode it writes the server into the Shadowsocks profile with id 666 and reloads the
 * service.
 */
package com.free.android.vpnova.ui.main

import android.content.Context
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import com.free.android.vpnova.ui.main.connect.VpnConnectPresenter
import com.free.vpn.core.module.system.ConfigPrefs
import com.freevpn.android.nova.R
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.database.ProfileManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.blinkt.openvpn.VpnProfile
import de.blinkt.openvpn.core.ConfigParser
import java.io.IOException
import java.io.StringReader
import java.util.Locale

internal class ApplyConnectDataRunnable(private val fragment: MainFragment) : Runnable {
    override fun run() {
        val connectInfo = (fragment.presenter as VpnConnectPresenter).connectInfo
        // OpenVPN mode: import the config and start the OpenVPN service
        if (MainFragment.vpnMode == "open") {
            try {
                val config = connectInfo.remoteaccess
                // Starts as an empty map so a failed parse still gives an empty app set.
                var allowedApp: Map<String, String>? = HashMap()
                val list = ConfigPrefs.getInstance().getString("key_enable_connect_data", "")
                try {
                    val type = object : TypeToken<Map<String, String>>() {
                    }.type
                    allowedApp = Gson().fromJson(list, type)
                } catch (e: java.lang.Exception) {
                }
                // Gson returns null for an empty pref string, so this covers the case where
                // nothing was stored.
                if (allowedApp == null) {
                    allowedApp = HashMap()
                }
                val allowedAppVpn = HashSet<String>()
                // Only the map values are kept and keys are ignored, so {"a":"x","b":"x"} becomes
                // the set {"x"}.
                for ((_, value) in allowedApp.entries) {
                    allowedAppVpn.add(value)
                }
                val activity: Context = fragment.getSafeActivity()
                val method = connectInfo.method
                val password = connectInfo.password
                // Thrown exceptions here and below are caught by the outer catch, which just
                // returns.
                if (TextUtils.isEmpty(config)) {
                    throw RemoteException("config is empty")
                }
                val vp = ConfigParser()
                try {
                    vp.parseConfig(StringReader(config))
                    val profile: VpnProfile = vp.convertProfile()
                    profile.mName = Build.MODEL
                    // checkProfile returns a string resource id; anything other than
                    // no_error_found aborts with that message.
                    if (profile.checkProfile(activity) != R.string.no_error_found) throw RemoteException(
                        activity.getString(profile.checkProfile(activity))
                    )
                    profile.mProfileCreator = activity.packageName
                    // The connect info's method and password fill the profile's username and
                    // password fields.
                    profile.mUsername = method
                    profile.mPassword = password
                    profile.mAllowedAppsVpn = allowedAppVpn
                    de.blinkt.openvpn.core.ProfileManager.setTemporaryProfile(profile)
                    activity.startService(profile.prepareStartService(activity))
                    // Returning here keeps the Shadowsocks branch from also running.
                    return
                } catch (e2: IOException) {
                    throw RemoteException(e2.message)
                } catch (e3: ConfigParser.ConfigParseError) {
                    throw RemoteException(e3.message)
                }
            } catch (ex: java.lang.Exception) {
                return
            }
        }
        // Shadowsocks mode: store the server in the fixed profile and restart the service
        try {
            // If switchProfile gives null, no fields are written, but the service is still
            // reloaded.
            val profile: Profile? = com.github.shadowsocks.Core.switchProfile(666L)
            if (profile != null) {
                profile.name = fragment.getResources().getString(R.string.igg_app_name_link)
                profile.setHost(connectInfo.ip)
                profile.remotePort = connectInfo.port
                profile.setMethod(connectInfo.method.lowercase(Locale.getDefault()))
                profile.setPassword(connectInfo.password)
                // The raw JSON string from prefs is stored as is, not parsed as in the OpenVPN
                // branch.
                profile.setIndividual(
                    ConfigPrefs.getInstance().getString("key_enable_connect_data", "")
                )
                // Updates the profile if one with id 666 exists, otherwise creates it.
                if (ProfileManager.getProfile(666L) != null) {
                    ProfileManager.updateProfile(profile)
                } else {
                    ProfileManager.createProfile(profile)
                }
            }
            com.github.shadowsocks.Core.reloadService()
        } catch (ex: java.lang.Exception) {
        }
    }
}
