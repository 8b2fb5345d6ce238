package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Cancel button of the "quit the game?" dialog: closes the dialog and keeps the flash cards open.
 */
public final class FlashCardFragment$5 implements DialogInterface.OnClickListener {
    final FlashCardFragment fragment;

    public FlashCardFragment$5(FlashCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
