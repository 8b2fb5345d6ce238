/*
 * Runs on a worker thread started by FollowMenuListener. It resolves the category's topic slug,
 * subscribes to it through Firebase Messaging, saves the followed state and posts FollowDone to
 * the UI thread. Any exception is logged and FollowFailed is posted instead. If posting
 * FollowFailed also fails, that error is logged too.
 */
package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;

/**
 * Background subscribe step. The topic comes from getProgramSlug, the value that also decides whether
 * the item is shown.
 */
final class FollowTask implements Runnable {
    final FollowMenuListener listener;
    final ProgressDialog dialog;

    FollowTask(FollowMenuListener listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // If getProgramSlug or subscribeToTopic throws, the catch block skips both the save
            // and the success step.
            String slug = ProgramCatalog.getProgramSlug(this.listener.fragment.categoryId);
            FirebaseMessaging.getInstance().subscribeToTopic(slug);
            // Following is stored only after subscribeToTopic returns without throwing.
            this.listener.fragment.settings.setFollowFeature(this.listener.fragment.categoryId, true);
            // If the fragment is detached at this point, getActivity() is null and the catch block
            // runs even though the state was already saved.
            this.listener.fragment.getActivity().runOnUiThread(new FollowDone(this));
        } catch (Exception ex) {
            // The error is logged before any UI work, so it is reported even when the failure step
            // cannot be posted.
            AnalyticsHelper.logError(ex);
            try {
                // A detached fragment makes this call throw, and the error is logged, as in the
                // unsubscribe path.
                this.listener.fragment.getActivity().runOnUiThread(new FollowFailed(this));
            } catch (Exception ex2) {
                AnalyticsHelper.logError(ex2);
            }
        }
    }
}
