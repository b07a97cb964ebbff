/*
 * A NewBarGauge subclass whose tick, bar, value-text and needle steps are overridden with empty
 * bodies, so those steps draw nothing; construction passes straight to the parent.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class CurvedBarGauge extends NewBarGauge {
	
	public CurvedBarGauge(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}	

	@Override
	protected final void drawTicks(Canvas canvas){
	}
	
	float barPosition = 0;
	

	@Override
	protected final void drawBar(Canvas canvas) {
	}



	@Override
	protected final void drawValueText(Canvas canvas) {
	}



	@Override
	protected final void drawNeedle(Canvas canvas) {
	}
	



}
