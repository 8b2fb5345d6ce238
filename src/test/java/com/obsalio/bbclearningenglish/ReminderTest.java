/*
 * Checks the reminder alarm under Robolectric without waiting for real time. Launching the app
 * schedules a repeating alarm whose saved intent carries ReminderManager.ACTION_FIRE_ALARM. The
 * test delivers that intent straight to a new ReminderAlarmReceiver to stand for each firing. The
 * receiver's count is read back from ReminderManager's preferences under "PROPERTY_NALARM", and
 * the alarm is found among the ShadowAlarmManager's scheduled ones. Order matters: each firing
 * raises the count until the configured maximum, after that nothing is posted and the alarm is
 * gone, and only a new launch resets the count and schedules again.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.model.config.AppConfigData;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTestBase {

    private Application app;
    private NotificationManager notifications;
    /**
     * Shadow of the system AlarmManager; reminderAlarm() searches its scheduled alarms.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        // The receiver is later handed this same application as its context, so its notifications
        // and alarms land in the services fetched here.
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void reminderNotifiesUpToItsMaximumAndOpeningTheAppResetsIt() {
        launch();
        ScheduledAlarm alarm = reminderAlarm();
        // The interval is 259200 s, or 72 hours, in milliseconds.
        assertEquals(259200 * 1000L, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Three firings stay within the stored maximum: each one posts notification 101, whose
        // content intent opens MainActivity, and raises the count to 1, 2 and then 3.
        for (int count = 1; count <= 3; count++) {
            // Cleared before each firing so the checks only see the notification this firing
            // posts.
            notifications.cancelAll();
            new ReminderAlarmReceiver().onReceive(app, fired);
            assertEquals(MainActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(101)
                    .contentIntent).getSavedIntent().getComponent().getClassName());
            assertEquals(count, alarmCount());
        }
        notifications.cancelAll();
        // The fourth firing is past the maximum: it posts nothing, keeps the count at 3 and leaves
        // no reminder alarm scheduled.
        new ReminderAlarmReceiver().onReceive(app, fired);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(3, alarmCount());
        assertNull("the reminder stops at its maximum", reminderAlarm());

        // Opening the app again sets the count back to 0 and schedules an alarm with the same
        // action.
        launch();
        assertEquals(0, alarmCount());
        assertEquals(fired.getAction(), shadowOf(reminderAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void reminderIgnoresOtherBroadcastsAndFollowsTheConfig() {
        // Intents with no action or another action are ignored: nothing is posted and nothing is
        // counted.
        new ReminderAlarmReceiver().onReceive(app, new Intent());
        new ReminderAlarmReceiver().onReceive(app, new Intent("other.action"));
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, alarmCount());

        // the maximum is read from the stored config at each alarm
        AppPreferences prefs = AppPreferences.getInstance(app);
        AppConfigData config = prefs.getAppConfig();
        config.getReminderSetting().maxTimes = 1;
        prefs.setAppConfig(config);
        Intent fire = new Intent(ReminderManager.ACTION_FIRE_ALARM);
        // With maxTimes 1, the first firing counts 1 and the second is already past the maximum.
        new ReminderAlarmReceiver().onReceive(app, fire);
        notifications.cancelAll();
        new ReminderAlarmReceiver().onReceive(app, fire);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, alarmCount());

        // a disabled reminder is not scheduled when the app opens
        config.getReminderSetting().isEnable = 0;
        prefs.setAppConfig(config);
        launch();
        assertNull(reminderAlarm());
    }

    private int alarmCount() {
        return ReminderManager.getPrefs(app).getInt("PROPERTY_NALARM", 0);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has the reminder action, or null when
     * none is scheduled.
     */
    private ScheduledAlarm reminderAlarm() {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (ReminderManager.ACTION_FIRE_ALARM.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
