/*
 * Holds one bar's value, min/max range and paint. dirty marks that the paint's shader needs to be
 * rebuilt.
 */
package com.sylano.gauges;

import android.graphics.Paint;

public final class BarSegment  {
	Paint paint = new Paint();
	int color = 0xFFFFFFFF;
	double value = 0.0f;
	float range=0, min=0, max=100;
	public boolean dirty = true;
	
	public BarSegment() {
		range=max-min;
		paint.setColor(color);
	}
}
