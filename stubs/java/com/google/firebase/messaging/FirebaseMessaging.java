/*
 * The token is a UUID that is never refreshed or deleted and is not kept across processes, as the
 * library's is.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), which the registry does
 * not serve. The registration token is a random UUID made once per process and handed back on
 * every call; the returned Task is already complete and its listeners run on the main thread.
 * Nothing is registered anywhere: a push reaches the app only when a test delivers a
 * {@link RemoteMessage} to the app's {@link FirebaseMessagingService}.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instancia = new FirebaseMessaging();
    private static String token;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instancia;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }
}
