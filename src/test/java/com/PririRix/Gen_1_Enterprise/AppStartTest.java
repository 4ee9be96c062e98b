/*
 * Robolectric tests of the app's entry. One looks in the log for the topic subscription. One
 * drives the splash on the paused main-looper clock until the menu opens, then renders the menu to
 * a PNG. One checks the menu's message and where its buttons lead, and one checks the two-press
 * back exit. Started activities are only recorded by the shadow, so each screen under test is
 * built explicitly with buildActivity(...).setup().
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, the splash and the menu. The splash test starts the app from the manifest's
 * launcher intent and saves the screen it reaches as target/screenshots/menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appStartSubscribesToTheUsersTopic() {
        boolean subscribed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Passes if any log message contains the topic name.
            subscribed |= item.msg.contains("priririx-users-topic");
        }
        assertTrue(subscribed);
    }

    @Test
    public void splashOpensTheMenuAfterASecondAndIgnoresBack() throws Exception {
        // The launch intent comes from the manifest; the assertion below ties it to
        // SplashscreenActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Read before setup, so the waits are measured from creation. The first idleFor brings the
        // clock to created+999 ms, one ms short of a second, and idleFor(1) then reaches the full
        // second.
        long created = SystemClock.uptimeMillis();
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launch).setup().get();
        assertEquals(SplashscreenActivity.class.getName(), launch.getComponent().getClassName());

        // A back press during the splash must neither finish it nor start anything.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 999 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SelectActivity.class.getName(), next.getComponent().getClassName());
        // The flag is checked bitwise, since other flags may be set too.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(splash.isFinishing());

        // Built from the intent the splash sent, so the menu sees the same extras and flags.
        SelectActivity menu = Robolectric.buildActivity(SelectActivity.class, next).setup().get();
        View screen = menu.getWindow().getDecorView();
        // NATIVE graphics mode makes draw() produce real pixels at the size the decor view was
        // laid out to by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the test run's working directory; mkdirs() does nothing to a
        // folder that already exists.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "menu.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void menuShowsTheExpiryTextAndOpensEachGraph() {
        SelectActivity menu = Robolectric.buildActivity(SelectActivity.class).setup().get();
        TextView expiry = menu.findViewById(R.id.deprecated_msg);
        assertTrue(expiry.getText().toString().contains("will no longer be supported"));

        // Assumes the message and the buttons share a parent, with the message at index 0 and the
        // line, bar and bend buttons after it in that order.
        ViewGroup buttons = (ViewGroup) expiry.getParent();
        Class<?>[] screens = {Line_Graph.class, Bar_Graph.class, Bend_Graph.class};
        for (int i = 0; i < screens.length; i++) {
            ((Button) buttons.getChildAt(i + 1)).performClick();
            // getNextStartedActivity() removes the intent it returns, so each pass sees only the
            // latest click.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // commit() writes synchronously, so the next menu reads the stored text instead of the
        // default.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("EXPIRY_MESSAGE", "Update by Friday").commit();
        menu = Robolectric.buildActivity(SelectActivity.class).setup().get();
        assertEquals("Update by Friday", ((TextView) menu.findViewById(R.id.deprecated_msg)).getText().toString());
    }

    @Test
    public void menuExitsOnlyOnASecondBackWithinTwoSeconds() {
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class).setup();
        SelectActivity menu = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // onKeyDown must return true each time, consuming the key.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("Press Again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());

        // The clock does not advance between the presses, so the second falls well inside two
        // seconds.
        assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(menu.isFinishing());
    }
}
