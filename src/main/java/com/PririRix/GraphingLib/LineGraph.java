/*
 * add_points stores one value per channel on each call and redraws. draw() rebuilds the autoscale
 * from the stored points of the visible channel only, then joins consecutive points with lines one
 * pixel apart.
 */
package com.PririRix.GraphingLib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Keeps a scrolling history of five channels, one point a pixel across the graph, and draws the
 * trace of the visible channel. Autoscale follows the visible channel's points on the graph.
 */
public class LineGraph extends Graph {

	private static final int CHANNELS = 5;

	private final float[][] history;
	private int count = 0;
	private int visible_channel = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The line graph draws no bitmap, so the second argument is not used.
	 */
	public LineGraph(ImageView view, Bitmap unused) {
		super(view);
		// One slot per pixel column, so the history is as long as the bitmap is wide.
		history = new float[CHANNELS][bitmap.getWidth()];
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(3);
	}

	/**
	 * points needs at least five entries, one per channel.
	 */
	public void add_points(float[] points) {
		int length = history[0].length;
		for (int channel = 0; channel < CHANNELS; channel++) {
			// Once the history is full, each channel shifts left by one and drops its oldest
			// value. With width 3, [a,b,c] becomes [b,c,new].
			if (count == length) {
				System.arraycopy(history[channel], 1, history[channel], 0, length - 1);
			}
			// Math.min keeps writing into the last slot once the history is full.
			history[channel][Math.min(count, length - 1)] = points[channel];
		}
		count = Math.min(count + 1, length);
		redraw();
	}

	/**
	 * The channel must be 0 to 4.
	 */
	public void set_Visible_Channel(int channel) {
		visible_channel = channel;
		redraw();
	}

	@Override
	void draw() {
		float[] trace = history[visible_channel];
		// Resetting on each draw makes the axis follow only the points still on screen, not values
		// that have scrolled off.
		resetAutoscale();
		for (int i = 0; i < count; i++) {
			see(trace[i]);
		}
		int[] max_min = max_min();
		// Starts at 1 so that each line joins a point to the one before it; a single point draws
		// nothing.
		for (int i = 1; i < count; i++) {
			canvas.drawLine(i - 1, y(trace[i - 1], max_min), i, y(trace[i], max_min), paint);
		}
	}
}
