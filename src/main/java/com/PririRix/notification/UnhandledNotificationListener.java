/*
 * The fallback NotificationManager calls, with the received intent, when NotificationListener
 * returns false.
 */
package com.PririRix.notification;

import android.content.Intent;

public interface UnhandledNotificationListener {

    void onNotificationNotHandled(DefaultNotification notification, Intent notificationReceived);
}
