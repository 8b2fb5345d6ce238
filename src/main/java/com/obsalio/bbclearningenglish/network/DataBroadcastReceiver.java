/*
 * Turns the notification's Cancel broadcast into a static flag in DownloadService. The receiver
 * does not stop the service itself; the service is expected to see the flag.
 */
package com.obsalio.bbclearningenglish.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsalio.bbclearningenglish.services.DownloadService;

/**
 * Receives the Cancel action of the download notification and tells DownloadService to stop;
 * the service drops the notification when it sees the flag.
 */
public class DataBroadcastReceiver extends BroadcastReceiver {
    /**
     * Must match the action of the intent that the notification's Cancel button sends, or the flag
     * is never set.
     */
    private static final String ACTION_CANCEL_DOWNLOAD = "com.obsalio.bbclearningenglish.ACTION_CANCEL_DOWNLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
            // Broadcasts with any other action are ignored.
            DownloadService.cancelled = true;
        }
    }
}
