package com.obsalio.bbclearningenglish.utils.alarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.config.ReminderSetting;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;

/**
 * Handles the repeating reminder broadcast. Each firing reads the reminder settings, then either
 * posts a notification that opens MainActivity and increments a stored count, or cancels the
 * alarm. The count is kept in ReminderManager's preferences file, so the number of notifications
 * stays capped at the setting's maxTimes across firings and process restarts.
 */
public class ReminderAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent || null == intent.getAction()) {
            return;
        }

        // The action is compared case-insensitively; any other action is ignored.
        if (intent.getAction().equalsIgnoreCase(ReminderManager.ACTION_FIRE_ALARM)) {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            ReminderSetting reminderSetting = appPreferences.getAppConfig().getReminderSetting();

            ReminderManager reminderManager = ReminderManager.getInstance(context);
            // getInstance also points the singleton at this receiver's context, so getAlarmCount
            // and cancelAlarm below use it.
            reminderManager.reminderSetting = reminderSetting;

            if (null != reminderManager.reminderSetting) {

                // Verify alarm count, is it already up from limit value?
                int nAlarm = reminderManager.getAlarmCount();
                // With maxTimes 3, firings see counts 0, 1 and 2, post notifications and store 1,
                // 2 and 3. The fourth firing sees 3 and cancels the alarm.
                if (nAlarm < reminderManager.reminderSetting.maxTimes) {

                    // Increase alarm count
                    SharedPreferences.Editor editor = ReminderManager.getPrefs(context).edit();
                    editor.putInt("PROPERTY_NALARM", ++nAlarm);
                    // commit writes synchronously, so the new count is on disk before the
                    // notification is posted.
                    editor.commit();

                    // Create Notification

                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setSmallIcon(R.mipmap.app_icon)
                                    .setContentTitle("Improve your English skills")
                                    .setContentText("Let's listen to English and improve your English!")
                                    .setAutoCancel(true)
                                    .setContentIntent(contentIntent);

                    // Build and fire notification
                    NotificationManager mNotifyMgr = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The fixed id 101 means each reminder replaces the previous one instead of
                    // stacking.
                    mNotifyMgr.notify(101, mBuilder.build());
                } else {
                    if (null != reminderManager.appContext) {
                        // Cancelling the alarm stops the repeating broadcast, so no further
                        // reminders are sent once the limit is reached.
                        reminderManager.cancelAlarm(reminderManager.getAlarmManager());
                    }
                }
            }
        }
    }
}
