/*
 * Application subclass that creates one Google Analytics Tracker per process from TRACKING_ID and
 * returns that same instance on every later call.
 */
package com.obsalio.bbclearningenglish;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application. It owns the analytics tracker that MainActivity hands to
 * {@link AnalyticsHelper}.
 */
public class MyApp extends Application {
    /** Analytics property the tracker reports to. */
    private static final String TRACKING_ID = "UA-00000000-0";

    /**
     * Stays null until getDefaultTracker first runs, and is guarded by this object's lock.
     */
    private Tracker tracker;

    /**
     * Made on first use and kept for the life of the process.
     */
    public synchronized Tracker getDefaultTracker() {
        // Because the method is synchronized, the check and the assignment are atomic, so two
        // threads calling at once still share a single Tracker.
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
