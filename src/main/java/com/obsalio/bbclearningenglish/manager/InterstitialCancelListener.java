/*
 * Handles the interstitial dialog's cancel button: it closes the dialog and then reports onCancel.
 * dismiss does not fire the dialog's own cancel listener, so the callback runs once.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.view.View;

public final class InterstitialCancelListener implements View.OnClickListener {
    final HomeAdsManager owner;
    final Dialog dialog;
    final HomeAdsManager.Callback callback;

    public InterstitialCancelListener(HomeAdsManager homeAdsManager, Dialog dialog, HomeAdsManager.Callback callback) {
        owner = homeAdsManager;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        callback.onCancel();
    }
}
