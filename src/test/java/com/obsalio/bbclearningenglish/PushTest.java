/*
 * Checks how MyFireBaseMessagingService turns push messages into notifications and alarms. push
 * builds a RemoteMessage bundle and hands it to a freshly created service. Lesson and unknown
 * types are scheduled as an alarm whose PendingIntent targets AlarmPushReceiver, while new_app
 * posts its notification at once. alarmFor finds an alarm by the receiver class in its saved
 * intent. The tests fire that receiver by hand with the saved intent, inspect the notification and
 * its content intent, and relaunch MainActivity with it. The inherited server.requests record
 * which list paths were fetched.
 */
package com.obsalio.bbclearningenglish;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.cache.ProgramCatalog;
import com.obsalio.bbclearningenglish.fcm.MyFireBaseMessagingService;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.receiver.AlarmPushReceiver;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderAlarmReceiver;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    private Application app;
    private AppPreferences prefs;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // The shadow reads what the app posts through the real NotificationManager, so size and
        // getNotification reflect every notify and cancel call.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void lessonPushPostsAtTheStoredHourAndOpensTheProgramFreshly() {
        // The first launch at level 0 fetches the list for feature 10, and the second finds it
        // cached; this sets up the cache that opening the notification must later bypass.
        prefs.setLevelSelect(0);
        launch();
        waitFor(requested("songsfull/10/"));
        server.requests.clear();
        launch();
        assertFalse("a cached list is not fetched again", server.requests.toString().contains("songsfull/10/"));

        // One hour ahead, wrapping at midnight, so at 23h the stored hour is 0.
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24;
        prefs.setTimeAlarm(hour);
        push("new_lesson", "{\"feature_id\":10}");
        ScheduledAlarm alarm = alarmFor(AlarmPushReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        // Nothing is posted yet, because posting waits for the alarm.
        assertEquals(0, notifications.size());

        // Calling onReceive with the alarm's saved intent delivers the alarm by hand, since the
        // test does not wait for the clock.
        new AlarmPushReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // The title comes from the bundle's "title" field, and the notification is looked up under
        // id 10, the same number as feature_id.
        Notification notification = notifications.getNotification(10);
        assertEquals("New lesson", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // new_lesson marks the open intent with type_notify 1000; the unknown type below carries
        // no such extra.
        assertEquals(1000, open.getIntExtra("type_notify", 0));
        assertEquals(10, open.getIntExtra("feature_id", 0));

        server.requests.clear();
        // After create alone, currentIndex already holds the feature from the intent; after
        // resume, the list is fetched again despite the cache, and the index then changes to -100.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, open).create();
        assertEquals(10, ProgramCatalog.getInstance().currentIndex);
        controller.start().resume().visible();
        waitFor(requested("songsfull/10/"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ProgramCatalog.getInstance().currentIndex == -100;
            }
        });
    }

    @Test
    public void messageTypesAndBranches() {
        // new_app: a store notification only while that app is missing
        push("new_app", "{\"app_id\":\"com.example.other\"}");
        // new_app posts its store notification straight from the push, with the package from
        // config in the link's id parameter.
        Intent store = shadowOf(notifications.getNotification(100).contentIntent).getSavedIntent();
        assertTrue(store.getDataString().contains("id=com.example.other"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("new_app", null); // no config: nothing to show
        // cancelAll just before this line empties the shadow, so a count of zero shows that the
        // null-config push posted nothing.
        assertEquals(0, notifications.size());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.other";
        // Once the package is installed, the same push posts nothing and schedules no alarm.
        shadowOf(app.getPackageManager()).installPackage(installed);
        push("new_app", "{\"app_id\":\"com.example.other\"}");
        assertEquals(0, notifications.size());
        assertNull(alarmFor(AlarmPushReceiver.class));

        // no type: dropped
        push(null, "{\"feature_id\":10}");
        // A message without a type key schedules neither the push alarm nor the reminder.
        assertNull(alarmFor(AlarmPushReceiver.class));
        assertNull(alarmFor(ReminderAlarmReceiver.class));

        // notifications off: no push alarm, but the reminder is kept up
        prefs.setNotify(false);
        // With notifications off, the push alarm is skipped but the reminder alarm is still
        // scheduled.
        push("new_lesson", "{\"feature_id\":10}");
        assertNull(alarmFor(AlarmPushReceiver.class));
        assertNotNull(alarmFor(ReminderAlarmReceiver.class));

        // an unknown type still posts at its hour, opening the app's main screen
        prefs.setNotify(true);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The stored hour is three hours ago, wrapping with mod 24, so at 14h it is 11. That hour
        // has passed today, so the alarm goes to tomorrow, more than 20 hours ahead.
        prefs.setTimeAlarm((hour + 21) % 24);
        push("promo", null);
        ScheduledAlarm alarm = alarmFor(AlarmPushReceiver.class);
        assertTrue("three hours past moves to tomorrow", alarm.triggerAtTime > System.currentTimeMillis() + 20 * 3600000L);
        new AlarmPushReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        // The unknown type posts under id 0, and its intent opens MainActivity without
        // type_notify.
        Intent open = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.hasExtra("type_notify"));

        // with the reminder at its maximum a push no longer renews it
        ReminderManager.getPrefs(app).edit().putInt("PROPERTY_NALARM", 3).commit();
        // The counter is written straight into ReminderManager's preferences with commit, so it is
        // stored before the push is handled; afterwards no ReminderAlarmReceiver alarm remains.
        push("new_lesson", "{\"feature_id\":10}");
        assertNull(alarmFor(ReminderAlarmReceiver.class));
    }

    private void push(String type, String config) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/all");
        bundle.putString("google.message_id", "0:1");
        bundle.putString("collapse_key", "do_not_collapse");
        // A null type leaves the key out entirely rather than storing null, which is what the "no
        // type" case needs.
        if (type != null) {
            bundle.putString("type", type);
        }
        bundle.putString("title", "New lesson");
        bundle.putString("content", "Listen now");
        // config is stored even when null, so the service sees the key with no value.
        bundle.putString("config", config);
        // Each call builds and creates a new service, so onCreate runs before every message, as it
        // would for a real delivery.
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    private ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent names no component are skipped; the first alarm aimed at the
            // receiver wins, and null means none is scheduled.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static Callable<Boolean> requested(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A substring match over the whole request list, so any request whose path
                // contains this text counts.
                return server.requests.toString().contains(path);
            }
        };
    }
}
