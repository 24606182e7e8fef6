/*
 * Every call only writes a log line, and keys are not attached to any later report.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which the registry does not
 * serve. Nothing is sent anywhere: keys, log lines and exceptions are written to the Android log
 * under the tag "Crashlytics".
 */
public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instancia = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instancia;
    }

    public void log(String mensaje) {
        Log.i(TAG, String.valueOf(mensaje));
    }

    public void recordException(Throwable error) {
        Log.e(TAG, "Excepción registrada", error);
    }

    public void setCustomKey(String llave, String valor) {
        Log.d(TAG, llave + " = " + valor);
    }
}
