/*
 * Dismisses the dialog whatever button index arrives, so this one listener can serve any button it
 * is set on.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

/**
 * The changelog's close button.
 */
public final class ChangelogCloseListener implements DialogInterface.OnClickListener {
    final ChangelogDialog owner;

    public ChangelogCloseListener(ChangelogDialog changelogDialog) {
        owner = changelogDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
