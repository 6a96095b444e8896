// Stand-in for com.google.firebase.FirebaseApp of the Firebase SDK, written here because Firebase
// is an outside service that can't be had here (and no registry serves the legacy instance-id
// API the app calls). No network.
package com.google.firebase;

import android.content.Context;

/** The app's Firebase instance. */
public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Makes the app's instance once; later calls return the same one. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // This stub never returns null, while the SDK's initializeApp returns null when no
        // Firebase options are configured for the app.
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
