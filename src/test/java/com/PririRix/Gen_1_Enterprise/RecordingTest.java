/*
 * Checks recording to numbered CSV files in a folder under external storage. The logging menu item
 * toggles recording. Starting again after a stop shows a dialog whose negative button closes the
 * old file and records into the next number. read() returns an empty string for a missing file, so
 * Sensor.until keeps polling instead of failing.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Recording samples as CSV lines. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final File dir = new File(Environment.getExternalStorageDirectory(), "PririRix Data");

    private String read(String name) {
        try {
            // US_ASCII is enough, since the lines hold only digits, points, commas and newlines.
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.US_ASCII);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void recordsEachSampleAndKeepsOnlyUsedFiles() throws Exception {
        Sensor sensor = new Sensor();
        Line_Graph screen = sensor.connect(Line_Graph.class);
        shadowOf(screen).clickMenuItem(R.id.logging);
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());

        // The garbled line is dropped, so the file holds only the two parsed lines.
        sensor.send("1,2,3,4,5", "garbled", "6.5,7,8,9,10");
        Sensor.until(() -> read("Sensor Data 1.csv").equals("1.0,2.0,3.0,4.0,5.0\n6.5,7.0,8.0,9.0,10.0\n"));
        shadowOf(screen).clickMenuItem(R.id.logging);
        assertEquals("Recording Stopped", ShadowToast.getTextOfLatestToast());

        // outputFile is declared on the screen's superclass, hence getSuperclass().
        Field writer = screen.getClass().getSuperclass().getDeclaredField("outputFile");
        writer.setAccessible(true);
        BufferedWriter first = (BufferedWriter) writer.get(screen);
        shadowOf(screen).clickMenuItem(R.id.logging);
        // The negative button closes the first writer, which is why flush() below throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertThrows("the first file's writer is closed", IOException.class, first::flush);
        assertEquals("Recording...", ShadowToast.getTextOfLatestToast());
        // This goes to file 2 only; file 1 keeps its two lines.
        sensor.send("2,2,2,2,2");
        Sensor.until(() -> read("Sensor Data 2.csv").equals("2.0,2.0,2.0,2.0,2.0\n"));
        assertEquals("1.0,2.0,3.0,4.0,5.0\n6.5,7.0,8.0,9.0,10.0\n", read("Sensor Data 1.csv"));

        // A new screen creates file 3 at setup; destroying it with nothing recorded deletes the
        // file, while file 2, which has data, remains.
        ActivityController<Bar_Graph> unused = Robolectric.buildActivity(Bar_Graph.class).setup();
        assertTrue(new File(dir, "Sensor Data 3.csv").exists());
        unused.pause().stop().destroy();
        assertFalse(new File(dir, "Sensor Data 3.csv").exists());
        assertTrue(new File(dir, "Sensor Data 2.csv").exists());
    }

    @Test
    public void recordingNeedsAConnection() throws Exception {
        new Sensor();
        Line_Graph screen = Robolectric.buildActivity(Line_Graph.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.logging);
        // Without a link, the logging item only shows this toast.
        assertEquals("Please Establish Bluetooth Connection with PririRix Device", ShadowToast.getTextOfLatestToast());
    }
}
