/*
 * Vertical bar gauge built on NewBarGauge's scale fields. drawBar fills a background column and a
 * bar whose top follows getBarFraction, and drawTicks labels the axis at width*labelFraction.
 * drawValueText prints the value and units, and drawNeedle prints secondLabel. Text sizes are
 * fitted once and cached in textSizeCache and labelSizeCache; setFormatString clears both so the
 * next draw refits them.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

public class NewVerticalBarGauge extends NewBarGauge {
	float textSizeCache = 0;
	float labelSizeCache = 0;

	public NewVerticalBarGauge(Context context) {
		super(context);
		
		backgroundPaint.setColor(0x33CCCCCC);
		barPaint.setColor(0xFF555555);
	}

	public NewVerticalBarGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		barPaint.setColor(0xFF555555);
		backgroundPaint.setColor(0x33CCCCCC);
	}

	public NewVerticalBarGauge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		barPaint.setColor(0xFF555555);
		backgroundPaint.setColor(0x33CCCCCC);
	}

	@Override
	protected final void drawTicks(Canvas theCanvas) {
		
		float currentTick = axisMin;
		// height*barTopFraction is the lower edge on screen because y grows downward; axisMin is
		// labelled there and each label moves up by tickRatio of the span towards
		// height*barRightFraction.
		float yValue = height*barTopFraction;
		float localValueRange= height*(barTopFraction-barRightFraction);
		
		theCanvas.drawLine((width*labelFraction)-5,(height*barTopFraction) , (width*labelFraction)-5, (height*barRightFraction), textPaint);
		for (int i=0;i<=tickCount;i++)
		{
			// The default format is applied once and stored in tickFormat.
			if (tickFormat == null)
				tickFormat = "%2.1f";
			String strValue = AxisScale.formatValue(currentTick, tickFormat);
			theCanvas.drawText(strValue, (width*labelFraction), yValue+(0.25f*textPaint.getTextSize()), textPaint);
      		theCanvas.drawLine((width*labelFraction)-5, yValue,(width*labelFraction)-10, yValue, textPaint);
			currentTick=currentTick+tickStep;
			yValue=yValue-(tickRatio*localValueRange);
		}
	}
	
	@Override
	protected final void drawBar(Canvas theCanvas)
	{
		
		// barHeight is the bar's horizontal thickness and is taken from the width.
		barHeight = width * barHeightFraction;
		//This code displaces by the percentage converting the value to the proper height for the Tbar
		//height*barTopFraction = Tzero
		if (axisMin >= 0)
		{
			// A non-negative axisMin grows the bar from the bottom edge; otherwise the base rises
			// to the zero line. For example, axisMin -50 with axisRange 150 lifts the base by a
			// third of the span, and a truncated axisRange of 0 leaves it at the bottom.
			barRect.bottom =  (height * barTopFraction);
		} else {
		        barRect.bottom =  (height * barTopFraction)- (height*(barTopFraction-barRightFraction)) * (((int) axisRange != 0 ? Math
                        .abs(axisMin / axisRange) : 0));
		}
		// The top rises from the bottom edge by getBarFraction times the span.
		barRect.top = (height * barTopFraction) - ((height*(barTopFraction-barRightFraction)) * getBarFraction());
		barRect.left = ((width * barLeftFraction));
		barRect.right = barRect.left + barHeight;

		// The background spans the full column height at the bar's horizontal extent.
		RectF barRectBack = new RectF(barRect);
		barRectBack.top = ((height * barRightFraction));
		barRectBack.bottom = ((height * barTopFraction));
		
        // Applies a shader that setShader deferred because barHeight was still 0 when it was
        // called.
        if (needsShader) {
            setShader(shaderType);
        }

		theCanvas.drawRect(barRectBack, backgroundPaint);
		theCanvas.drawRect(barRect, barPaint);
	}

	@Override
	protected final void drawValueText(Canvas theCanvas) {
		if (!Double.isNaN(currentValue)) {
			// Fits the text once: it starts at 40% of width and shrinks by 1% of width until
			// highLimit, formatted with formatString, fits within 70% of width.
			if (textSizeCache == 0 && highLimit != 0) {
				tickPaint.setAntiAlias(true);
				textSizeCache = width * 0.4f;
				tickPaint.setTextSize(textSizeCache);
				gridPaint.setAntiAlias(true);
				paint.setAntiAlias(true);
				textPaint.setAntiAlias(true);

				float sizing = 0.4f;
				while (tickPaint.measureText(String.format(formatString,
						highLimit)) > width * 0.7f) {
					sizing -= 0.01;
					textSizeCache = width * sizing;
					tickPaint.setTextSize(textSizeCache);
				}
			}
			tickPaint.setColor(Color.WHITE);
			tickPaint.setTextAlign(Paint.Align.RIGHT);
			// Drawn right-aligned at 75% of width and 87% of height.
			theCanvas.drawText(
					String.format(formatString, currentValue),
					width*0.75f ,
					height*.87f, tickPaint);
			
			gridPaint.setColor(Color.WHITE);
			gridPaint.setTextSize(height*.03f);
				theCanvas.drawText(units, width * 0.55f, height * 0.9f,
						gridPaint);
		}
	}
	
	@Override
	protected final void drawNeedle(Canvas theCanvas)
	{
		// Fits secondLabel the same way: size starts at width/3, and the divisor grows by 0.1
		// until the label fits within 70% of width.
		if (labelSizeCache == 0) {		
		labelSizeCache = width/3;
		paint.setTextSize(labelSizeCache);
		
		float divisor = 3.0f;
		while (paint.measureText(secondLabel) > width * 0.7f) {
			divisor += 0.1f;
			labelSizeCache = width/divisor;
			
			paint.setTextSize(labelSizeCache);
		}	
	
		}
		
		paint.setColor(Color.WHITE);
		theCanvas.drawText(
				secondLabel,
				width * lowerRatio,
				height-15, paint);
	}
	
	
	@Override
	public void setFormatString(String newFormat)
	{
		// Clearing both caches makes the next draw refit the text sizes for the new format.
		textSizeCache = 0;
		labelSizeCache = 0;
		super.setFormatString(newFormat);
	}
	
	@Override
    public void setShader(int color) {
        // Before drawBar has set barHeight, the colour is only stored and needsShader set; drawBar
        // then calls this again.
        if (barHeight == 0) {
            this.shaderType = color;
            this.needsShader = true;
        } else {
        	int sideShader = color & 0xF0888888;
        	int topShader = color & 0xF0333333;
            int[] colors = new int[7];
            colors[0] = 0xFFEEEEEE;
            colors[1] = sideShader;
            colors[2] = color;
            colors[3] = color;
            colors[4] = color;
            colors[5] = topShader;
            colors[6] = 0xFFEEEEEE;
            // The gradient runs horizontally across the bar's width, so shading changes from left
            // to right; the side and top colours are the given colour masked.
            LinearGradient gradient = new LinearGradient(barRect.left,
                    barRect.bottom, barRect.right, barRect.bottom, colors, null,
                    Shader.TileMode.CLAMP);
            barPaint.setShader(gradient);

            this.needsShader = false;
        }
    }
}
