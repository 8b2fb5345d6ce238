// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which can't be had here:
// the Firebase SDK needs Google Play services and a Firebase project. No message ever arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's push receiver service.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
