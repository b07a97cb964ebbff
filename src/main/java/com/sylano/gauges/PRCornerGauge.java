package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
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
    private static int sizeForMode(int MeasureSpecMode, int size) {
        if (MeasureSpecMode == MeasureSpec.AT_MOST) {
            return size;
        } else if (MeasureSpecMode == MeasureSpec.EXACTLY) {
            return size;
        }

        // UNSPECIFIED, just return the preferred size - 350 default
        return 350;
    }

	@Override
	public final void drawNeedle2(Canvas theCanvas) {		
		 float radius = super.radius;
		 Paint myScalePaint = scalePaint;
		   myScalePaint.setColor(Color.BLACK);
		   myScalePaint.setStrokeWidth(3);
		   myScalePaint.setTextSize(super.radius/10);
		   myScalePaint.setTextAlign(Paint.Align.CENTER);
		   
	       PointF start = new PointF();
	       PointF end = new PointF();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int aleft = getWidth();
    	int aright = getHeight();
        int parentWidth = MeasureSpec.getMode(widthMeasureSpec);
        int size1 = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getMode(heightMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);

        // this is our current goal size and mode
        int maxWidth = sizeForMode(parentWidth, size1);
        int maxHeight = sizeForMode(parentHeight, size2);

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
        radius = (float) suggestedWidth;
        setMeasuredDimension(suggestedWidth, suggestedHeight);
    }

}
