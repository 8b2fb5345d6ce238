/*
 * Runs when the changelog dialog is dismissed. It finds the dialog's frame by id and calls destroy
 * on a WebView that is that frame's first child. A destroyed WebView must not be used again.
 */
package com.obsalio.bbclearningenglish.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kury.bbclisteningenglish.R;

/**
 * Once the changelog is gone, destroys the WebView that showed it.
 */
public final class ChangelogDismissListener implements DialogInterface.OnDismissListener {
    final ChangelogDialog owner;

    public ChangelogDismissListener(ChangelogDialog changelogDialog) {
        owner = changelogDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The dialog's custom view (the WebView) sits in its "custom" frame.
        View custom = ((Dialog) dialog).findViewById(R.id.custom);
        // A null lookup fails the instanceof test too, so a dialog without that frame, or with
        // something other than a WebView in it, is left alone.
        if (custom instanceof ViewGroup && ((ViewGroup) custom).getChildAt(0) instanceof WebView) {
            ((WebView) ((ViewGroup) custom).getChildAt(0)).destroy();
        }
    }
}
