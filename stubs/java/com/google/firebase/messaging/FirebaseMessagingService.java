/*
 * Nothing calls onMessageReceived here, while the library calls it when a push arrives.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase.messaging),
 * which the registry does not serve. A plain Service the manifest can declare; a test delivers a
 * push by calling {@link #onMessageReceived(RemoteMessage)} on the created service.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
