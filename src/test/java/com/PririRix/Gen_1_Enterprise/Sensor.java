/*
 * Plays the far end of the Bluetooth link through Robolectric's shadow socket. The constructor
 * enables the shadow adapter and bonds one named device, open and connect drive the app's own
 * connect flow through DeviceListActivity, send feeds sample lines into the socket's input, and
 * received drains what the app wrote to its output. The app's link works on its own threads, so
 * tests wait with until, which keeps idling the main looper between short sleeps. A Sensor must be
 * built before the screen, so the screen finds Bluetooth on and the device bonded.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.PririRix.stretchsenselibrary.DeviceListActivity;
import com.PririRix.stretchsenselibrary.PririRixActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Plays the sensor, a paired Bluetooth device, through the streams of the socket that the app
 * opens to it: it reads the app's commands and writes sample lines.
 */
class Sensor {

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
    final BluetoothSocket socket;
    /**
     * Reading the sink consumes its bytes, so everything drained is kept here, and each received
     * call returns the whole history rather than just the newest output.
     */
    private final StringBuilder received = new StringBuilder();

    Sensor() throws IOException {
        shadowOf(adapter).setEnabled(true);
        shadowOf(device).setName("PririRix Sensor");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric hands every RFCOMM client the same socket
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Opens the screen and picks the sensor from DeviceListActivity, as the connect item does. */
    <T extends PririRixActivity> T open(Class<T> screen) {
        // The connect item starts the picker for a result; the picker is built from that very
        // intent, its first paired entry is clicked, and its result code and intent are handed
        // back to the screen as Android would.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(activity).clickMenuItem(R.id.connect);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Entry 0 is expected to be the single device bonded in the constructor.
        shadowOf(paired).performItemClick(0);
        ShadowActivity picked = shadowOf(list);
        shadowOf(activity).receiveResult(pick, picked.getResultCode(), picked.getResultIntent());
        return activity;
    }

    <T extends PririRixActivity> T connect(Class<T> screen) {
        T activity = open(screen);
        // Waits for state 3 and for the app's output to end in #s and a newline; the
        // failed-connect test expects no #s, so seeing it means the link came up.
        until(() -> activity.getConnectionState() == 3 && received().endsWith("#s\n"));
        return activity;
    }

    /** Sends one sample line for each row of channel values. */
    void send(String... lines) throws IOException {
        for (String line : lines) {
            // Each line gets its own newline, and a single flush follows all of them.
            shadowOf(socket).getInputStreamFeeder().write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        shadowOf(socket).getInputStreamFeeder().flush();
    }

    /** Sends the line often enough that one sample reaches the screen at the starting refresh. */
    void sendShown(String line) throws IOException {
        for (int i = 0; i < 8; i++) {
            send(line);
        }
    }

    /** All that the app has written to the sensor so far. */
    String received() {
        try {
            // available counts only bytes already written, so the loop stops at what the app has
            // sent so far instead of blocking for more.
            InputStream sink = shadowOf(socket).getOutputStreamSink();
            while (sink.available() > 0) {
                received.append((char) sink.read());
            }
        } catch (IOException e) {
            // Rethrown unchecked so callers, including lambdas passed to until, need not declare
            // IOException.
            throw new AssertionError(e);
        }
        return received.toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds, for the link's threads to catch up. */
    static void until(BooleanSupplier condition) {
        // A 5 s wall-clock limit, not looper time, because the link's threads run in real time.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs what those threads have posted to the main looper, then sleeps 5 ms
            // to let them post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
