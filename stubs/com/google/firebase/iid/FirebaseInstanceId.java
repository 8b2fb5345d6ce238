// Stand-in for Firebase's FirebaseInstanceId, which can't be had here:
// the Firebase SDK needs Google Play services and a Firebase project.
package com.google.firebase.iid;

/**
 * Gives a fixed local token.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return "local-stand-in-token";
    }
}
