/*
 * Handles cancelling of the changelog dialog by dismissing the DialogInterface it receives,
 * whichever dialog that is.
 */
package com.obsalio.bbclearningenglish.view;

import android.content.DialogInterface;

/**
 * Back or a tap outside the changelog closes it.
 */
public final class ChangelogCancelListener implements DialogInterface.OnCancelListener {
    final ChangelogDialog owner;

    public ChangelogCancelListener(ChangelogDialog changelogDialog) {
        owner = changelogDialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
