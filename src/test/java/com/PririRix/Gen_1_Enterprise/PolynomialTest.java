/*
 * enter() opens the polynomial dialog from the menu, fills the five fields in FIELDS order and
 * clicks a button. The tests check the toasts, the screen's transform flag, the values shown once
 * the transform is on, and that saved coefficients fill a later screen's dialog.
 */
package com.PririRix.Gen_1_Enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.PririRix.stretchsenselibrary.PririRixActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The polynomial transform's dialog. */
@RunWith(RobolectricTestRunner.class)
public class PolynomialTest {

    /**
     * Highest order first, the same order as setTransformationVariables.
     */
    private static final int[] FIELDS = {R.id.forth_order, R.id.cubic, R.id.square, R.id.linear, R.id.constant};

    /** Opens the dialog, fills in the coefficients from the fourth order down and presses the button. */
    private static AlertDialog enter(PririRixActivity screen, int button, String... coefficients) {
        shadowOf(screen).clickMenuItem(R.id.Polynomial);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) dialog.findViewById(FIELDS[i])).setText(coefficients[i]);
        }
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void enabledTransformShowsTransformedValues() throws Exception {
        Sensor sensor = new Sensor();
        Line_Graph screen = sensor.connect(Line_Graph.class);
        // These coefficients give 0.5x²-2x+1.
        enter(screen, R.id.start, "0", "0", "0.5", "-2", "1");
        assertEquals("Data Transformation Enabled", ShadowToast.getTextOfLatestToast());

        sensor.sendShown("10,20,30,40,50");
        // The first field, 10, becomes 0.5*100-2*10+1=31, and the unit changes from pf to x.
        Sensor.until(() -> Sensor.text(screen, R.id.current_value).equals("Sensor: 31.0 x"));
    }

    @Test
    public void nonNumbersAreRefusedAndSavedCoefficientsReturn() throws Exception {
        // There is no connection here; the dialog works without one.
        new Sensor();
        ActivityController<Bar_Graph> controller = Robolectric.buildActivity(Bar_Graph.class).setup();
        Bar_Graph screen = controller.get();
        // The empty cubic field is refused, so the transform stays off.
        AlertDialog dialog = enter(screen, R.id.start, "1", "", "3", "4", "5");
        assertEquals("Please ensure that all number fields have been filled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.polynomial_transform_active);

        ((EditText) dialog.findViewById(R.id.cubic)).setText("2");
        // The start button toggles: this click turns the transform on, and the next turns it off.
        dialog.findViewById(R.id.start).performClick();
        assertTrue(screen.polynomial_transform_active);
        dialog.findViewById(R.id.start).performClick();
        assertEquals("Data Transformation Disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.polynomial_transform_active);

        // The saved values 1 to 5 outlive the destroyed screen and fill the next screen's dialog
        // in FIELDS order.
        dialog.findViewById(R.id.save).performClick();
        assertEquals("Saved Transformation Function", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        Line_Graph next = Robolectric.buildActivity(Line_Graph.class).setup().get();
        shadowOf(next).clickMenuItem(R.id.Polynomial);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < FIELDS.length; i++) {
            assertEquals(String.valueOf(i + 1), ((EditText) dialog.findViewById(FIELDS[i])).getText().toString());
        }
    }
}
