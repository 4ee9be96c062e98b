/*
 * Connects a screen through the Sensor helper, feeds it lines and waits with Sensor.until for the
 * screen to show them. pick() clicks a menu item and then a list entry in its dialog by position.
 * The commands in sensor.received() build up over a test, so each assertion includes the earlier
 * ones.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.PririRix.stretchsenselibrary.PririRixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bar and bend screens fed by the sensor, and the sampling rate and filter commands.
 */
@RunWith(RobolectricTestRunner.class)
public class GraphScreensTest {

    @Test
    public void barShowsTheChosenChannelAtThePickedRate() throws Exception {
        Sensor sensor = new Sensor();
        Bar_Graph screen = sensor.connect(Bar_Graph.class);
        // radio3 selects the fourth field, which is why 41.0 appears below.
        screen.findViewById(R.id.radio3).performClick();

        // Position 2 gives "#p 25"; received() already holds "#s\n" before it.
        pick(screen, R.id.SampleRate, 2);
        assertEquals("#s\n#p 25\n", sensor.received());
        assertEquals("Select Sampling Rate",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.title)).getText().toString());
        // At 40Hz the screen shows every second sample
        sensor.send("10,20,30,40,50", "11,21,31,41,51");
        Sensor.until(() -> Sensor.text(screen, R.id.current_value).equals("Sensor: 41.0 pf"));
        // max_min of {41,41} shows that only the second sample reached the bar; had the first one
        // reached it too, the minimum would be 40.
        assertEquals("41.0 pf ", Sensor.text(screen, R.id.max_scale_text));
        assertArrayEquals(new int[] {41, 41}, screen.bargraph.max_min());

        // Position 4 gives "#f 64", appended after the earlier commands.
        pick(screen, R.id.Filtering, 4);
        assertEquals("#s\n#p 25\n#f 64\n", sensor.received());
    }

    @Test
    public void bendPlotsTheDifferenceLessTheFlatZero() throws Exception {
        Sensor sensor = new Sensor();
        Bend_Graph screen = sensor.connect(Bend_Graph.class);
        screen.Flat(null);
        // Flat with no sample yet leaves the zero at 0.
        assertEquals(0, screen.bend_flat, 0);

        // The first field minus the second, 120-100=20, becomes the flat zero.
        sensor.sendShown("120,100,0,0,0");
        Sensor.until(() -> screen.Current != null);
        screen.Flat(null);
        assertEquals(20, screen.bend_flat, 0);

        // Reset so the axis reflects only the next sample: 90-100=-10, less the flat 20, gives
        // -30.
        screen.bendgraph.resetAutoscale();
        sensor.sendShown("90,100,0,0,0");
        Sensor.until(() -> screen.Current[0] == 90);
        assertArrayEquals(new int[] {-30, -30}, screen.bendgraph.max_min());
    }

    @Test
    public void rateAndFilterNeedAConnection() throws Exception {
        // A Sensor is created but never connected, so the screen has no link.
        new Sensor();
        Line_Graph screen = Robolectric.buildActivity(Line_Graph.class).setup().get();
        for (int item : new int[] {R.id.SampleRate, R.id.Filtering}) {
            // Reset so that the latest toast comes from this click alone.
            ShadowToast.reset();
            shadowOf(screen).clickMenuItem(item);
            assertEquals("Sensor connection required", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Picks the entry at the position from the item's list. */
    private static void pick(PririRixActivity screen, int item, int position) {
        shadowOf(screen).clickMenuItem(item);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling lets the dialog lay out its list before the click.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) dialog.findViewById(R.id.Options)).performItemClick(position);
    }
}
