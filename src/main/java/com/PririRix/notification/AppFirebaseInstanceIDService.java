/*
 * Handles Firebase instance ID token refreshes. onTokenRefresh fetches the current registration
 * token, logs only that a refresh happened without the token itself, and passes the token to
 * sendRegistrationToServer.
 */
package com.PririRix.notification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class AppFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "AppFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Noting the refresh on logcat without the token itself
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Receives the token fetched in onTokenRefresh, once for each refresh.
     */
    private void sendRegistrationToServer(String token) {
    }
}
