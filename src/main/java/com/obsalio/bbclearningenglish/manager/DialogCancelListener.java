/*
 * Forwards a cancel of the interstitial dialog to the caller's Callback.onCancel. The owner
 * reference is stored but not read in this handler.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final HomeAdsManager owner;
    final HomeAdsManager.Callback callback;

    public DialogCancelListener(HomeAdsManager homeAdsManager, HomeAdsManager.Callback callback) {
        owner = homeAdsManager;
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        callback.onCancel();
    }
}
