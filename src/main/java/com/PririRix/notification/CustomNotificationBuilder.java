/*
 * Posts a system notification for a BaseNotification. The constructor takes the notification and
 * the activity used as context. showNotification builds a public, maximum-priority notification
 * from the title and body that opens SelectActivity when tapped. showNotification reads only the
 * base notification and the calling activity. It builds its own intent rather than using the
 * intent or pending-activity fields, which are set and read only through their accessors. Every
 * post uses the fixed NOTIFICATION_ID, so a new notification replaces the one still showing
 * instead of stacking.
 */
package com.PririRix.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.PririRix.Gen_1_Enterprise.R;
import com.PririRix.Gen_1_Enterprise.SelectActivity;

public class CustomNotificationBuilder {

    private NotificationTextBuilder notificationTextBuilder;
    /**
     * Supplies the context for the notification manager, the pending intent and the builder, so it
     * must be non-null before showNotification runs.
     */
    private Activity callingActivity;
    private BaseNotification baseNotification;

    public Intent getIntent() {
        return intent;
    }

    private Intent intent;

    /**
     * Returns this so calls can be chained, like the other setters except setBaseNotification,
     * which returns void.
     */
    public CustomNotificationBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public Activity getNotificationPendingActivity() {
        return notificationPendingActivity;
    }

    private Activity notificationPendingActivity;

    public CustomNotificationBuilder setNotificationPendingActivity(Activity notificationPendingActivity) {
        this.notificationPendingActivity = notificationPendingActivity;
        return this;
    }

    public BaseNotification getBaseNotification() {
        return baseNotification;
    }

    /**
     * Replaces the notification given to the constructor; the next showNotification uses this one.
     */
    public void setBaseNotification(BaseNotification baseNotification) {
        this.baseNotification = baseNotification;
    }

    public CustomNotificationBuilder(BaseNotification defaultNotification, Activity context) {
        this.callingActivity = context;
        this.baseNotification = defaultNotification;
    }

    public NotificationTextBuilder getNotificationTextBuilder() {
        return notificationTextBuilder;
    }

    public CustomNotificationBuilder setNotificationTextBuilder(NotificationTextBuilder notificationTextBuilder) {
        this.notificationTextBuilder = notificationTextBuilder;
        return this;
    }

    public void showNotification() {

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(callingActivity);
        Intent intent = new Intent(callingActivity.getApplicationContext(), SelectActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
        // for SelectActivity and update it, rather than create another.
        PendingIntent pIntent = PendingIntent.getActivity(callingActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Build the notification
        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(callingActivity.getApplicationContext())
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentTitle(baseNotification.getTitle())
                .setContentText(baseNotification.getBody())
                .setContentIntent(pIntent)
                .setOngoing(false)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.priririx_logo);

        // FLAG_AUTO_CANCEL is OR-ed in so the flags the builder already set are kept. Tapping then
        // dismisses the notification, to match setOngoing(false).
        Notification notification = notificationCompatBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Issue the notification
        notificationManagerCompat.notify(ApplicationConstants.NOTIFICATION_ID, notification);
    }

}
