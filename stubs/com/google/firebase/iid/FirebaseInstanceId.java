// Stand-in for com.google.firebase.iid.FirebaseInstanceId of the Firebase SDK, written here
// because Firebase is an outside service that can't be had here and no registry serves the
// legacy instance-id API the app calls. No network.
package com.google.firebase.iid;

import java.util.UUID;

/** The app's instance id and its messaging token. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    /**
     * This stub makes a new random token in each process, while the SDK's token comes from
     * Firebase and is kept across restarts.
     */
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The messaging token: a random id, the same on every call. */
    public String getToken() {
        return token;
    }
}
