/*
 * Drives whole screens under Robolectric to check the parts that need no sensor data: the scale
 * panel on the line screen, the tutorial dialog's pages, and the screens' response when Bluetooth
 * is off or absent. Time moves only when a test idles the main looper, so panel hiding and dialog
 * button results are advanced on purpose with idle. Tests that are not about the tutorial store
 * Initial as false first, so that the latest dialog is the one under test. Tests that need
 * Bluetooth on build a Sensor first, whose constructor enables the shadow adapter and bonds a
 * device.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PririRix.stretchsenselibrary.PririRixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.time.Duration;

/** The scale panel, the tutorial, and Bluetooth off or absent. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Runs main-looper tasks due within the given span, advancing Robolectric's paused clock, so
     * delayed work such as the panel hiding happens exactly when a test asks.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Uses commit rather than apply so the flag is written synchronously, before the next activity
     * is built and reads it.
     */
    private static void tutorialSeen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Initial", false).commit();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.Tutorial_Title)).getText().toString();
    }

    @Test
    public void scalePanelStepsTwoPicofaradsAndFadesWhenLeft() throws Exception {
        // Kept only for its side effects: Bluetooth on with a bonded device, so the screen does
        // not open the Bluetooth prompt that the Bar_Graph test below gets without a Sensor.
        new Sensor();
        tutorialSeen();
        Line_Graph screen = Robolectric.buildActivity(Line_Graph.class).setup().get();
        View panel = screen.findViewById(R.id.range_select);
        SeekBar max = (SeekBar) screen.findViewById(R.id.seekbar_max_range);
        SeekBar min = (SeekBar) screen.findViewById(R.id.seekbar_min_range);
        assertEquals(View.GONE, panel.getVisibility());

        // 600 ms of looper time lets the work the click posts run before visibility is checked.
        screen.findViewById(R.id.graph_sss).performClick();
        idle(600);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Progress 250 reads 500.0pf, so each step of the max bar is 2 pF; the scale label carries
        // a trailing space that the bar's own label lacks.
        max.setProgress(250);
        assertEquals("500.0pf", Sensor.text(screen, R.id.textview_max_range));
        assertEquals("500.0pf ", Sensor.text(screen, R.id.max_scale_text));
        // Min at 300 drags max up to 300, and max at 100 drags min down to 100, so min never ends
        // above max.
        min.setProgress(300);
        assertEquals(300, max.getProgress());
        max.setProgress(100);
        assertEquals(100, min.getProgress());
        // Both bars at 100 give graph limits of {max 200, min 200}, the same doubling into
        // picofarads.
        assertArrayEquals(new int[] {200, 200}, screen.linegraph.max_min());
        // At progress 1000 the label reads Auto instead of a picofarad value.
        max.setProgress(1000);
        assertEquals("Auto", Sensor.text(screen, R.id.textview_max_range));

        // With no further touch the panel is still shown 3 s after the last change and gone by 6.6
        // s, so it hides itself at some point in between.
        idle(3000);
        assertEquals(View.VISIBLE, panel.getVisibility());
        idle(3600);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void tutorialRunsOnceAndEachScreenShowsItsPages() throws Exception {
        new Sensor();
        Line_Graph line = Robolectric.buildActivity(Line_Graph.class).setup().get();
        // Initial was never stored, so the first screen opens the tutorial by itself.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connecting to a circuit", title(dialog));
        // Each tap on the layout turns one page: four taps from page one reach page five, and the
        // fifth tap closes the dialog, so the line screen has five pages.
        for (int tap = 0; tap < 4; tap++) {
            dialog.findViewById(R.id.dialoglayout).performClick();
        }
        assertEquals("Polynomial Transformation", title(dialog));
        dialog.findViewById(R.id.dialoglayout).performClick();
        assertFalse(dialog.isShowing());

        // The tutorial already ran once, so this screen opens none; the latest dialog is still the
        // closed one.
        Bend_Graph bend = Robolectric.buildActivity(Bend_Graph.class).setup().get();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The Tutorial menu item reopens it with the bend screen's pages: three taps reach page
        // four, Calibrating Sensor, and one more closes it.
        shadowOf(bend).clickMenuItem(R.id.Tutorial);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int tap = 0; tap < 3; tap++) {
            dialog.findViewById(R.id.dialoglayout).performClick();
        }
        assertEquals("Calibrating Sensor", title(dialog));
        dialog.findViewById(R.id.dialoglayout).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndNoEndsTheScreen() {
        tutorialSeen();
        // No Sensor here, so the shadow adapter stays disabled and the screen asks to turn
        // Bluetooth on.
        Bar_Graph screen = Robolectric.buildActivity(Bar_Graph.class).setup().get();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_dialog_turn_on_bt), shadowOf(ask).getMessage().toString());
        // Yes must start the system's enable request for a result.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs only tasks already queued, without moving the clock, so the click's posted
        // work is done before the check.
        idle(0);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // A fresh screen asks again; this time No leads on to the no-Bluetooth dialog.
        screen = Robolectric.buildActivity(Bar_Graph.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        okNoBluetooth(screen);
    }

    @Test
    public void noAdapterShowsTheNoBluetoothDialogAtOnce() {
        tutorialSeen();
        // Makes getDefaultAdapter report no Bluetooth at all.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Cleared so no serial service left in this static field by an earlier test is in place
        // when the screen starts.
        PririRixActivity.mSerialService = null;
        okNoBluetooth(Robolectric.buildActivity(Line_Graph.class).setup().get());
    }

    /**
     * Shared ending: the latest dialog must carry the no-Bluetooth message, and its positive
     * button must finish the screen.
     */
    private static void okNoBluetooth(PririRixActivity screen) {
        AlertDialog noBluetooth = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.alert_dialog_no_bt), shadowOf(noBluetooth).getMessage().toString());
        noBluetooth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(screen.isFinishing());
    }
}
