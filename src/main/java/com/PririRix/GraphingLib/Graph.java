/*
 * Holds the drawing surface and the axis logic the graphs share. A subclass reports values through
 * see(), gets the axis from max_min() and turns values into pixel rows with y() inside its draw().
 * redraw() clears to white, calls draw() and invalidates the view.
 */
package com.PririRix.GraphingLib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * Shared by the graphs: a bitmap the size of the ImageView that shows it, and a value axis from
 * min to max (pF). An end with autoscale on follows the data seen since the last reset; an end
 * with it off stays where setMax or setMin put it.
 */
abstract class Graph {

	final ImageView view;
	final Bitmap bitmap;
	final Canvas canvas;

	private int max = 0;
	private int min = 0;
	private boolean max_autoscale = true;
	private boolean min_autoscale = true;
	/**
	 * The infinities mean nothing has been seen yet; the first see() replaces both.
	 */
	private float seen_max = Float.NEGATIVE_INFINITY;
	private float seen_min = Float.POSITIVE_INFINITY;

	Graph(ImageView view) {
		this.view = view;
		// Before layout the view may measure 0, so the bitmap is at least 1x1; it keeps its size
		// for the life of the graph.
		bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		view.setImageBitmap(bitmap);
	}

	void see(float value) {
		seen_max = Math.max(seen_max, value);
		seen_min = Math.min(seen_min, value);
	}

	public void resetAutoscale() {
		seen_max = Float.NEGATIVE_INFINITY;
		seen_min = Float.POSITIVE_INFINITY;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public void setMin(int min) {
		this.min = min;
	}

	public void enable_max_autoscale(boolean enable) {
		max_autoscale = enable;
	}

	public void enable_min_autoscale(boolean enable) {
		min_autoscale = enable;
	}

	/**
	 * The limits in use: {max, min}. Before any data is seen, an autoscaled end stays at its set
	 * value.
	 */
	public int[] max_min() {
		// False only while the infinities from construction or resetAutoscale() remain.
		boolean seen = seen_max >= seen_min;
		// ceil and floor widen the range to whole numbers that hold the data; values seen only at
		// 41.0 give {41,41}, and a minimum of -30.2 gives -31.
		int top = max_autoscale && seen ? (int) Math.ceil(seen_max) : max;
		int bottom = min_autoscale && seen ? (int) Math.floor(seen_min) : min;
		return new int[] {top, bottom};
	}

	/**
	 * Height in pixels of a value on the axis that max_min gives, from the top of the bitmap;
	 * values off the axis stay at its edge.
	 */
	float y(float value, int[] max_min) {
		// An empty range, as in {41,41}, counts as 1 to avoid dividing by zero. With height 100,
		// the value 41 maps to row 0.
		float range = Math.max(max_min[0] - max_min[1], 1);
		float y = bitmap.getHeight() * (max_min[0] - value) / range;
		return Math.min(Math.max(y, 0), bitmap.getHeight());
	}

	void redraw() {
		canvas.drawColor(Color.WHITE);
		draw();
		view.invalidate();
	}

	abstract void draw();
}
