// Stand-in for Firebase's FirebaseInstanceIdService, which can't be had here:
// the Firebase SDK needs Google Play services and a Firebase project. No token refresh ever arrives.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's token refresh service.
 */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}
