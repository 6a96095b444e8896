// Stand-in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK, written here because attribution
// is an outside service that can't be had here. No network.
package com.appsflyer;

import android.content.Context;

/** The attribution SDK. */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;

    private AppsFlyerLib() {
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /** Would send the messaging token for uninstall tracking; there is no service here to send to. */
    public void updateServerUninstallToken(Context context, String token) {
    }
}
