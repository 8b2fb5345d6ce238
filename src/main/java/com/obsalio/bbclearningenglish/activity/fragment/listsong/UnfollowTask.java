/*
 * Does the reverse of the follow path on a worker thread started by FollowMenuListener. It looks
 * up the category's topic slug, unsubscribes from it, saves the category as not followed and posts
 * UnfollowDone. Any exception is logged and UnfollowFailed is posted instead.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;

/**
 * Runs off the main thread. It unsubscribes from the program's topic, then records the new state.
 */
final class UnfollowTask implements Runnable {
    final FollowMenuListener listener;
    final ProgressDialog dialog;

    UnfollowTask(FollowMenuListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // The slug comes from getProgramSlug for the same categoryId that FollowTask used, so
            // both tasks act on the same topic.
            String slug = ProgramCatalog.getProgramSlug(this.listener.fragment.categoryId);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(slug);
            // The state is saved only after the unsubscribe call returns without throwing, so a
            // failure leaves the stored state as it was.
            this.listener.fragment.settings.setFollowFeature(this.listener.fragment.categoryId, false);
            // If getActivity() is null here, the state is already saved as unfollowed, and the
            // catch block then logs the error and tries to post again.
            this.listener.fragment.getActivity().runOnUiThread(new UnfollowDone(this));
        } catch (Exception ex) {
            AnalyticsHelper.logError(ex);
            try {
                // getActivity() returns null once the fragment is detached. The resulting
                // exception is logged instead of escaping the thread.
                this.listener.fragment.getActivity().runOnUiThread(new UnfollowFailed(this));
            } catch (Exception ex2) {
                AnalyticsHelper.logError(ex2);
            }
        }
    }
}
