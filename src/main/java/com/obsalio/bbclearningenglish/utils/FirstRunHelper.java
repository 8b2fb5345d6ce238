/*
 * Caches in a static field whether this launch is the first. init copies the stored view-intro
 * flag and clears it in the same call, so from then on the stored flag no longer tells, and
 * isFirstRun returns only the cached copy, which is false until init has run.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;

import com.obsalio.bbclearningenglish.prefs.AppPreferences;

/**
 * Tells whether this launch is the first ever. The state lives in AppPreferences' view-intro
 * flag, which stays true until the first launch clears it.
 */
public final class FirstRunHelper {
    private static boolean firstRun;

    /**
     * Call once per launch, before isFirstRun: reads the flag and clears it for later launches.
     */
    public static void init(Context context) {
        AppPreferences prefs = AppPreferences.getInstance(context);
        firstRun = prefs.isViewIntro();
        if (firstRun) {
            // Cleared only when it was set, so later launches skip the write.
            prefs.clearViewIntro();
        }
    }

    /**
     * True during the first launch ever, as found by the last init.
     */
    public static boolean isFirstRun(Context context) {
        return firstRun;
    }
}
