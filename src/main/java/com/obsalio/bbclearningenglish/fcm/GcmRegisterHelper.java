/*
 * Starts push-topic subscription without blocking the calling thread. The work runs on a new plain
 * thread, and any failure is only logged.
 */
package com.obsalio.bbclearningenglish.fcm;

import android.app.Activity;
import android.content.Context;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

/**
 * Registers for push messages by subscribing the followed topics on a background thread.
 */
public final class GcmRegisterHelper {

    public static void register(Activity activity) {
        // The application context is captured so the thread does not hold on to the activity.
        final Context context = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TopicSubscriber.subscribeTopics(context);
                } catch (Exception e) {
                    AnalyticsHelper.logError(e);
                }
            }
        }).start();
    }
}
