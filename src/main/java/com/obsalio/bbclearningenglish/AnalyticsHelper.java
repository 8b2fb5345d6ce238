/*
 * Static hub for reporting. sendEvent turns a category, action and label into a raw hit map for
 * the shared Tracker, and logError passes any Throwable to Firebase crash reporting.
 */
package com.obsalio.bbclearningenglish;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide analytics and error reporting. MainActivity sets tracker and firebaseAnalytics in
 * onCreate; events sent before that are dropped.
 */
public final class AnalyticsHelper {
    /**
     * Shared by every caller. sendEvent checks it for null, so events sent while it is unset are
     * skipped without error.
     */
    public static Tracker tracker;
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Sends an event hit with the given category, action and label.
     */
    public static void sendEvent(String category, String action, String label) {
        if (tracker != null) {
            Map<String, String> hit = new HashMap<String, String>();
            // The keys are Measurement Protocol parameter names: &t sets the hit type to event,
            // and &ec, &ea and &el carry the category, action and label.
            hit.put("&t", "event");
            hit.put("&ec", category);
            hit.put("&ea", action);
            hit.put("&el", label);
            tracker.send(hit);
        }
    }

    /**
     * Reports a caught exception to crash reporting.
     */
    public static void logError(Throwable e) {
        // Unlike sendEvent, this has no guard and does not depend on tracker being set.
        FirebaseCrash.report(e);
    }
}
