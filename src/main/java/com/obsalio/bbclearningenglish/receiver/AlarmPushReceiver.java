/*
 * Turns an incoming broadcast into a notification that opens MainActivity when tapped. The title
 * and text come from the "title" and "content" extras. The "type" extra decides how the launch
 * intent is built. For "new_lesson", the JSON in the "config" extra supplies a feature id. That id
 * is passed to the activity and also serves as the pending-intent request code and the
 * notification id.
 */
package com.obsalio.bbclearningenglish.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.kury.bbclisteningenglish.R;
import com.obsalio.bbclearningenglish.AnalyticsHelper;
import com.obsalio.bbclearningenglish.activity.MainActivity;
import com.obsalio.bbclearningenglish.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = extras.getString("type");
        String title = extras.getString("title");
        String content = extras.getString("content");
        int requestCode = 0;
        Intent launchIntent = null;
        // A blank type and any type other than "new_lesson" both open MainActivity with no extras
        // and request code 0.
        if (StringUtils.isBlank(action)) {
            launchIntent = new Intent(context, MainActivity.class);
        } else if (action.equalsIgnoreCase("new_lesson")) {
            launchIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and closes the activities above
            // it, instead of stacking a new instance on top.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle data = new Bundle();
            data.putInt("type_notify", 1000);
            try {
                String jsonConfig = extras.getString("config");
                JSONObject jconfig = new JSONObject(jsonConfig);
                int songId = jconfig.getInt("feature_id");
                // Using the id as the request code gives each lesson its own PendingIntent and
                // notification slot. For example, config {"feature_id":42} gives request code 42
                // and notification id 42, so a later push for lesson 42 replaces that
                // notification.
                requestCode = songId;
                data.putInt("feature_id", songId);
            } catch (JSONException e) {
                // If config cannot be parsed or lacks an integer feature_id, the error is logged.
                // The notification is still shown with request code 0, and the extras hold only
                // type_notify.
                AnalyticsHelper.logError(e);
            }
            launchIntent.putExtras(data);
        } else {
            launchIntent = new Intent(context, MainActivity.class);
        }

        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with the same request code but
        // replaces its extras, so a tap delivers the newest feature_id for that code.
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.app_icon).setContentTitle(title).setContentText(content)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(contentIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications sharing an id replace each other. Every push with request code 0 lands in
        // one slot, so only the latest one stays visible.
        mNotificationManager.notify(requestCode, mBuilder.build());
    }
}
