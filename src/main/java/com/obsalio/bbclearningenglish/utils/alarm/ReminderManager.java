package com.obsalio.bbclearningenglish.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obsalio.bbclearningenglish.model.config.ReminderSetting;

/**
 * Singleton that schedules the reminder broadcast. The count of fired reminders is kept in its own
 * preferences file.
 */
public class ReminderManager {

    /**
     * Global Context
     */
    public Context appContext;
    public static final String ACTION_FIRE_ALARM = "com.scdgroup.intent.action.FIRE_ALARM";
    private static ReminderManager instance = null;
    /**
     * The request code and ACTION_FIRE_ALARM together identify the alarm. Scheduling and
     * cancelling must build the PendingIntent identically, or cancel matches nothing.
     */
    private final int requestCode = 133828;
    private final int notificationId = 101;
    private final String prefsName = "ReminderManager_PREFSNAME";
    private static final String TAG = ReminderManager.class.getSimpleName();
    public ReminderSetting reminderSetting;

    /**
     * private constructor
     */
    private ReminderManager(Context appContext) {

        this.appContext = appContext;
    }

    /**
     * SharePreferences
     */
    public static SharedPreferences getPrefs(Context context) {
        // This literal must stay equal to prefsName. The receiver writes PROPERTY_NALARM into this
        // same file.
        return context.getSharedPreferences("ReminderManager_PREFSNAME", Context.MODE_PRIVATE);
    }

    /**
     * Get the number of alarm already fired
     */
    public final int getAlarmCount() {
        SharedPreferences sharedPrefs = getPrefs(appContext);
        return sharedPrefs.getInt("PROPERTY_NALARM", 0);
    }

    /**
     * Build the Pending Intent Using RequestCode
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(appContext, ReminderAlarmReceiver.class);
        intent.setAction(ACTION_FIRE_ALARM);
        // With flags 0, an existing matching PendingIntent is returned rather than a new one.
        return PendingIntent.getBroadcast(appContext, requestCode, intent, 0);
    }

    /**
     * Stop repeating alarm
     * @param alarmManager alarm manager instance
     */
    public final void cancelAlarm(AlarmManager alarmManager) {
        PendingIntent pendingIntent = createPendingIntent();
        alarmManager.cancel(pendingIntent);
        // The PendingIntent itself is also cancelled, so the next getBroadcast creates a fresh
        // one.
        pendingIntent.cancel();
    }

    /**
     * Schedules a repeating task using Alarm Manager
     * @param alarmManager the alarm manager
     * @param triggerInMilliseconds how long time the task is fired
     * @param intervalInMilliseconds the interval time between two tasks
     */
    public final void scheduleRepeating(final AlarmManager alarmManager, long triggerInMilliseconds, long intervalInMilliseconds) {
        // With RTC, the trigger is absolute wall-clock time in epoch milliseconds. The alarm does
        // not wake the device, and inexact timing lets the system batch it.
        alarmManager.setInexactRepeating(AlarmManager.RTC,
                triggerInMilliseconds, intervalInMilliseconds, createPendingIntent());
    }

    /**
     * Get Alarm Manager Instance
     * @return Android AlarmManager
     */
    public final AlarmManager getAlarmManager() {
        // Looks the service up through the application context.
        return (AlarmManager) appContext.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Get the reminder manager instance
     */
    public static ReminderManager getInstance(Context context) {
        // Later calls replace the stored context with the one passed in. getAlarmCount and
        // createPendingIntent then use that context.
        if (null == instance)
            instance = new ReminderManager(context);
        else
            instance.appContext = context;
        return instance;
    }
}
