/*
 * When any button of the dialog it is attached to is pressed, calls backPressedAfterAd on the
 * given MainActivity and then dismisses the dialog; which button was pressed is not checked.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.activity.MainActivity;

public final class BackPressedDialogListener implements DialogInterface.OnClickListener {
    final FlashCardFragment fragment;
    final MainActivity activity;

    public BackPressedDialogListener(final FlashCardFragment fragment, final MainActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.backPressedAfterAd();

        dialog.dismiss();
    }
}
