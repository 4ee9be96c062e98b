/*
 * Inherits everything unchanged from BarGraph, whose draw() orders the bar's edges whatever the
 * sign of the value.
 */
package com.PririRix.GraphingLib;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The bend value as a bar. It may be negative, so the bar grows down from zero as well as up.
 */
public class BendGraph extends BarGraph {

	public BendGraph(ImageView view, Bitmap bar) {
		super(view, bar);
	}
}
