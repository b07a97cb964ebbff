/*
 * Draws a round dial. onDraw records width and height and calls drawScale, which sizes radius from
 * the smaller side, paints a gradient face, then calls drawDialScale, drawNeedle and
 * drawDialNeedle in that order. drawDialScale stores the first tick angle in sweepStart and sets
 * scalePaint's text size; the two later calls depend on both. currentAngle maps currentValue
 * linearly from the range lowLimit to highLimit onto sweepAngle, starting at sweepStart.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

public class NewRoundGauge extends GaugeBase {

	Paint myFillPaint = new Paint();
    Paint myBorderPaint = new Paint();
    Paint myNeedlePaint = new Paint();
    float radius = 0f;
    int numTicks = 10;
    
    double sweepAngle = 4.71238898038469; // 270 degrees in radians
    double sweepIncrement = 0;
    float tickHeight = 20;
    /**
     * Overwritten by drawDialScale on each draw with the angle of the first tick.
     */
    double sweepStart = 0 * (Math.PI / 180);
    
	Paint myArcPaint = new Paint();
	Paint scalePaint = new Paint();
    
    public NewRoundGauge(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Default upper end for the dial labels and currentAngle; subclasses may overwrite it.
        highLimit=100;
    }
    
    protected void drawDialNeedle(Canvas theCanvas) {
        PointF start = new PointF();
        PointF end = new PointF();
        double curve = currentAngle();
	    myNeedlePaint.setColor(Color.RED);
	    myNeedlePaint.setStrokeWidth(5);
        // The needle tip lies at 80% of radius along the angle, and its tail ends 2% of radius
        // behind the centre, on the opposite side.
        start.x = (float) (radius * 0.8f * Math.cos(curve)) + (float)getWidth() / 2;
        start.y = (float) (radius * 0.8f * Math.sin(curve)) + (float)getHeight()/2;
        end.x = (float) (-1 * (radius*0.02) * Math.cos(curve)) + (float)getWidth()/2;
        end.y = (float) (-1 * (radius*0.02) * Math.sin(curve)) + (float)getHeight()/2;
        theCanvas.drawLine(start.x, start.y, end.x, end.y, myNeedlePaint);
        
		// A hub disc of 8% of radius with a white-to-gray gradient is drawn over the needle's base
		// using myArcPaint.
		RadialGradient gradient = new RadialGradient((float)getWidth()/2,  (float)getHeight()/2, radius*0.08f, Color.WHITE, Color.GRAY, Shader.TileMode.CLAMP);
		myNeedlePaint.setColor(Color.BLACK);
		myArcPaint.setShader(gradient);
		myArcPaint.setAntiAlias(true); 
		myArcPaint.setDither(true); 
		theCanvas.drawCircle((float)getWidth()/2,  (float)getHeight()/2, radius*0.08f, myArcPaint); 
    }
    
    protected final double currentAngle() {
    	double curve;
        // Example: limits 0 to 100, value 50 and sweepStart 3π/4 from drawDialScale give 0.5*3π/2
        // + 3π/4 = 3π/2, which points straight up because y grows downward.
        curve = ((currentValue - lowLimit) / (highLimit - lowLimit)) * sweepAngle + sweepStart;
        if (lowLimit < 0) {
        	// A negative lowLimit keeps sweepStart, since the fraction already puts lowLimit at it.
        	curve = ((currentValue - lowLimit) / (highLimit - lowLimit)) * sweepAngle + sweepStart;
        }
        return curve;
    }
    
    protected void drawDialScale(Canvas canvas) {
        PointF start = new PointF();
        PointF end = new PointF();
	    // Centres the gap at the bottom: for 270 degrees, (2π-3π/2)/2 + π/2 = 3π/4 (lower left),
	    // and the ticks run clockwise to π/4 (lower right).
	    double curve = (Math.PI * 2 - sweepAngle) / 2 + (Math.PI / 2);
	    float startPos = radius * 0.85f;
	    int i;
	    // Stored so currentAngle lines up with the ticks, which is why drawDialScale must run before
	    // drawDialNeedle.
	    sweepStart = curve;
	    // With 10 ticks each step is 27 degrees, and the loop draws 11 marks with both ends
	    // included.
	    sweepIncrement = sweepAngle / numTicks;
        scalePaint.setColor(Color.BLACK);
        scalePaint.setStrokeWidth(3);
        scalePaint.setTextSize(radius / 10);
        scalePaint.setTextAlign(Paint.Align.CENTER);	    

	    for (i = 0; i <= numTicks; i++) {
	        start.x = (float) (startPos * Math.cos(curve)) + (float)getWidth() / 2;
	        start.y = (float) (startPos * Math.sin(curve)) + (float)getHeight()/2;
	        // Each tick runs from 85% of radius inward by tickHeight, and its label sits twice
	        // tickHeight inward.
	        end.x = (float) ((startPos - tickHeight) * Math.cos(curve)) + (float)getWidth() / 2;
	        end.y = (float) ((startPos - tickHeight) * Math.sin(curve)) + (float)getHeight() / 2;
	        canvas.drawLine(start.x, start.y, end.x, end.y, scalePaint);
	        end.x = (float) ((startPos - tickHeight * 2) * Math.cos(curve)) + (float)getWidth() / 2;
	        end.y = (float) ((startPos - tickHeight * 2) * Math.sin(curve)) + (float)getHeight() / 2;
	        // Labels are truncated to int, e.g. limits 0 to 100 with 10 ticks give 0, 10, ... 100.
	        canvas.drawText(Integer.toString((int)(lowLimit + i * (highLimit - lowLimit) / numTicks)), end.x, end.y, scalePaint);
	        curve += sweepIncrement;
	    }   
    }
    
    @Override
    protected void drawNeedle(Canvas theCanvas) {
        scalePaint.setTextAlign(Paint.Align.CENTER);
        // Relies on the text size and colour that drawDialScale set on scalePaint earlier in the
        // same draw.
        theCanvas.drawText(secondLabel, (float)width/2, height*0.3f, scalePaint);
		theCanvas.drawText(String.format("%2.1f", currentValue), (float)width/2,
				height*0.75f, scalePaint);
    }
    
    @Override
    protected void drawScale(Canvas theCanvas) {
    	myFillPaint.setStrokeWidth(4);
        // Nothing is drawn until the view has a width.
        if (getWidth() != 0) {
      	   myFillPaint.setTextAlign(Paint.Align.CENTER);    	
        	if (width > height ) {
        		radius = height/2;
        	} else {
        		radius = width/2;
        	}        	
        	int[] colors = new int[6];
        	colors[0] = 0xFFFFFFFF;
        	colors[1] = 0xFFFFFFFF;
        	colors[2] = 0xFF888888;
        	colors[3] = 0xF0000000;
        	colors[4] = 0xF0888888;
        	colors[5] = 0xFF888888;
        	float[] positions = new float[6]; 
        	positions[0] = 0.0f;
        	positions[1] = 0.85f;
        	positions[2] = 0.89f;
        	positions[3] = 0.9f;
        	positions[4] = 0.95f;
        	positions[5] = 0.98f;
		    // The face gradient spans the whole radius, with colour stops at the given fractions
		    // of it.
		    RadialGradient gradient = new RadialGradient((float)getWidth()/2,  (float)getHeight()/2, radius, colors, positions, Shader.TileMode.CLAMP);
		    myFillPaint.setShader(gradient);
		    myFillPaint.setAntiAlias(true); 
		    myFillPaint.setDither(true); 
	        theCanvas.drawCircle((float)getWidth()/2,  (float)getHeight()/2, radius, myFillPaint); 
	        drawDialScale(theCanvas);
	        drawNeedle(theCanvas);
	        drawDialNeedle(theCanvas);
        }
    }

    @Override
    protected void onDraw(Canvas theCanvas) {
        width = getWidth();	
        height = getHeight();
        // Any exception raised while drawing is printed and swallowed, so onDraw returns normally.
        try {         
                drawScale(theCanvas);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }

}
