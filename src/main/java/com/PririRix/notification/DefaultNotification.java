/*
 * A notification type tagged NEW_MESSAGE for Jackson. Both overrides pass this object back to the
 * listener, so callbacks receive a DefaultNotification rather than the base type.
 */
package com.PririRix.notification;

import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonTypeName;

import java.io.Serializable;

@JsonTypeName("NEW_MESSAGE")
public class DefaultNotification extends BaseNotification implements Serializable {


    private boolean authenticatedMessage;


    @Override
    public void onNotificationNotHandled(UnhandledNotificationListener onNotificationNotHandled, Intent notification) {
        onNotificationNotHandled.onNotificationNotHandled(this, notification);
    }


    @Override
    public boolean handleNotification(NotificationListener notificationListener) {
        // The listener's boolean decides whether NotificationManager falls through to the
        // unhandled callback.
        return notificationListener.handleNotification(this);
    }

}
