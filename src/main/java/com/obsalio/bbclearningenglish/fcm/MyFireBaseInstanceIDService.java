/*
 * Reacts to a Firebase instance ID token refresh by requesting the current token and discarding
 * the returned value.
 */
package com.obsalio.bbclearningenglish.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFireBaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
