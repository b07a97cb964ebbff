/*
 * Bitmap gauge that shows two values. setValue sends a value to currentValue when its name matches
 * gaugeName and to secondValue otherwise. With DualStyle "DualNeedle" the constructor loads a
 * second needle image with its own sweep, start and limits, and drawScale rotates it after the
 * first needle; without that style, drawNeedle prints secondValue as text. setCurrentValue always
 * throws, so updates must go through setValue.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class PRGaugeDualPid extends PRGauge {
    int needleTwoRes = 0;
    int extraRes = 0;
    
    protected int sweepTwo = 0;
    protected int sweepStartTwo = 0;
    protected String gaugeNameTwo = "";
    /**
     * Stays null unless the DualStyle attribute is set; only "DualNeedle" changes behaviour.
     */
    protected String dualStyle = null;

    protected double limitLowTwo = 0;
    protected double limitHighTwo = 0;

    protected Drawable extraDrawable = null;
    protected Drawable needleTwoDrawable = null;
    
    /**
     * NaN means no second value has arrived yet, so drawNeedle draws no text until setValue
     * supplies one.
     */
    private double secondValue = Double.NaN;
    
    int textColor = 0xFF000000;
    private Typeface typeface;
    private float sweepStartRadiansTwo;
    private float sweepRadiansTwo;

    
    public PRGaugeDualPid(Context context, AttributeSet attrs) {
        super(context, attrs);

        dualStyle = attrs.getAttributeValue(null, "DualStyle");
        String fontFile = attrs.getAttributeValue(null, "Font");
        // When the Font attribute names a file, the typeface is loaded from assets and applied to
        // scalePaint.
        if (fontFile != null)
        {    typeface = Typeface.createFromAsset(getResources()
                .getAssets(), fontFile);
        
        scalePaint.setTypeface(typeface);
        
        // the text color is only applied together with a custom font
        String myTextColor = attrs.getAttributeValue(null, "textColor");
        if(myTextColor !=null)
        {
        myTextColor = myTextColor.toUpperCase();
        // Names are compared after upper-casing, and an unrecognised name keeps the default
        // textColor.
        if (myTextColor.contentEquals("YELLOW"))
        	textColor=Color.YELLOW;
        else if (myTextColor.contentEquals("RED"))
        	textColor=Color.RED;
        else if (myTextColor.contentEquals("BLUE"))
        	textColor=Color.BLUE;
        else if (myTextColor.contentEquals("GREEN"))
        	textColor=Color.GREEN;
        else if (myTextColor.contentEquals("MAGENTA"))
        	textColor=Color.MAGENTA;
        else if (myTextColor.contentEquals("CYAN"))
        	textColor=Color.CYAN;
        else if (myTextColor.contentEquals("ORANGE"))
        	textColor=0xFFFFA500;
        else if (myTextColor.contentEquals("BLACK"))
        	textColor=Color.BLACK;
        else if (myTextColor.contentEquals("WHITE"))
        	textColor=Color.WHITE; 
        scalePaint.setColor(textColor);
        }
        }

        if (dualStyle != null) {

        if (dualStyle.contentEquals("DualNeedle")) {
            needleTwoRes = attrs.getAttributeResourceValue(null,
                    "NeedleTwo", 0);
            // Loaded only in DualNeedle mode; elsewhere a null needleTwoDrawable selects text
            // display instead of a second needle.
            needleTwoDrawable = getResources()
                    .getDrawable(needleTwoRes);
            sweepTwo = attrs.getAttributeIntValue(null, "SweepTwo",
                    270);
            sweepStartTwo = attrs
                    .getAttributeIntValue(null, "SweepStartTwo", 0);
            // degrees to radians
            sweepStartRadiansTwo = (float) sweepStartTwo / 57.29f;
            sweepRadiansTwo = (float) sweepTwo / 57.29f;

            limitLowTwo = attrs.getAttributeIntValue(null,
                    "LimitLowTwo", 0);
            // Starting at limitLowTwo rests the second needle at its start angle before any value
            // arrives.
            secondValue = limitLowTwo;
            limitHighTwo = attrs.getAttributeIntValue(null,
                    "LimitHighTwo", 0);
        }
        }
        // Null becomes "" so getGaugeNameTwo does not return null.
        gaugeNameTwo = attrs.getAttributeValue(null, "GaugeNameTwo");
        if (gaugeNameTwo == null)
            gaugeNameTwo = "";
    }

    @Override
    public final void setCurrentValue(double newVal) {
    	try {
			// Throws a checked Exception through sneakyThrow, which lets it escape a method that
			// declares no checked exceptions.
			throw new Exception("Not valid");
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
    }
    
    public final void setValue(double newValue, String theGaugeName) {
    	
    		// NaN updates are ignored, so neither value is cleared.
    		if (Double.isNaN(newValue))
    			return;
    		
    		if (gaugeName.contentEquals(theGaugeName))
    		{
    			currentValue = newValue;
    		}
    		else{
    		// Any name other than gaugeName, including an unknown one, updates the second value.
    		secondValue=newValue;
    		}
    			
         // Schedules a redraw with the new value.
         this.invalidate();
   
    }
    
    public final String getGaugeNameTwo() {
        return gaugeNameTwo;
    }

    @Override
    protected final void drawNeedle(Canvas theCanvas) {
        // the second value is shown as text only when there is no second needle
        if (needleTwoDrawable != null) {
            return;
        } else {

            if (Double.isNaN(secondValue)) {
            	return;
            }   
            scalePaint.setTextAlign(Paint.Align.CENTER);
            // The value text is height/7 tall, drawn at 40% of height and moved left by height/28;
            // afterwards the size drops back to height/15.
            scalePaint.setTextSize(height / 7);
            theCanvas.drawText(String.format("%2.0f", secondValue),
                    (float) width / 2 - height/28, height * 0.40f,
                    scalePaint);
            scalePaint.setTextSize(height / 15);
            
        }

    }

    @Override
    protected final void drawScale(Canvas theCanvas) {
            bezelDrawable.setBounds(0, 0, getWidth(), getHeight());
            scaleDrawable.setBounds(0, 0, getWidth(), getHeight());
            needleDrawable.setBounds(0, 0, getWidth(), getHeight());
            if (needleTwoDrawable != null) {
                needleTwoDrawable.setBounds(0, 0, getWidth(), getHeight());
            }
            if (centerDrawable != null) {
                centerDrawable.setBounds(0, 0, getWidth(), getHeight());
            }

            bezelDrawable.draw(theCanvas);

            drawCenter(theCanvas); // Optional

            drawDialScale(theCanvas);
            drawNeedle(theCanvas);
            drawDialNeedle(theCanvas);

            if (needleTwoDrawable != null) {
                theCanvas.save();

                double curve;
                
                // Uses the same linear mapping as currentAngle, but with the second needle's own
                // limits. Example: limits 0 to 100, start 135, sweep 270 and value 25 give about
                // 3.53 rad, roughly 202 degrees after conversion.
                curve = ((secondValue - limitLowTwo) / (limitHighTwo - limitLowTwo)) * sweepRadiansTwo + sweepStartRadiansTwo;
                if (limitLowTwo < 0) {
                	// A negative low limit keeps the configured start, as in currentAngle.
                    curve = ((secondValue - limitLowTwo) / (limitHighTwo - limitLowTwo)) * sweepRadiansTwo + sweepStartRadiansTwo;
                }

                // Rotated after the first needle is drawn, so the second needle lies on top; save
                // and restore keep the rotation local to it.
                theCanvas.rotate((float) curve * 57.29f,
                        (float) getWidth() / 2, (float) getHeight() / 2);
                needleTwoDrawable.draw(theCanvas);
                theCanvas.restore();

            }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter T lets the call site infer an unchecked type, and the
        // method never returns normally.
        throw (T) thrown;
    }
}
