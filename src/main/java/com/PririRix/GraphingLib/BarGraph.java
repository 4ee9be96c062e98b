/*
 * Keeps only the latest value. add_point widens the autoscale range with it and redraws if asked.
 * draw() spans the bar across the middle third of the width, from the height of zero to the height
 * of the value.
 */
package com.PririRix.GraphingLib;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Draws the latest value as a bar: the bar bitmap, scaled from zero (or the nearer end of the
 * axis) to the value.
 */
public class BarGraph extends Graph {

	private final Bitmap bar;
	private float value = 0;

	public BarGraph(ImageView view, Bitmap bar) {
		super(view);
		this.bar = bar;
	}

	public void add_point(float value, boolean redraw) {
		this.value = value;
		see(value);
		if (redraw) {
			redraw();
		}
	}

	@Override
	void draw() {
		int[] max_min = max_min();
		float top = y(value, max_min);
		float bottom = y(0, max_min);
		float width = bitmap.getWidth();
		// With height 100, axis {50,-50} and value 25, top is 25 and zero sits at 50, so the bar
		// runs from 25 to 50.
		canvas.drawBitmap(bar, null, new RectF(width / 3, Math.min(top, bottom), width * 2 / 3, Math.max(top, bottom)), null);
	}
}
