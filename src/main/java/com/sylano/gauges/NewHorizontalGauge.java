package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Horizontal bar with tick labels above it, a value readout at the right and the name along the
 * bottom.
 */
public class NewHorizontalGauge extends NewBarGauge   
{
	float textSize;
	private float nameTextSize;

	public NewHorizontalGauge(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.textSize = 0;
		
		backgroundPaint.setColor(0x33cccccc);
		barPaint.setColor(0xff555555);
		initDefaults();
	}
	
	public NewHorizontalGauge(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.textSize = 0;
		
		backgroundPaint.setColor(0x33cccccc);
		barPaint.setColor(0xff555555);
		initDefaults();
	}
	
	public NewHorizontalGauge(Context context) 
	{
		super(context);
		this.textSize = 0;
		
		backgroundPaint.setColor(0x33cccccc);
		barPaint.setColor(0xff555555);
		initDefaults();
	}
	
	// Set up reasonable defaults for this type of display
	private void initDefaults()
	{
		// Here barRightFraction is the bar's right edge as a fraction of the width, so the bar
		// spans 10% to 80% of the width.
		barHeightFraction = .20F;      // Fraction of height used for bar, set to 20 percent
        barTopFraction = 0.30F;         // start drawing at a location 30 percent from top
        barLeftFraction = 0.10F;        // start drawing at 10 percent from the left.
        barRightFraction = 0.80F;       // Keep the bar from going off to the right edge.
        labelFraction = 0.20F;          
        
        // Caps setLimits at 5 ticks, which gives at most 6 labels.
        maxTickCount = 5;
	}
	
	// Draws tickmarks and tick labels
	@Override
	protected final void drawTicks(Canvas canvas) 
    {
        // Go through the bars values and draw major ticks
    	float tickPosition = axisMin;
        // Each label is centered on its tick; e.g. width 500 gives a 350 px axis, and a tickRatio
        // of 0.2 moves 70 px per tick.
        float tickLeft = width * barLeftFraction;
        float tickTop = height * labelFraction;			// set to top of height mark
        float tickWidth = width *  (barRightFraction - barLeftFraction);

        
        textPaint.setTextAlign(Paint.Align.CENTER);
        int i;
        
        // Draw the bottom axis
        canvas.drawLine(tickLeft, tickTop + 8F, width * barRightFraction, tickTop + 8F, textPaint);

        // Draw major ticks
        for(i=0; i <= tickCount; i++) 
        {         
        	// A null tick format falls back to %2.1f.
        	if(tickFormat == null) tickFormat = "%2.1f";
        	
        	// Draw tick labels and tick marks
        	canvas.drawText(AxisScale.formatValue(tickPosition, tickFormat), tickLeft, tickTop, textPaint);
        	// Tick marks hang from 8 to 15 px below the label baseline, under the axis line.
        	canvas.drawLine(tickLeft, tickTop + 8F, tickLeft, tickTop + 15F, textPaint);
            tickPosition = tickPosition + tickStep;
            tickLeft = tickLeft + (tickRatio *  tickWidth);
        }
   }
	
	// Overrides the draw method for the bar object.
	@Override
    protected final void drawBar(Canvas canvas)
    {
    	barHeight = height * barHeightFraction;
        barRect.top = height * barTopFraction;
        barRect.bottom = barRect.top + barHeight;
        
        // With a negative axisMin the bar starts at zero; e.g. axisMin -20 over a range of 120
        // puts the left edge one sixth along the track.
        if(axisMin >= 0) barRect.left = width * barLeftFraction;
        else barRect.left =  (width * barLeftFraction) + ((float)width * (barRightFraction - barLeftFraction) * ((-1 * axisMin) / axisRange));
        
        // The right edge is measured from the start of the track because getBarFraction is
        // relative to axisMin.
        barRect.right = (width * barLeftFraction) + (((float) (width * ((barRightFraction - barLeftFraction)) * getBarFraction())));
        
        // A NaN edge skips the whole bar, background included.
        if (Float.isNaN(barRect.left) || Float.isNaN(barRect.right) || Float.isNaN(barRect.top) || Float.isNaN(barRect.bottom)) return;
        // A shader requested before layout is applied now that barRect is known.
        if(needsShader) this.setShader(shaderType);		// Set up the original gradient shader
        
        // The full-width track is drawn first and the bar over it.
        RectF backBarRect = new RectF(barRect);            
        backBarRect.left = width * barLeftFraction;
        backBarRect.right = (width * barLeftFraction) + (float) (((width *  ((barRightFraction - barLeftFraction)))));
        canvas.drawRect(backBarRect, backgroundPaint);
        canvas.drawRect(barRect, barPaint);
    }
    
        
    // Override the base class's draw current value.
	@Override
    protected final void drawValueText(Canvas canvas) 
    {
    	// Check to make sure that there is something to work with
    	if(Double.isNaN(this.currentValue)) return;
    	
    	//Anti-alias the text and calculate the best fit font size.
    	// Only needs to be done once as font size stays the same.
    	
    	if(textSize == 0 && width != 0)
    	{
    		// Fitted once per format, and only after the width is known; setFormatString resets
    		// it.
    		if(formatString == null) formatString = "%2.1f";
    	
    		if(tickPaint != null)
    		{
    			tickPaint.setAntiAlias(true);
    			paint.setAntiAlias(true);
    			gridPaint.setAntiAlias(true);
    			textPaint.setAntiAlias(true);
    			
    			// Shrinks until the highLimit text plus units fits 85% of the width, then caps the
    			// size at 20% of the height.
    			boolean searching = true; 		// This is a do loop to find correct text size.
    			float divisor = 1;
	    		while(searching)
	    		{
	    			textSize = width / divisor;
	    			if(textSize == 0) searching = false;
	    	    		
	    	    		tickPaint.setTextSize(textSize);
	    	    		if(tickPaint.measureText(String.format(this.formatString, this.highLimit) + " " + units) > width * 0.85F) divisor = divisor + 0.05F;
	    	    		else searching = false;
	    		}
    		}
	    	
    		textSize = Math.min(height * 0.2F, textSize);
    		tickPaint.setTextSize(textSize);
    	}
    	
        tickPaint.setColor(Color.WHITE);
    	tickPaint.setTextAlign(Paint.Align.RIGHT);
    	// Right-aligned at 90% of the width, with the units after the value.
    	canvas.drawText(String.format(this.formatString, this.currentValue) + " " + units, (width * 0.90F), height * 0.75F, tickPaint);
    }
    
	@Override
    protected final void drawNeedle (Canvas canvas)
    {
    	   // Only calculate the text size one time.
    	   float textSliceCount = 3F;
    	   // Name size starts at a third of the width and shrinks in steps of 0.15 on the divisor
    	   // until firstLabel fits 80%; e.g. width 300 tries 100, then about 95.
    	   if(this.nameTextSize == 0)
    	   {
    		   boolean searching = true;
    		   
    		   this.nameTextSize = this.width / textSliceCount;
    		   paint.setTextSize(this.nameTextSize);
    		   while(searching)
    		   {
    			   if(paint.measureText(firstLabel) > this.width * 0.80F)
    			   {
    				   textSliceCount = textSliceCount + 0.15F;
    				   this.nameTextSize = width / textSliceCount;
    				   paint.setTextSize(this.nameTextSize);
    			   } else searching = false;
    		   }
    	   }
    	   
           paint.setFakeBoldText(true);
           paint.setColor(Color.WHITE);
           
           // Draw either the first label or the second label
           if(textPaint.measureText(firstLabel) < this.width) canvas.drawText(firstLabel, width * this.lowerRatio, height - 15F, paint);
           else canvas.drawText(secondLabel, width * this.lowerRatio, height - 15F, paint);
    }
        
	@Override
    public void setFormatString(String newFormat)
    {
    	// Clearing both sizes makes the next draw refit the value and the name.
    	this.textSize = 0;
    	this.nameTextSize = 0;
    	super.setFormatString(newFormat);
    }
        
	@Override
    public void setShader(int newColor)
    {
    	// Before the bar is laid out, the request is only recorded, and drawBar applies it later.
    	shaderType = newColor;
    	// If the bar is not drawn yet, set up the first values.     	
        if(barHeight == 0 || Float.isNaN(barRect.left) || Float.isNaN(barRect.right) || Float.isNaN(barRect.top) || Float.isNaN(barRect.bottom))
        {
        	shaderType = newColor;
       	 	needsShader = true;
        }
        else
        {
	        // The eight stops are spread evenly down the bar's height because no positions are
	        // given; CLAMP holds the end colors outside it.
	        int colors[] = {0xffeeeeee, 0xf0888888 & newColor, 0xf0aaaaaa & newColor, newColor, newColor, newColor, 0xf0333333 & newColor, 0xffeeeeee};
	        LinearGradient gradient = new LinearGradient(this.barRect.left, this.barRect.top, this.barRect.left, this.barRect.bottom, colors, null, Shader.TileMode.CLAMP);
	        barPaint.setShader(gradient);
	        needsShader = false;
        }
    }
    
}
