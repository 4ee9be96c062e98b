/*
 * Holds a notice's title and body, both null until set. Subclasses implement two abstract hooks:
 * one takes a NotificationListener and returns a boolean, the other takes an
 * UnhandledNotificationListener and the notice's Intent.
 */
package com.PririRix.notification;

import android.content.Intent;

/**
 * A push notice's title and body. Subclasses decide whether a listener handles it and what runs
 * when none does.
 */
public abstract class BaseNotification {

    private String title;
    private String body;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public abstract boolean handleNotification(NotificationListener notificationListener);

    public abstract void onNotificationNotHandled(UnhandledNotificationListener onNotificationNotHandled, Intent notification);
}
