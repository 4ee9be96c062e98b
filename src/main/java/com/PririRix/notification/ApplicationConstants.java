/*
 * Shared keys. The action and NOTIFICATION extra link the messaging service to
 * NotificationManager; EXPIRY_MESSAGE is a preferences key; NOTIFICATION_ID is the posted
 * notification's id.
 */
package com.PririRix.notification;

public class ApplicationConstants {

    public static final String NOTIFICATION_CHANNEL = "com.priririx.app";
    public static final String ACTION_NOTIFICATION_RECEIVED = "ACTION_NOTIFICATION_RECEIVED";
    public static final String EXPIRY_MESSAGE = "EXPIRY_MESSAGE";
    public static final String NOTIFICATION = "NOTIFICATION";
    public static final int NOTIFICATION_ID = 1009;

}
