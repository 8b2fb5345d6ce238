/*
 * Handles incoming Firebase data messages by branching on the "type" field. A "new_app" message
 * shows a notification linking to the store page of the app named in its JSON config, unless that
 * app is already installed. Any other type is packed into a Bundle. When notifications are on in
 * preferences, that Bundle is scheduled as a broadcast to AlarmPushReceiver at the preferred hour
 * with a random minute. The shared ReminderManager's repeating reminder is then rescheduled from
 * the stored settings, the last-open time and the alarm count. A null type is only logged.
 */
package com.obsalio.bbclearningenglish.fcm;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.model.config.ReminderSetting;
import com.obsalio.bbclearningenglish.prefs.AppPreferences;
import com.obsalio.bbclearningenglish.receiver.AlarmPushReceiver;
import com.obsalio.bbclearningenglish.utils.AppUtils;
import com.obsalio.bbclearningenglish.utils.alarm.ReminderManager;

import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * We will extend class and implement onMessageReceived()
 */

public class MyFireBaseMessagingService extends FirebaseMessagingService {
  /**
   * Runs once per data message; every value is read from the data map and may be null, so each
   * branch handles absent keys on its own.
   */
  @Override
  public final void onMessageReceived(RemoteMessage remoteMessage) {
    Map<String, String> data = remoteMessage.getData();
    String type = data.get("type");
    String title = data.get("title");
    String content = data.get("content");
    String config = data.get("config");
    // The title is added only as context for the log and may itself be null.
    if (type == null) {
      AnalyticsHelper.logError(new InvalidParameterException("Type is null: " + title));
    } else {
      // The match ignores case, so "NEW_APP" also takes this branch.
      if (type.equalsIgnoreCase("new_app")) {
        try {
          // JSONException covers malformed config or a missing "app_id"; a missing config throws
          // NullPointerException.
          JSONObject jsonObject = new JSONObject(config);
          String appId = jsonObject.getString("app_id");
          // Nothing is shown when the advertised app is already on the device.
          if (!AppUtils.isAppInstalled(appId, this)) {
            // The same number serves as the PendingIntent request code and the notification id.
            int requestID = 100;

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras; appId
            // is concatenated into the query without encoding.
            PendingIntent contentIntent = PendingIntent.getActivity(this, requestID
                , new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details"
                + "?id="
                + appId
                + "&referrer=utm_source%3Dbbcv3_android_push")), PendingIntent.FLAG_UPDATE_CURRENT);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(
                title).setContentText(content).setAutoCancel(true).setSound(alarmSound).setContentIntent
                    (contentIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // using the same tag and Id causes the new notification to replace an existing one
            notificationManager.notify(requestID, builder.build());
          }
        } catch (JSONException | NullPointerException e) {
          AnalyticsHelper.logError(e);
        }
      } else {
        // Carries the four raw fields to AlarmPushReceiver; any of them may be null.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("type", type);
        bundle.putString("config", config);
        //notify if push time
        if (AppPreferences.getInstance(this).isNotify()) {
          // Cancel old alarm if exit
          AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
          // This intent has no extras, but PendingIntent matching ignores extras, so it finds the
          // earlier broadcast with request code 0.
          Intent resetIntent = new Intent(this, AlarmPushReceiver.class);
          PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, resetIntent, 0);

          alarmManager.cancel(pendingIntent);
          // The cancel must come before the new getBroadcast below: with flags 0 an existing match
          // would be returned with its old extras, and the new bundle would be lost.
          pendingIntent.cancel();

          Intent alarmIntent = new Intent(this, AlarmPushReceiver.class);
          alarmIntent.putExtras(bundle);
          PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

          Calendar calendar = Calendar.getInstance();
          Calendar now = Calendar.getInstance();

          // Only the hour changes, so the date stays today until the check below.
          calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getInstance(this).getTimeAlarm());

          // nextInt(59) yields 0 to 58, so delivery lands at a random minute within the preferred
          // hour.
          calendar.set(Calendar.MINUTE, (new Random()).nextInt(59));
          calendar.set(Calendar.SECOND, 0);

          long pickNextAlarm = calendar.getTimeInMillis();
          long currentTime = now.getTimeInMillis();

          alarmManager.cancel(pendingAlarmIntent);
          // Today's slot is kept unless it is more than two hours in the past. With hour 9 and
          // minute 30, a message at 11:00 keeps 9:30 today, since 9:30 is after 9:00, and that
          // past alarm fires at once. At 12:00, 9:30 is before 10:00, so the alarm moves to
          // tomorrow at 9:30. RTC does not wake the device.
          if (pickNextAlarm >= currentTime - 1000 * 60 * 60 * 2) {
            alarmManager.set(AlarmManager.RTC, pickNextAlarm, pendingAlarmIntent);
          } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingAlarmIntent);
          }
        }
        try {
          //update maintain reminder when push new data.
          ReminderSetting reminderSetting = AppPreferences.getInstance(this).getAppConfig().getReminderSetting();
          ReminderManager reminderManager = ReminderManager.getInstance(this);
          // This overwrites the setting on the shared singleton, which other users of
          // ReminderManager then see.
          reminderManager.reminderSetting = reminderSetting;
          if (reminderManager.reminderSetting != null && reminderManager.reminderSetting.isEnable != 0) {

            AlarmManager alarmManager = reminderManager.getAlarmManager();
            // The existing reminder is cancelled first so that the reschedule below does not stack
            // a second alarm.
            reminderManager.cancelAlarm(alarmManager);
            // Get open lastOpen
            long lastOpen = ReminderManager.getPrefs(reminderManager.appContext).getLong
                ("PROPERTY_LASTOPEN",
                    0);
            Calendar calendarLastOpen = Calendar.getInstance();
            calendarLastOpen.setTimeInMillis(lastOpen);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // Get interval time
            long interval = calendar.getTimeInMillis() - calendarLastOpen.getTimeInMillis();
            // Get alarm count
            int alarmCount = reminderManager.getAlarmCount();

            // Example: with pRemindSeconds 86400 and a last open 20 hours ago, timeAlarm =
            // (86400000 - 72000000) / 1000 = 14400, so the alarm fires 4 hours from now, one
            // period after the last open, and then repeats daily. Once alarmCount reaches
            // maxTimes, no branch schedules anything and the reminder stays cancelled.
            if (interval <= reminderManager.reminderSetting.pRemindSeconds * 1000L
                && interval >= 0 && alarmCount < reminderManager.reminderSetting.maxTimes) {
              //Start count time from next open
              long timeAlarm = (reminderManager.reminderSetting.pRemindSeconds * 1000L
                  - interval) / 1000;
              int plus = (int) timeAlarm;
              calendar.add(Calendar.SECOND, plus);
              reminderManager.scheduleRepeating
                  (alarmManager, calendar.getTimeInMillis(), reminderManager
                      .reminderSetting.pRemindSeconds * 1000L);
            } else if (alarmCount < reminderManager.reminderSetting.maxTimes) {
              //update for today, 10 minutes from now on
              calendar.add(Calendar.MINUTE, 10);
              // Reached when the interval is negative or longer than one period while the count is
              // still under the limit.
              reminderManager.scheduleRepeating
                  (alarmManager, calendar.getTimeInMillis(), reminderManager
                      .reminderSetting.pRemindSeconds * 1000L);
            } else {
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
