/*
 * An interface with no methods, implemented by DefaultTextBuilder and held by
 * CustomNotificationBuilder.
 */
package com.PririRix.notification;

public interface NotificationTextBuilder {
}
