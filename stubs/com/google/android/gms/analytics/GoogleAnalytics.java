// Stand-in for Google Analytics (Play services), which can't be had here:
// Play services is not available. Trackers only record their hits.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Makes {@link Tracker}s.
 */
public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
