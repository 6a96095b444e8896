// Stand-in for com.google.firebase.analytics.FirebaseAnalytics of the Firebase SDK, written here
// because Firebase is an outside service that can't be had here. No network.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

/** Analytics: events go nowhere and nothing is kept. */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Drops the event: there is no analytics service here. */
    public void logEvent(String name, Bundle params) {
    }
}
