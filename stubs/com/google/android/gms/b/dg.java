// Stand-in for Google Play services' internal measurement class (com.google.android.gms.b.dg), which can't be
// had here: Play services is not available. It only hands out the analytics handle.
package com.google.android.gms.b;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the Firebase analytics handle in {@code g}.
 */
public final class dg {
    private static dg instance;

    public final FirebaseAnalytics g;

    private dg(Context context) {
        this.g = FirebaseAnalytics.getInstance(context);
    }

    public static synchronized dg a(Context context) {
        if (instance == null) {
            instance = new dg(context);
        }
        return instance;
    }
}
