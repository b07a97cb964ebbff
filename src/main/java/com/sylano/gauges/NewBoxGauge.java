package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * Text-only gauge: drawScale prints the current value, and drawNeedle prints the name and units.
 */
public class NewBoxGauge extends GaugeBase
{
	// Text paint structure 
    protected Paint textPaint = new Paint();
    protected Paint labelPaint = new Paint();
    
    int textColor;							// Current active text color
    boolean showName; 						//show name trigger
    
    protected Typeface typeface;  					// User selectable font
    float textSize;
    
    // Begin initialization of gauge
    public NewBoxGauge(Context context, AttributeSet attrs, int defStyle) 
    {
		// This constructor reads only textColor; the name flag and the font keep their defaults.
		super(context, attrs, defStyle);
		textColor = Color.WHITE;
		showName = true;
		
		typeface = null;
		textSize = 0;
		
		
		 // Color names are matched in upper case, so the attribute is case-insensitive; unknown
		 // names keep white.
		 String color = attrs.getAttributeValue(null, "textColor");
         if(color != null) setTextColorByName(color.toUpperCase());
	}
    
    public NewBoxGauge(Context context, AttributeSet attrs) 
    {
		super(context, attrs);
		textColor = Color.WHITE;
		showName = true;
		
		typeface = null;
		textSize = 0;
		
		String color = attrs.getAttributeValue(null, "textColor");
        if(color != null) setTextColorByName(color.toUpperCase());
        
        // Any value other than TRUE, in any case, hides the name.
        String name = attrs.getAttributeValue(null, "displayName");
        if(name != null) 
        {
        	if(name.toUpperCase().contentEquals("TRUE")) this.showName = true;
        	else this.showName = false;
        }

        String xmlFontString = attrs.getAttributeValue(null, "Font");
        String fontName = null;
        try 
        {
           // A Font resource reference wins. With no reference, the lookup of id 0 fails and the
           // error is ignored.
           fontName = context.getString(attrs.getAttributeResourceValue(null, "Font", 0));
        } catch(Exception e)
        {

        }
        
        // Fall back to the raw attribute value when no string resource was given
        if(fontName == null || fontName.contentEquals("")) fontName = xmlFontString;
        		
		// With no font attribute at all, the typeface stays null and the default font stays in
		// use.
		if(fontName != null) typeface =Typeface.createFromAsset(getResources().getAssets(), fontName);     
		if(typeface != null)
		{
			textPaint.setTypeface(typeface);
			labelPaint.setTypeface(typeface);
			paint.setTypeface(typeface);
			
			textPaint.setAntiAlias(true);
			labelPaint.setAntiAlias(true);
			paint.setAntiAlias(true);
		}
	}

    public NewBoxGauge(Context context) 
    {
		super(context);
		textColor = Color.WHITE;
		showName = true;
		
		typeface = null;
		textSize = 0;
	}

    // Helper function to set color based on color name.
    private void setTextColorByName(String colorName)
    {
    	// Unknown names leave textColor unchanged.
    	if(colorName.contentEquals("YELLOW")) this.textColor = 0xffffd700;
    	else if(colorName.contentEquals("RED")) this.textColor = 0xffff0000;
    	else if(colorName.contentEquals("BLUE")) this.textColor = 0xff0000ff;
    	else if(colorName.contentEquals("GREEN")) this.textColor = 0xff32cd32;
    	else if(colorName.contentEquals("MAGENTA")) this.textColor = 0xffff00ff;
    	else if(colorName.contentEquals("CYAN")) this.textColor = 0xff00ffff;
    	else if(colorName.contentEquals("ORANGE")) this.textColor = 0xffffa500;
    	else if(colorName.contentEquals("BLACK")) this.textColor = 0xff000000;
    }
    
    public final int getTextColor()
    {
    	return(this.textColor);
    }
    
    // Override the base function drawNeedle.
    // In this case, draw the display name.
    @Override
    protected final void drawNeedle(Canvas canvas) 
    {
    	if( (canvas != null) && (showName == true))
        {  
    		paint.setTextSize(height * 0.10F);
       	 	paint.setColor(this.textColor);
       	 	paint.setTextAlign(Paint.Align.RIGHT);
       	 	
       	 	// Names shorter than 10 characters use firstLabel, otherwise secondLabel; both are
       	 	// right-aligned at 90% of the width.
       	 	if(firstLabel.length() < 10) canvas.drawText(firstLabel + " " + units, (width * 0.90F), height * 0.80F, paint);
       	 	else canvas.drawText(secondLabel + " " + units, (width * 0.90F), height * 0.80F, paint);
        }
    }
    
    // Override the base function drawScale.
    // This gauge does not contain any actual scale, it only needs to draw the current value.
    @Override
    protected final void drawScale(Canvas canvas) 
    {
    	if(canvas != null)
        {	
        	// Calculate the best fit font size.
        	// Only needs to be done once as font size stays the same.        
        	
        	if(textSize == 0)
        	{
        		if(formatString == null) formatString = "%2.1f";
        	
        		if(textPaint != null)
        		{
        			// Starts at the full width and raises the divisor by 0.05 until highLimit,
        			// once formatted, fits 85% of the width; e.g. width 400 tries sizes 400, 381,
        			// 364.
        			boolean searching = true; 		// This is a do loop to find correct text size.
        			float divisor = 1;
	        		while(searching)
	    	    	 {
	        			textSize = width / divisor;
	        			// With width 0 the size is 0 and the loop stops, so fitting is tried again
	        			// on the next draw.
	        			if(textSize == 0) searching = false;
	    	        	
	    	        	textPaint.setTextSize(textSize);
	    	        	if(textPaint.measureText(String.format(this.formatString, this.highLimit)) > width * 0.85F) divisor = divisor + 0.05F;
	    	        	else searching = false;
	    	         }
	        	}   	        	
        	
	        	// The size is also capped at half the view height.
	        	textSize = Math.min(height / 2F, textSize);
	        	textPaint.setTextSize(textSize);
        	}
        	
        	textPaint.setColor(this.textColor);
    		textPaint.setTextAlign(Paint.Align.RIGHT);
	    	
	    	// NaN values draw no text.
	    	if(!Double.isNaN(currentValue)) canvas.drawText(String.format(this.formatString, this.currentValue), (width * 0.90F), height * 0.60F, textPaint);	        	
        }
    }
    
    public void setTextColor(int newColor)
    {
    	this.textColor = newColor;
    }    	
    
    // Override the base class's setFormatString method.
    // This version needs to do some additional form of setup.
    @Override
    public void setFormatString(String newFormat)
    {
   	 	
    	// Validate the incoming format string
    	if(newFormat == null || newFormat.trim().equals("")) newFormat = "%2.2f";
    	else
    	{
    		// Make sure the format ends with a float conversion
    		if(!newFormat.trim().endsWith("f")) newFormat = newFormat + "f";
    	}
    	
    	// Calibrate the text size.
    	if(textPaint != null)
    	{
    		// Blank formats became %2.2f, and a format not ending in f got one appended, e.g. %3.0
    		// becomes %3.0f. Sizing measures the new format against 82% of the width, and the base
    		// setFormatString is not called.
    		boolean searching = true;
    		float divisor = 1;
    		while(searching)
	    	 {
    			textSize = width / divisor;
    			if(textSize == 0) searching = false;
	        	
	        	textPaint.setTextSize(textSize);
	        	if(textPaint.measureText(String.format(newFormat, this.highLimit)) > width * 0.82F) divisor = divisor + 0.05F;
	        	else searching = false;
	         }
    	}   	        	
    	
    	textSize = Math.min(height / 2F, textSize);
    	textPaint.setTextSize(textSize);
    	// Assigned after sizing, which measures newFormat directly.
    	this.formatString = newFormat;
    }
}
