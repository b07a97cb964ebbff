/*
 * Draws only a white filled quarter disc. onMeasure makes the view a square whose side equals
 * radius. drawScale fills the 90-degree wedge starting at 180 degrees of a circle with that
 * radius, centred on the view's bottom-right corner, so the wedge fills the view. Both needle
 * hooks are empty, so the value itself is never drawn.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

public class NewQuarterGauges extends NewRoundGauge {

    Path path = new Path();
    RectF bounds = new RectF();

    public NewQuarterGauges(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void drawDialNeedle(Canvas canvas) {
    }

    @Override
    protected final void drawNeedle(Canvas canvas) {
    }

    @Override
    protected final void drawScale(Canvas canvas) {
	    bounds.bottom = radius*2;
	    
	    Paint quarterPaint=new Paint();
	    quarterPaint.setStrokeWidth(1);
	    quarterPaint.setColor(Color.WHITE);
	    bounds.top = 0;
	    bounds.left = 0;
	    bounds.right = radius*2;

	    // Canvas angles run clockwise from 3 o'clock, so 180 to 270 degrees is the upper-left
	    // quarter; passing true for useCenter closes the arc into a wedge.
	    canvas.drawArc(bounds, 180, 90, true, quarterPaint);
	}

    private static int sizeForMode(int mode, int size) {
        // AT_MOST and EXACTLY both yield the offered size; only UNSPECIFIED falls back to 350.
        if (mode == MeasureSpec.AT_MOST) {
            return size;
        } else if (mode == MeasureSpec.EXACTLY) {
            return size;
        }

        // UNSPECIFIED, just return the preferred size - 350 default
        return 350;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // this is our current goal size and mode
        int maxWidth = sizeForMode(widthMode, widthSize);
        int maxHeight = sizeForMode(heightMode, heightSize);

        int min = Math.min(maxWidth, maxHeight); // Don't squish the gauge

        // radius equals the full side here, not half of it, which puts the circle's centre at the
        // bottom-right corner.
        radius = min;
        setMeasuredDimension(min, min);

    }

}
