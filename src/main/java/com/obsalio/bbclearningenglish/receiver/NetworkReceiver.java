/*
 * Rebroadcasts each connectivity change as an "INTERNET_STATUS" intent. Its "STATUS" extra is 0
 * when AppUtils.isOnline reports a connection and 1 otherwise, so other components can listen for
 * that action instead of checking the network themselves.
 */
package com.obsalio.bbclearningenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.bbclearningenglish.utils.AppUtils;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = AppUtils.isOnline(context);
        Intent statusIntent = new Intent("INTERNET_STATUS");
        if (isConnected) {
            statusIntent.putExtra("STATUS", 0);
            context.sendBroadcast(statusIntent);
        } else {
            statusIntent.putExtra("STATUS", 1);
            context.sendBroadcast(statusIntent);
        }
    }
}
