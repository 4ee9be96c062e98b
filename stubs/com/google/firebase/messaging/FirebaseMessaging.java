/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which needs Google Play services and
 * Google's push servers. Only the member that the app calls: a topic subscription is noted in the
 * log.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Nothing reaches Firebase's servers, unlike the real call.
        Log.i("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
