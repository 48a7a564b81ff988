package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which is not served here: a
 * plain Service whose onMessageReceived a subclass overrides; a push is delivered by calling it
 * with a RemoteMessage built from its data.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called for each push message; does nothing unless overridden.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null here; the library's service returns its own binder.
        return null;
    }
}
