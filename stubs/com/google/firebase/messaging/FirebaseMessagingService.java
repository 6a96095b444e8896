// Stand-in for com.google.firebase.messaging.FirebaseMessagingService of the Firebase SDK,
// written here because Firebase is an outside service that can't be had here. Messages reach it
// only from whoever builds a RemoteMessage and hands it over (a test).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hears new messaging tokens and incoming messages. */
public class FirebaseMessagingService extends Service {

    /** Called with a new token; does nothing unless overridden. */
    public void onNewToken(String token) {
    }

    /** Called with a message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
