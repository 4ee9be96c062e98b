/*
 * Shows a splash layout for one second, then opens the selection menu and closes itself. The back
 * key is ignored while the splash shows. Between onStart and onStop, notifications this screen
 * does not take are passed to displayTicketNotification, which posts them with the default text.
 */
package com.PririRix.Gen_1_Enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.PririRix.notification.CustomNotificationBuilder;
import com.PririRix.notification.DefaultNotification;
import com.PririRix.notification.DefaultTextBuilder;
import com.PririRix.notification.NotificationListener;
import com.PririRix.notification.NotificationManager;
import com.PririRix.notification.NotificationTextBuilder;
import com.PririRix.notification.UnhandledNotificationListener;

public class SplashscreenActivity extends Activity implements NotificationListener {

    /**
     * Time in ms that the splash stays before the menu opens.
     */
    private static final int DELAY = 1000;
    private NotificationManager notificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs once after DELAY on the main thread, because the Handler is created in
                // onCreate.
                Intent i = new Intent(SplashscreenActivity.this, SelectActivity.class);
                // No transition animation between the splash and the menu.
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(i);
                // Finishing removes the splash from the back stack, so back from the menu does not
                // return here.
                finish();

            }
        }, DELAY);
    }

    /**
     * The empty override swallows back, so the splash cannot be left before the delayed launch.
     */
    @Override
    public void onBackPressed() { }

    @Override
    public boolean handleNotification(DefaultNotification notification) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if(notificationManager == null) {
            notificationManager = new NotificationManager(this);
        }

        notificationManager.start(this, new UnhandledNotificationListener(){
            @Override
            public void onNotificationNotHandled(DefaultNotification notification, Intent intent) {
                displayTicketNotification(notification, intent);
            }
        });
    }

    @Override
    public void onStop() {
        // onStart always runs before onStop, so notificationManager is already set here.
        super.onStop();
        // Pairs with start in onStart, so only a shown screen relays notifications
        notificationManager.stop();
    }

    protected void displayTicketNotification(DefaultNotification ticketNotification, Intent intent) {
        //create the builder
        NotificationTextBuilder notificationTextBuilder = new DefaultTextBuilder();

        CustomNotificationBuilder builder =
                new CustomNotificationBuilder(ticketNotification, this)
                        .setNotificationTextBuilder(notificationTextBuilder)
                        .setNotificationPendingActivity(this)
                        .setIntent(intent);

        builder.showNotification();
    }
}
