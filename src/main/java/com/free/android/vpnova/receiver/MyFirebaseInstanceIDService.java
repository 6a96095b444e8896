/*
 * Handles Firebase instance-ID token refreshes: the new token is saved in ConfigPrefs under
 * key_fcm_token and passed to AppsFlyer for uninstall tracking.
 */
package com.free.android.vpnova.receiver;

import com.appsflyer.AppsFlyerLib;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.syvitia.util.Logger;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
        // An exception at any step ends the refresh silently, and the steps after it are skipped.
        try {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Logger.d("FCM Token", "Refreshed token: " + refreshedToken);
            ConfigPrefs.getInstance().putString("key_fcm_token", refreshedToken);
            ConfigPrefs.getInstance().save();
            AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
        } catch (Exception e) {
        }
    }
}
