/*
 * Runs the Bluetooth path from the app's side against a Sensor: picking a device, connecting,
 * streaming samples to the line screen, finding an unpaired device by scan, and the two ways a
 * link ends. Each test builds its Sensor before any screen, and waits on toasts or view text with
 * Sensor.until, because the link's work lands from background threads.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.PririRix.stretchsenselibrary.DeviceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting through the device picker, then samples streaming to the line screen; a failed
 * connect and a lost link.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorLinkTest {

    @Test
    public void connectedSensorStreamsToTheLineGraph() throws Exception {
        Sensor sensor = new Sensor();
        Line_Graph screen = sensor.connect(Line_Graph.class);
        // The toast names the device by the name that Sensor gave it.
        assertEquals("Connected to PririRix Sensor", ShadowToast.getTextOfLatestToast());
        TextView value = (TextView) screen.findViewById(R.id.current_value);

        // A full sample has five comma-separated channel values; the junk line and the three-value
        // line between good ones must not stop the display from reaching the later sample.
        sensor.sendShown("1,2,3,4,5");
        sensor.send("not a sample", "1,2,3");
        sensor.sendShown("100,200,300,400,500");
        // Channel one is shown by default, giving 100; the scale runs from 1 to 100, so the
        // earlier 1,2,3,4,5 sample is still on the graph and sets the bottom.
        Sensor.until(() -> value.getText().toString().equals("Sensor: 100.0 pf"));
        assertEquals("100.0 pf ", Sensor.text(screen, R.id.max_scale_text));
        assertEquals("1.0 pf ", Sensor.text(screen, R.id.min_scale_text));

        // radio2 shows the third column: 310 from the new sample, with the scale running from 3
        // (the first sample's third value) up to 310.
        screen.findViewById(R.id.radio2).performClick();
        sensor.sendShown("110,210,310,410,510");
        Sensor.until(() -> value.getText().toString().equals("Sensor: 310.0 pf"));
        assertEquals("310.0 pf ", Sensor.text(screen, R.id.max_scale_text));
        assertEquals("3.0 pf ", Sensor.text(screen, R.id.min_scale_text));

        // With a link up, the connect item disconnects, and the state reads 0 without any waiting.
        shadowOf(screen).clickMenuItem(R.id.connect);
        assertEquals(0, screen.getConnectionState());
    }

    @Test
    public void scanListsFoundDevicesForPicking() throws Exception {
        Sensor sensor = new Sensor();
        // Built with no intent, unlike in Sensor.open.
        Activity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        assertTrue(sensor.adapter.isDiscovering());
        BluetoothDevice found = sensor.adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Other Sensor");
        // These are the broadcasts the system sends during a scan; the found device is not bonded,
        // so it is expected in the new-devices list.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Delivers the broadcasts queued above before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf((ListView) list.findViewById(R.id.new_devices)).performItemClick(0);
        // The pick returns RESULT_OK with the address under EXTRA_DEVICE_ADDRESS, the same result
        // that Sensor.open hands back to a screen.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void failedConnectReportsAndReturnsToIdle() throws Exception {
        Sensor sensor = new Sensor();
        // Robolectric's socket refuses to connect once closed
        sensor.socket.close();
        Bar_Graph screen = sensor.open(Bar_Graph.class);
        Sensor.until(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.getConnectionState());
        // No #s is written after a failed connect, which is what makes connect's wait on #s
        // meaningful.
        assertFalse(sensor.received().contains("#s"));
    }

    @Test
    public void lostLinkReportsAndReturnsToIdle() throws Exception {
        Sensor sensor = new Sensor();
        Bend_Graph screen = sensor.connect(Bend_Graph.class);
        // Closing the feeder ends the app's input stream mid-link.
        shadowOf(sensor.socket).getInputStreamFeeder().close();
        Sensor.until(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.getConnectionState());
        // #s was sent before the loss, so this was an established link that dropped.
        assertTrue(sensor.received().endsWith("#s\n"));
    }
}
