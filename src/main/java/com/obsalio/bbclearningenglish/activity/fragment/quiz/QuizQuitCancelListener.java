/*
 * Handles the negative button of the quiz quit dialog by dismissing it. VocabularyFragment and its
 * quiz state are left untouched, and the button index is not checked.
 */
package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Cancel button of the "quit the game?" dialog: closes the dialog and keeps the quiz open.
 */
public final class QuizQuitCancelListener implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;

    public QuizQuitCancelListener(VocabularyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
