package com.obsalio.bbclearningenglish.activity.fragment.listsong;

import android.app.ProgressDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;

/**
 * Background subscribe step. The topic comes from getProgramSlug, the value that also decides whether
 * the item is shown.
 */
final class SubCategoryFragment$1$2 implements Runnable {
    final SubCategoryFragment$1 listener;
    final ProgressDialog dialog;

    SubCategoryFragment$1$2(SubCategoryFragment$1 listener, ProgressDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            String slug = ProgramCatalog.getProgramSlug(this.listener.fragment.categoryId);
            FirebaseMessaging.getInstance().subscribeToTopic(slug);
            // Following is stored only after subscribeToTopic returns without throwing.
            this.listener.fragment.settings.setFollowFeature(this.listener.fragment.categoryId, true);
            this.listener.fragment.getActivity().runOnUiThread(new SubCategoryFragment$1$2$1(this));
        } catch (Exception ex) {
            AnalyticsHelper.logError(ex);
            try {
                // A detached fragment makes this call throw, and the error is logged, as in the
                // unsubscribe path.
                this.listener.fragment.getActivity().runOnUiThread(new SubCategoryFragment$1$2$2(this));
            } catch (Exception ex2) {
                AnalyticsHelper.logError(ex2);
            }
        }
    }
}
