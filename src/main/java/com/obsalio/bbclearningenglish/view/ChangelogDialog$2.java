package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

/**
 * The changelog's close button.
 */
public final class ChangelogDialog$2 implements DialogInterface.OnClickListener {
    final ChangelogDialog owner;

    public ChangelogDialog$2(ChangelogDialog changelogDialog) {
        owner = changelogDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
