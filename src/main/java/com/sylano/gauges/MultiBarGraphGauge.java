/*
 * A bar gauge whose segments sit in seriesMap under caller-chosen keys; setLineColor recolours one
 * of them.
 */
package com.sylano.gauges;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Map;

public abstract class MultiBarGraphGauge extends NewBarGauge
{
	protected Map seriesMap;

	public MultiBarGraphGauge(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void setLineColor(Object name, int lineColor) 
	{
		// The key must map to a BarSegment.
		BarSegment segment = (BarSegment) seriesMap.get(name);
		segment.color = lineColor;
		segment.paint.setColor(lineColor);
		segment.dirty = true;
	}

}
