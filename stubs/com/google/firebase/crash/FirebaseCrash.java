// Stand-in for Firebase Crash Reporting, which can't be had here:
// the Firebase SDK needs Google Play services and a Firebase project. Reports only go to the log.
package com.google.firebase.crash;

import android.util.Log;

/**
 * Writes crash reports to the log under the tag "FirebaseCrash".
 */
public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
