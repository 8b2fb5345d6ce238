package com.obsalio.bbclearningenglish.activity.fragment.quiz;

import android.content.DialogInterface;

/**
 * Cancel button of the "quit the game?" dialog: closes the dialog and keeps the quiz open.
 */
public final class VocabularyFragment$5 implements DialogInterface.OnClickListener {
    final VocabularyFragment fragment;

    public VocabularyFragment$5(VocabularyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
