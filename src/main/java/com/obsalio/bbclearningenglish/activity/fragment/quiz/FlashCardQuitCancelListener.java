/*
 * Handles the negative button of the flash card quit dialog by dismissing it. FlashCardFragment
 * and its game state are left untouched, and which button was pressed is never checked.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Cancel button of the "quit the game?" dialog: closes the dialog and keeps the flash cards open.
 */
public final class FlashCardQuitCancelListener implements DialogInterface.OnClickListener {
    final FlashCardFragment fragment;

    public FlashCardQuitCancelListener(FlashCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
