package com.PririRix.notification;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Gets the {@link BaseNotification} object from the payload of the current {@link android.content.BroadcastReceiver} intent.
 * The payload is set when intent is fired from the
 * {@link AppFirebaseMessagingService} class.
 */
public class NotificationPaser {

    /**
     * Expects the NOTIFICATION extra to be the HashMap put by AppFirebaseMessagingService. Missing
     * title or body keys give null text, and the result is always a DefaultNotification.
     */
    public static BaseNotification getNotificationData(Bundle extras) {

        @SuppressWarnings("unchecked")
        HashMap<String, String> notificationMap = (HashMap<String, String>) extras.get(ApplicationConstants.NOTIFICATION);

        BaseNotification baseNotification;
        baseNotification = new DefaultNotification();

       baseNotification.setBody(notificationMap.get("body"));
       baseNotification.setTitle(notificationMap.get("title"));

        return baseNotification;
    }
}
