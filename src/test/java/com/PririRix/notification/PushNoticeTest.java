/*
 * Checks the app's push handling through the Firebase stubs. A push intent is started into
 * AppFirebaseMessagingService, which must post a notification that opens SelectActivity and store
 * any non-blank expiry message that the menu then shows; with no SelectActivity on screen, nothing
 * is posted. A token refresh is started into AppFirebaseInstanceIDService and the log is checked
 * for the refresh note and for the absence of the token. Each test begins with a fresh
 * LocalBroadcastManager, so that receivers registered by earlier tests' screens are gone.
 */
package com.PririRix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.PririRix.Gen_1_Enterprise.R;
import com.PririRix.Gen_1_Enterprise.SelectActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;

/** A push reaching an open screen, and a token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final android.app.NotificationManager system =
            (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Robolectric's record of posted notifications, read back by NOTIFICATION_ID.
     */
    private final ShadowNotificationManager notifications = shadowOf(system);

    /** Robolectric keeps the support library's statics, so earlier tests' screens would still listen. */
    @Before
    public void newLocalBroadcastManager() throws Exception {
        // mInstance is the support library's private singleton field; once it is null, the next
        // getInstance builds an empty manager.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void push(Intent message) {
        // startCommand runs onStartCommand, which turns the extras into a RemoteMessage; idling
        // then runs whatever the service posted to the main thread before the checks.
        Robolectric.buildService(AppFirebaseMessagingService.class, message.setAction("com.google.firebase.MESSAGING_EVENT"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String expiry() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ApplicationConstants.EXPIRY_MESSAGE, null);
    }

    @Test
    public void pushShowsANotificationThatOpensTheMenu() {
        // A menu on screen is needed for the notice, as the late push in the next test shows.
        Robolectric.buildActivity(SelectActivity.class).setup();
        // Notification push: title and body under the gcm.notification. prefix, and expiry_message
        // landing in the data map.
        push(new Intent().putExtra("from", "/topics/priririx-users-topic")
                .putExtra("gcm.notification.title", "New app").putExtra("gcm.notification.body", "Get it now")
                .putExtra("expiry_message", "Support ends in June"));

        Notification notice = notifications.getNotification(ApplicationConstants.NOTIFICATION_ID);
        assertEquals("New app", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Get it now", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SelectActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

        assertEquals("Support ends in June", expiry());
        // A menu built afterwards reads the stored expiry into deprecated_msg.
        SelectActivity menu = Robolectric.buildActivity(SelectActivity.class).setup().get();
        assertEquals("Support ends in June", ((TextView) menu.findViewById(R.id.deprecated_msg)).getText().toString());
    }

    @Test
    public void dataPushKeepsAStoredExpiryOverABlankOneAndNeedsAShownScreen() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(ApplicationConstants.EXPIRY_MESSAGE, "Old notice").commit();
        ActivityController<SelectActivity> menu = Robolectric.buildActivity(SelectActivity.class).setup();
        // Data-only push: title and body lack the prefix, so they arrive as data yet still become
        // the notification's text; the expiry is only spaces and must leave Old notice in place.
        push(new Intent().putExtra("title", "Data title").putExtra("body", "Data body").putExtra("expiry_message", "  "));

        Notification notice = notifications.getNotification(ApplicationConstants.NOTIFICATION_ID);
        assertEquals("Data title", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Data body", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Old notice", expiry());

        // Cleared so that the next check sees only what the late push does.
        system.cancelAll();
        // Paused and stopped, the menu is off screen, and the late push must post nothing.
        menu.pause().stop();
        push(new Intent().putExtra("title", "Late").putExtra("body", "Nobody looking"));
        assertNull(notifications.getNotification(ApplicationConstants.NOTIFICATION_ID));
    }

    @Test
    public void tokenRefreshIsLoggedWithoutTheToken() {
        // onCreate gives the stub's FirebaseInstanceId its context; without it getToken would
        // return null.
        Robolectric.buildService(AppFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotNull(token);
        boolean noted = false;
        // One log item must be the refresh note under AppFirebaseIIDService, and no item may
        // contain the token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            noted |= item.tag.equals("AppFirebaseIIDService") && item.msg.equals("Refreshed token received");
            assertFalse(item.msg.contains(token));
        }
        assertTrue(noted);
    }
}
