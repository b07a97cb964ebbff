package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * PRGauge whose measured size follows the bezel image's aspect ratio instead of a square.
 */
public class PRCornerGauge extends PRGauge {

    public PRCornerGauge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * AT_MOST and EXACTLY take the parent's size; UNSPECIFIED falls back to 350 px.
     */
    private static int sizeForMode(int mode, int size) {
        if (mode == MeasureSpec.AT_MOST) {
            return size;
        } else if (mode == MeasureSpec.EXACTLY) {
            return size;
        }

        // UNSPECIFIED, just return the preferred size - 350 default
        return 350;
    }

	@Override
	public final void drawDialNeedle(Canvas theCanvas) {		
		   scalePaint.setColor(Color.BLACK);
		   scalePaint.setStrokeWidth(3);
		   scalePaint.setTextSize(radius/10);
		   scalePaint.setTextAlign(Paint.Align.CENTER);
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
        // Determine height/width ratio of bezel, so we can properly
        // preserve it in our measurement
        float ratio = (float) (bezelDrawable.getIntrinsicHeight())
                / (float) (bezelDrawable.getIntrinsicWidth());

        // Determine suggested width and height based on that ratio
        int suggestedWidth;
        int suggestedHeight;
        // When height is the limiting side, the width is derived from it, e.g. maxWidth 800,
        // maxHeight 300, ratio 0.5 gives 600x300.
        if (maxWidth * ratio > maxHeight) {
            suggestedWidth = Math.round(maxHeight / ratio);
            suggestedHeight = maxHeight;
        } else {
            suggestedHeight = Math.round(maxWidth * ratio);
            suggestedWidth = maxWidth;
        }

        // The radius is set to the full width, not half.
        radius = suggestedWidth;
        setMeasuredDimension(suggestedWidth, suggestedHeight);
    }

}
