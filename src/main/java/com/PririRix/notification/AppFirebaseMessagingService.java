/*
 * Turns each incoming Firebase message into a broadcast inside the app. Title and body come from
 * the notification block when there is one, and from the data payload otherwise. A non-blank
 * expiry_message is stored in the default shared preferences. The ACTION_NOTIFICATION_RECEIVED
 * intent carries the map under the NOTIFICATION extra, where NotificationManager's receiver picks
 * it up.
 */
package com.PririRix.notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import org.droidparts.util.L;

public class AppFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Displaying data in log
        //It is optional
        L.d("From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            L.d("Message data payload: " + remoteMessage.getData());
        }

        if(remoteMessage.getNotification() != null){
            L.d("Message Notification Body: " + remoteMessage.getNotification());
        }

        HashMap<String, String> notificationMap = new HashMap<>();

        Intent intent = new Intent(ApplicationConstants.ACTION_NOTIFICATION_RECEIVED);

        // The notification block wins over data keys. For a data-only message, a missing title or
        // body key puts null into the map.
        if (remoteMessage.getNotification() != null) {
            notificationMap.put("title", remoteMessage.getNotification().getTitle());
            notificationMap.put("body", remoteMessage.getNotification().getBody());
        } else {
            notificationMap.put("title", remoteMessage.getData().get("title"));
            notificationMap.put("body", remoteMessage.getData().get("body"));
        }

        if (remoteMessage.getData() != null) {

           String expiryMessage = remoteMessage.getData().get("expiry_message");

            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            // A blank or whitespace-only value is not written, so any earlier stored expiry
            // message is kept.
            if(expiryMessage != null && !expiryMessage.trim().equals(""))
            {
                edit.putString(ApplicationConstants.EXPIRY_MESSAGE, expiryMessage);
            }

            edit.apply();
        }

        // HashMap is Serializable, which lets it travel as an intent extra. NotificationPaser
        // casts it back to a HashMap.
        intent.putExtra("NOTIFICATION", notificationMap);
        // A LocalBroadcastManager broadcast stays within the app and reaches only receivers
        // registered through it, such as the one in NotificationManager.start.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
