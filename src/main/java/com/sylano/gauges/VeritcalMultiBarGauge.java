/*
 * Draws one vertical bar per entry of seriesMap, side by side from 5% of the width, with a
 * labelled tick axis at labelFraction of the width. Bars and ticks share the same vertical span:
 * from height*barTopFraction, the baseline, up to height*barRightFraction. The needle and
 * value-text hooks draw nothing here.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.Map;
import java.util.Set;

public class VeritcalMultiBarGauge extends MultiBarGraphGauge {
	
	float barSpacing=0;

	public VeritcalMultiBarGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		barTopFraction=.9f;
		labelFraction = .90f;

	}
	
	@Override
	protected final void drawTicks(Canvas canvas) {
		float tickValue=axisMin;
		float tickY=(height*barTopFraction);
		// Full plot height in pixels; each tick moves up by tickRatio of it.
		float plotHeight=height*(barTopFraction-(barRightFraction));
		canvas.drawLine(width*labelFraction-5, height*barTopFraction, width*labelFraction-5, height*barRightFraction, textPaint);
		
		for(int t=0;t<=tickCount;t++){
			if(tickFormat==null){ tickFormat="%2.1f";  }
			// The quarter-text-size offset centres each label vertically on its tick. Each tick
			// mark is a 5 px line left of the axis.
			canvas.drawText(AxisScale.formatValue(tickValue, tickFormat), width*labelFraction, tickY+(textPaint.getTextSize()*.25f), textPaint);
			canvas.drawLine(width*labelFraction-5, tickY, width*labelFraction-10, tickY, textPaint);
			tickValue+=tickStep;
			tickY=tickY-(tickRatio*plotHeight);
		}
	}	 
	
	
	@Override
	protected final void drawNeedle(Canvas canvas) {
		
	}

	@Override
	protected final void drawValueText(Canvas canvas) {
		
	}

	@Override
	protected final void drawBar(Canvas canvas) {
		// Bar width is 80% of the view divided by the series count. It is worked out on the first
		// draw where it is zero and reused afterwards.
		if(barSpacing==0){ barSpacing=width*.8f/seriesMap.size(); }
		
		float left=width*.05f, right=left+barSpacing;
		
		RectF bar=new RectF();

		for(Map.Entry entry : (Set<Map.Entry>) seriesMap.entrySet()){
			BarSegment seg=(BarSegment) entry.getValue();
			boolean zeroRange=(int)seg.range==0;
			if(axisMin>=0){ 
				bar.bottom=(height*barTopFraction);
			} else {
			// With a negative axis, a bar's bottom is lifted by plotHeight * |seg.min/axisRange|.
			// A segment whose range truncates to zero is not lifted.
			bar.bottom=(height*barTopFraction)-(height*(barTopFraction-barRightFraction))*(zeroRange?0:Math.abs(seg.min/axisRange));
			}
			float seriesRange=(float)(seg.value-seg.min);
			float fraction=seg.range!=0?seriesRange/seg.range:0;
			// A zero fraction is raised to 0.009 so an empty bar still shows a sliver. For
			// example, min 0, range 100 and value 25 give fraction 0.25, a quarter of the plot
			// height.
			if(fraction==0){ fraction=.009f;}
			
			bar.top=(height*barTopFraction)-((height*(barTopFraction-barRightFraction))*fraction);
			bar.right=right;  bar.left=left;
	
			if (seg.dirty == true) {
				int color = seg.color;
	
				if (barSpacing == 0) { // no barspacing
					shaderType=color;
					seg.dirty=true;
				} else {
					int lightGrey = 0xFFEEEEEE;
					// The gradient runs across the bar's width: light grey at both edges, a masked
					// tint, full colour in the middle and a darker band near the right.
					int[] colors = new int[] { lightGrey, 0xf0888888 & color, color, color, color, color & 0xf0333333, lightGrey };
					LinearGradient gradient = new LinearGradient(bar.left,
							bar.bottom, bar.right, bar.bottom, colors, null, Shader.TileMode.CLAMP);
					seg.paint.setShader(gradient);
					// Clearing dirty keeps this shader on the segment's paint, so it is built once
					// per segment until dirty is set again.
					seg.dirty = false;
				}
			}
			canvas.drawRect(bar, seg.paint);		
			// Each bar starts where the previous one ended, so the bars touch.
			left=right; right+=barSpacing;
		}
	}

}
