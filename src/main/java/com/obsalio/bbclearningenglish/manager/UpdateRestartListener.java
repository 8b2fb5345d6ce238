/*
 * Button handler for the update dialog. When built with restart true, it sends the user home and
 * ends the app's process; with false, the click does nothing here. The owning UpdateManager's
 * context is read at click time.
 */
package com.obsalio.bbclearningenglish.manager;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.obsalio.bbclearningenglish.AnalyticsHelper;

public final class UpdateRestartListener implements DialogInterface.OnClickListener {
    final UpdateManager owner;
    final boolean restart;

    public UpdateRestartListener(UpdateManager updateManager, boolean restart) {
        owner = updateManager;
        this.restart = restart;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (restart) {
            // Sends the user to the home screen, then kills the app's process.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            owner.context.startActivity(intent);
            try {
                // killProcess on the app's own pid ends the process, so on success nothing after
                // it runs. A failure is logged.
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                AnalyticsHelper.logError(e);
            }
        }
    }
}
