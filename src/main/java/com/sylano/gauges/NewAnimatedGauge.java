/*
 * A GaugeBase subclass whose needle and scale hooks are final and empty, so neither step draws
 * anything from this class.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class NewAnimatedGauge extends GaugeBase 
{
	public NewAnimatedGauge(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected final void drawNeedle(Canvas canvas) 
	{

	}

	@Override
	protected final void drawScale(Canvas canvas) 
	{
		
	}

}
