/*
 * On process start, subscribes this install to a fixed Firebase Cloud Messaging topic.
 */
package com.PririRix.Gen_1_Enterprise;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;

public class PririRixApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseMessaging.getInstance().subscribeToTopic("priririx-users-topic");
    }
}
