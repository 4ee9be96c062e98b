/*
 * Exercises the graph classes directly on a laid-out ImageView, with no activity: BarGraph's max
 * and min autoscale rules, LineGraph scaling to its visible channel, and where BendGraph paints a
 * negative value. NATIVE graphics mode makes Bitmap pixels hold the real drawn colors, so getPixel
 * can read back the bar.
 */
package com.PririRix.GraphingLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The value axis rules that the graph screens rest on, and what the bars draw. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphScaleTest {

    /**
     * Lays the view out at the given size directly, with no parent or window.
     */
    private static ImageView view(int width, int height) {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, width, height);
        return view;
    }

    /**
     * A 1x1 black bar image; the bend test looks for black pixels where the bar is drawn.
     */
    private static Bitmap black() {
        Bitmap bar = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bar.eraseColor(Color.BLACK);
        return bar;
    }

    @Test
    public void autoscaleFollowsTheDataAndASetLimitHolds() {
        BarGraph graph = new BarGraph(view(30, 100), black());
        graph.add_point(10, true);
        graph.add_point(50, true);
        assertArrayEquals(new int[] {50, 10}, graph.max_min());

        // Max fixed at 80 with its autoscale off: the point 90 leaves it at 80, while the min
        // still follows the data.
        graph.setMax(80);
        graph.enable_max_autoscale(false);
        graph.add_point(90, true);
        assertArrayEquals(new int[] {80, 10}, graph.max_min());

        // After the reset, 30 alone sets the min, so the earlier 10 is forgotten; the fixed max of
        // 80 stays.
        graph.resetAutoscale();
        graph.add_point(30, true);
        assertArrayEquals(new int[] {80, 30}, graph.max_min());

        // Min fixed at 5 and max back on autoscale gives {30, 5}: the max is the highest point
        // since the reset, 30, not 90.
        graph.setMin(5);
        graph.enable_min_autoscale(false);
        graph.enable_max_autoscale(true);
        assertArrayEquals(new int[] {30, 5}, graph.max_min());
    }

    @Test
    public void lineScalesToTheVisibleChannelStillOnTheGraph() {
        // At width 3, points 1 to 4 on channel 0 give {4, 2}, so only the last three points stay
        // on the graph; channel 1 then scales to 20 through 40 from those same points.
        LineGraph graph = new LineGraph(view(3, 100), null);
        for (int i = 1; i <= 4; i++) {
            graph.add_points(new float[] {i, 10 * i, 0, 0, 0});
        }
        assertArrayEquals(new int[] {4, 2}, graph.max_min());
        graph.set_Visible_Channel(1);
        assertArrayEquals(new int[] {40, 20}, graph.max_min());
    }

    @Test
    public void negativeBendGrowsDownFromZero() {
        ImageView view = view(30, 100);
        BendGraph graph = new BendGraph(view, black());
        graph.setMax(50);
        graph.setMin(-50);
        graph.enable_max_autoscale(false);
        graph.enable_min_autoscale(false);
        // Range -50 to 50 over 100 pixels puts zero at y 50, and -25 fills down to about y 75, so
        // y 60 is black while y 40, above zero, and y 80, past the bar's end, stay white.
        graph.add_point(-25, true);
        assertEquals(Color.WHITE, graph.bitmap.getPixel(15, 40));
        assertEquals(Color.BLACK, graph.bitmap.getPixel(15, 60));
        assertEquals(Color.WHITE, graph.bitmap.getPixel(15, 80));
    }
}
