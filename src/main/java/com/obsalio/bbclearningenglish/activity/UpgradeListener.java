/*
 * Dialog button listener that opens MainActivity's redeem dialog for remove_ads, whichever button
 * was pressed.
 */
package com.obsalio.bbclearningenglish.activity;

import android.content.DialogInterface;

public final class UpgradeListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public UpgradeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showRedeemDialog("remove_ads");
    }
}
