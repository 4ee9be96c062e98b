/*
 * Connects an activity to the broadcasts sent by AppFirebaseMessagingService. start registers a
 * receiver for ACTION_NOTIFICATION_RECEIVED. The receiver rebuilds a BaseNotification from the
 * NOTIFICATION extra and offers it to the listener, then calls the unhandled callback if the
 * listener returns false. stop unregisters the receiver stored by the most recent start, so each
 * stop must follow a start, one to one.
 */
package com.PririRix.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public class  NotificationManager {
    private final Activity activity;
    private BroadcastReceiver notificationsReceiver;

    public NotificationManager(Activity activity) {
        this.activity = activity;
    }

    public void start(final NotificationListener notificationListener, final UnhandledNotificationListener onNotificationNotHandled) {

        notificationsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent notification) {
                // An intent without the extra is dropped before parsing, because NotificationPaser
                // reads its map from this extra.
                if (notification.hasExtra(ApplicationConstants.NOTIFICATION)) {
                    if (ApplicationConstants.ACTION_NOTIFICATION_RECEIVED.equals(notification.getAction())) {

                        Bundle extras = notification.getExtras();
                        BaseNotification baseNotification = NotificationPaser.getNotificationData(extras);

                        // handleNotification returns the listener's answer. On false, the original
                        // intent goes to the fallback together with the parsed notification.
                        if (!baseNotification.handleNotification(notificationListener)) {
                            baseNotification.onNotificationNotHandled(onNotificationNotHandled, notification);
                        }

                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApplicationConstants.ACTION_NOTIFICATION_RECEIVED);
        LocalBroadcastManager.getInstance(activity).registerReceiver(notificationsReceiver, intentFilter);

    }

    public void stop() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(notificationsReceiver);
    }
}
