/*
 * Handles the interstitial dialog's confirm button. It opens the store page for the owner's
 * interstitial pid under the given tag, dismisses the dialog, and then reports onConfirm to the
 * caller.
 */
package com.obsalio.bbclearningenglish.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obsalio.bbclearningenglish.utils.AppUtils;

public final class InterstitialConfirmListener implements View.OnClickListener {
    final HomeAdsManager owner;
    final Context context;
    final String tag;
    final Dialog dialog;
    final HomeAdsManager.Callback callback;

    public InterstitialConfirmListener(HomeAdsManager homeAdsManager, Context context, String tag, Dialog dialog, HomeAdsManager.Callback callback) {
        owner = homeAdsManager;
        this.context = context;
        this.tag = tag;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        // interstitialAd is read at click time, not when the dialog was built, so this uses
        // whatever loadInterstitial last set.
        AppUtils.openMarketApp(context, owner.interstitialAd.pid, tag);
        dialog.dismiss();
        callback.onConfirm();
    }
}
