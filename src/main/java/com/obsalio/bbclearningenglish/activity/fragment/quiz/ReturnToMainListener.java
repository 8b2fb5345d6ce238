/*
 * Dialog button handler that leaves the quiz: it calls the activity's backPressedAfterAd and then
 * dismisses the dialog it was clicked in.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

public final class ReturnToMainListener
        implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;
    final MainActivity activity;

    public ReturnToMainListener(VocabularyFragment fragment, MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.backPressedAfterAd();
        dialog.dismiss();
    }
}
