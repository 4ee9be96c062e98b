/*
 * Called first by NotificationManager's receiver; returning false sends the notification on to
 * UnhandledNotificationListener.
 */
package com.PririRix.notification;

public interface NotificationListener {

    boolean handleNotification(DefaultNotification notification);
}
