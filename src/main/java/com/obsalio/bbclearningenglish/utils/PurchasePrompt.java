/*
 * Decides whether to show a dialog asking the user to buy the app, based on how many times the app
 * was launched and how long ago it was first installed. recordLaunch updates the stored launch
 * count and install date in a private preferences file, then copies them and the opt-out flag into
 * static fields. showPurchaseDialog reads only those static fields, so recordLaunch must run first
 * in each process. The dialog's buttons then write back to the same file, either setting the
 * opt-out flag or clearing the counters.
 */
package com.obsalio.bbclearningenglish.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import com.kury.bbclisteningenglish.R;

import java.util.Date;

public class PurchasePrompt {
    private static final String TAG = PurchasePrompt.class.getSimpleName();
    private static final String PREFERENCE_NAME = "PurchaseThisApp";
    private static final String INSTALL_DATE_COL = "purchase_install_date";
    private static final String LAUNCH_TIMES_COL = "purchase_launch_times";
    private static final String DID_OPT_OUT_COL = "purchase_opt_out";
    /**
     * Until recordLaunch runs, these defaults apply: install date is class-load time, zero
     * launches and not opted out.
     */
    private static Date installDate = new Date();
    private static int launchTimes = 0;
    private static boolean optedOut = false;
    /**
     * Always the default config here: minimum two launches, five-day interval and default strings.
     */
    private static PurchaseConfig config = new PurchaseConfig();

    public static void recordLaunch(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        long installDateMillis = preferences.getLong(INSTALL_DATE_COL, 0L);
        // A stored zero means no install date yet, either on first run or after the neutral button
        // or a cancel removed it. Either way, the countdown restarts from now.
        if (installDateMillis == 0L) {
            Date now = new Date();
            installDateMillis = now.getTime();
            editor.putLong(INSTALL_DATE_COL, installDateMillis);
            new StringBuilder("First install: ").append(now.toString());
        }
        // This local shadows the static field, so the static field is set further down through the
        // class name.
        int launchTimes = preferences.getInt(LAUNCH_TIMES_COL, 0);
        launchTimes += 1;
        editor.putInt(LAUNCH_TIMES_COL, launchTimes);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the reads below already see the new count and date.
        editor.apply();

        // populate configuration
        installDate = new Date(preferences.getLong(INSTALL_DATE_COL, 0L));
        PurchasePrompt.launchTimes = preferences.getInt(LAUNCH_TIMES_COL, 0);
        optedOut = preferences.getBoolean(DID_OPT_OUT_COL, false);
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        new StringBuilder("Install Date: ").append(new Date(prefs.getLong(INSTALL_DATE_COL, 0L)));
        new StringBuilder("Launch Times: ").append(prefs.getInt(LAUNCH_TIMES_COL, 0));
        new StringBuilder("Opt out: ").append(prefs.getBoolean(DID_OPT_OUT_COL, false));
    }

    public static boolean showPurchaseDialog(final Context context, final PurchaseListener listener) {
        boolean showDialog = false;

        if (optedOut) {
            showDialog = false;

        } else {
            // Either condition is enough. With defaults, the second recorded launch shows the
            // dialog, and so does a single launch five or more days after install.
            if (launchTimes >= config.minLaunches) {
                showDialog = true;

            } else {
                // 86,400,000 ms fits in an int, but day is a long, so intervalDays * day is
                // computed in long arithmetic; five days is 432,000,000 ms.
                long day = 1000 * 60 * 60 * 24;
                if (new Date().getTime() - installDate.getTime() >= config.intervalDays * day) {
                    showDialog = true;
                }
            }
        }

        if (showDialog) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            // A resource id of zero in the config means "not set" and falls back to the bundled
            // string.
            int title = config.titleResId != 0 ? config.titleResId : R.string.purchase_dialog_title;
            int message = config.messageResId != 0 ? config.messageResId : R.string.purchase_dialog_message;

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.purchase_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The listener is called before the opt-out is saved. Opt-out is only written
                    // to storage, so the static optedOut flag stays false until the next
                    // recordLaunch.
                    listener.onAccepted();

                    // Opt out
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(DID_OPT_OUT_COL, true);
                    editor.commit();
                }
            });
            builder.setNeutralButton(R.string.purchase_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // "Later" clears only the stored date and count, so the next recordLaunch
                    // treats the app as freshly installed and counts from one again.
                    editor.remove(INSTALL_DATE_COL);
                    editor.remove(LAUNCH_TIMES_COL);
                    editor.commit();
                }
            });
            builder.setNegativeButton(R.string.purchase_dialog_no, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Opt out
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(DID_OPT_OUT_COL, true);
                    editor.commit();
                }
            });
            // Dismissing the dialog without pressing a button (back key or touching outside)
            // resets the counters the same way as the neutral button.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(INSTALL_DATE_COL);
                    editor.remove(LAUNCH_TIMES_COL);
                    editor.commit();
                }
            });
            builder.create().show();
        }

        // The return value tells the caller whether a dialog was shown.
        return showDialog;
    }

    public interface PurchaseListener {
        void onAccepted();
    }

    /**
     * The fields are package-private with no setters here, so they can only be changed from within
     * this package.
     */
    public static final class PurchaseConfig {
        int titleResId = 0;
        int messageResId = 0;
        int intervalDays = 5;
        int minLaunches = 2;

        public PurchaseConfig() {

        }
    }
}
