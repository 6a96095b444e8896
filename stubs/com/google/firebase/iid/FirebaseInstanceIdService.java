// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService of the Firebase SDK, written
// here because Firebase is an outside service that can't be had here and no registry serves this
// legacy class.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Hears that the messaging token changed (onTokenRefresh). */
public class FirebaseInstanceIdService extends Service {

    /** Called when the token changes; does nothing unless overridden. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
