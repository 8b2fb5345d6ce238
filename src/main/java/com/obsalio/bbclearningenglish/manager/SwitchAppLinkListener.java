/*
 * Opens the store for the switch-app url through the owning UpdateManager's current context,
 * tagged with a fixed label. The dialog and button arguments are not used.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.DialogInterface;

import com.obsalio.bbclearningenglish.utils.AppUtils;

public final class SwitchAppLinkListener implements DialogInterface.OnClickListener {
    final UpdateManager owner;
    final String url;

    public SwitchAppLinkListener(UpdateManager updateManager, String url) {
        owner = updateManager;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppUtils.openStore(owner.context, url, "bbcv3_switch_update");
    }
}
