/*
 * Round gauge drawn from bitmap resources named by layout attributes. The constructor reads
 * resource ids, sweep, start angle and limits, converting the angles to radians for sweepAngle and
 * sweepStart. drawScale stretches each drawable over the whole view and layers the bezel, optional
 * centre, scale and needle, with the needle rotated by currentAngle about the view centre. Because
 * drawDialScale only draws the scale bitmap, sweepStart keeps its configured value instead of
 * being recomputed.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class PRGauge extends NewRoundGauge {

    int bezelRes = 0;
    int scaleRes = 0;
    int needleRes = 0;
    int centerRes = 0;

    protected BitmapDrawable bezelDrawable = null;
    protected BitmapDrawable scaleDrawable = null;
    protected BitmapDrawable needleDrawable = null;
    protected BitmapDrawable centerDrawable = null;

    protected int sweepDegrees = 0;
    protected int sweepStartAngle = 0;

    public PRGauge(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read with no namespace, and each resource id is 0 when its attribute is
        // absent.
        bezelRes = attrs.getAttributeResourceValue(null, "Bezel",
                0);
        scaleRes = attrs.getAttributeResourceValue(null, "Scale",
                0);
        needleRes = attrs.getAttributeResourceValue(null, "Needle",
                0);
        centerRes = attrs.getAttributeResourceValue(null, "Center",
                0);

        sweepDegrees = attrs.getAttributeIntValue(null, "Sweep", 270);
        sweepStartAngle = attrs.getAttributeIntValue(null,
                "SweepStart", 0);

        // degrees to radians
        sweepStart = (float) sweepStartAngle / 57.29f;
        // Example: Sweep 270 gives 270/57.29, about 4.713 rad.
        sweepAngle = (float) sweepDegrees / 57.29f;

        // LimitHigh defaults to 0 and replaces the 100 set by NewRoundGauge.
        lowLimit = attrs.getAttributeIntValue(null, "LimitLow", 0);
        highLimit = attrs
                .getAttributeIntValue(null, "LimitHigh", 0);

        System.gc();

        // Bezel, Scale and Needle have no fallback, so the layout must supply them; Center is
        // optional and otherwise stays null.
        bezelDrawable = (BitmapDrawable) getResources().getDrawable(
                bezelRes);
        scaleDrawable = (BitmapDrawable) getResources().getDrawable(
                scaleRes);
        needleDrawable = (BitmapDrawable) getResources().getDrawable(
                needleRes);
        if (centerRes != 0) {
            centerDrawable = (BitmapDrawable) getResources().getDrawable(
                    centerRes);
        }

    }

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
    protected void drawDialNeedle(Canvas theCanvas) {
        theCanvas.save();

        // Converts radians back to degrees. Example: SweepStart 135, Sweep 270, limits 0 to 100
        // and value 50 give about 4.71 rad, so the needle turns 270 degrees.
        theCanvas.rotate((float) currentAngle() * 57.29f,
                (float) getWidth() / 2, (float) getHeight() / 2);
        needleDrawable.draw(theCanvas);
        // restore undoes the rotation so that later drawing on the canvas is not rotated.
        theCanvas.restore();
    }

    @Override
    protected final void drawDialScale(Canvas theCanvas) {
        scaleDrawable.draw(theCanvas);
    }

    protected final void drawCenter(Canvas theCanvas) {
        if (centerDrawable != null)
            centerDrawable.draw(theCanvas);
    }

    @Override
    protected void drawNeedle(Canvas theCanvas) {
        
    }

    @Override
    protected void drawScale(Canvas theCanvas) {
            bezelDrawable.setBounds(0, 0, getWidth(), getHeight());
            scaleDrawable.setBounds(0, 0, getWidth(), getHeight());
            needleDrawable.setBounds(0, 0, getWidth(), getHeight());
            if (centerDrawable != null) {
                centerDrawable.setBounds(0, 0, getWidth(), getHeight());
            }

            bezelDrawable.draw(theCanvas);

            drawCenter(theCanvas); // Optional

            drawDialScale(theCanvas);
            drawNeedle(theCanvas);
            drawDialNeedle(theCanvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getWidth();
        getHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // this is our current goal size and mode
        int maxWidth = sizeForMode(widthMode, widthSize);
        int maxHeight = sizeForMode(heightMode, heightSize);

        int min = Math.min(maxWidth, maxHeight); // Don't squish the gauge

        // radius is set to the full side of the square, not half of it.
        radius = min;
        setMeasuredDimension(min, min);
    }

}
