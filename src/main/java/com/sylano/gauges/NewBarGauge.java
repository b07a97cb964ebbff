package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

 /**
  * Base for bar gauges. setLimits derives the axis and tick layout, and drawScale draws ticks,
  * bar, then value text, in that order.
  */
 public abstract class NewBarGauge extends GaugeBase
{
	 // Typeface
	Typeface typeface;
	
	// Bar graph styles and sizes
	protected Paint gridPaint;
	protected Paint barPaint;
	protected Paint textPaint;
	protected Paint tickPaint;

	protected String tickFormat;			// Format string for the tick labels

	// Axis values
	protected double scaleValue;
	
	protected float axisMin;
	protected float axisMax;
	protected float tickStep;				// Desired tick interval
	protected float valueOffset;
	
    protected float tickRatio;				// ratio offset of line marks
    protected float barHeight;              // Height of the bar object
    
    protected float barHeightFraction;      // Fraction of height used for bar, set to 30 percent
    protected float barTopFraction;         // start drawing at a location 75 percent from top
    protected float barLeftFraction;        // start drawing at 20 percent from the left.
    protected float barRightFraction;       // Keep the bar from going off to the right edge.
    protected float labelFraction;          // Vertical position of the tick labels
    
    protected float axisRange;				// Derived from axis Min and max values
    
    protected int tickCount;				// Number of tick marks on bar
	protected final RectF barRect = new RectF();		
	protected float labelTextSize;				//temp storage

	protected int maxTickCount;
	boolean needsShader;
	int shaderType;
	
	protected Paint backgroundPaint;

	public NewBarGauge(Context context) 
	{
		super(context);	
		gridPaint = new Paint();
		barPaint = new Paint();
        textPaint = new Paint();
        tickPaint = new Paint();
		backgroundPaint= new Paint();
		scaleValue = 0;
		axisMin = 0;
		axisMax = 0;
		tickStep = 0;				// Desired tick interval
		valueOffset = 0;
		tickRatio = 0;				// ratio offset of line marks
        barHeight = 0;              // Height of the bar object
        
        // Fractions are of the view's width or height; NewHorizontalGauge replaces them in
        // initDefaults.
        barHeightFraction = .30F;      // Fraction of height used for bar, set to 30 percent
        barTopFraction = 0.75F;         // start drawing at a location 75 percent from top
        barLeftFraction = 0.20F;        // start drawing at 20 percent from the left.
        barRightFraction = 0.08F;       // Keep the bar from going off to the right edge.    
        labelFraction = 0.60F;
        
        axisRange = 0;				// Derived from axis Min and max values
        tickCount = 0;				// Number of tick marks on bar
		
		labelTextSize = 0;
		maxTickCount = 10;
		needsShader = false;
        
        textPaint.setColor(Color.WHITE);
	}
	
	public NewBarGauge(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
		gridPaint = new Paint();
		barPaint = new Paint();
        textPaint = new Paint();
        tickPaint = new Paint();
		backgroundPaint= new Paint();
		scaleValue = 0;
		axisMin = 0;
		axisMax = 0;
		tickStep = 0;				// Desired tick interval
		valueOffset = 0;
		tickRatio = 0;				// ratio offset of line marks
        barHeight = 0;              // Height of the bar object
        
        barHeightFraction = .30F;      // Fraction of height used for bar, set to 30 percent
        barTopFraction = 0.75F;         // start drawing at a location 75 percent from top
        barLeftFraction = 0.20F;        // start drawing at 20 percent from the left.
        barRightFraction = 0.08F;       // Keep the bar from going off to the right edge.        
        labelFraction = 0.60F;
        axisRange = 0;				// Derived from axis Min and max values
                
        tickCount = 0;				// Number of tick marks on bar
		
		labelTextSize = 0;
		maxTickCount = 10;
		needsShader = false;
        
        textPaint.setColor(Color.WHITE);
	}

	public NewBarGauge(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		gridPaint = new Paint();
		barPaint = new Paint();
        textPaint = new Paint();
        tickPaint = new Paint();
		backgroundPaint= new Paint();
		scaleValue = 0;
		axisMin = 0;
		axisMax = 0;
		tickStep = 0;				// Desired tick interval
		valueOffset = 0;
		tickRatio = 0;				// ratio offset of line marks
        barHeight = 0;              // Height of the bar object
        
        barHeightFraction = .30F;      // Fraction of height used for bar, set to 30 percent
        barTopFraction = 0.75F;         // start drawing at a location 75 percent from top
        barLeftFraction = 0.20F;        // start drawing at 20 percent from the left.
        barRightFraction = 0.08F;       // Keep the bar from going off to the right edge.        
        labelFraction = 0.60F;
        axisRange = 0;				// Derived from axis Min and max values
                
        tickCount = 0;				// Number of tick marks on bar
		
		labelTextSize = 0;
		maxTickCount = 10;
		needsShader = false;
        
        textPaint.setColor(Color.WHITE);
        
        // Only this constructor loads the asset font into the paints.
        typeface = Typeface.createFromAsset(getResources().getAssets(), "serpentinebolditalic.ttf");
        
        if(typeface != null)
		{
        	 gridPaint.setTypeface(typeface);
             tickPaint.setTypeface(typeface);
             textPaint.setTypeface(typeface);
             paint.setTypeface(typeface);
		}
    }
	
	protected final float getBarFraction()
	{
        // Values below axisMin clamp to 0 and values above axisMax to 1; e.g. value 25 with
        // axisMin 0 and range 100 gives 0.25.
        float fraction = ((float) (currentValue - axisMin));	// Normalize the value to a range
        if(fraction < 0) fraction = 0;
        
        fraction = (axisRange != 0F) ? fraction / axisRange : 0F;
        
        if(fraction > 1) fraction = 1;        
        // A zero fraction, including the case of a zero axisRange, returns 0.009 so a thin sliver
        // of bar still shows.
        return (fraction == 0) ? 0.009F : fraction;
	}
	
	// Draw the axis ticks and labels.
    protected abstract void drawTicks(Canvas canvas);
    
    // Draw the actual data bar.
    protected abstract void drawBar(Canvas canvas);

    // Draw the current numeric value of the bar.
    protected abstract void drawValueText(Canvas canvas);

    // Override the base draw scale and add the new bar gauge extensions.
    @Override
    protected final void drawScale(Canvas canvas) 
    {
    	// Later calls draw over earlier ones, so the value text sits on top of the bar.
    	drawTicks(canvas);
    	drawBar(canvas);
    	drawValueText(canvas);
    }
    
    public void setColor(int newColor)
    {
    	barPaint.setColor(newColor);
    }
    
    /**
     * Does nothing here; NewHorizontalGauge overrides it with a gradient.
     */
    public void setShader(int shaderColor)
    {
    	
    }
    
    // in bar gauge case, set some useful values
    @Override
    public void setLimits(double min, double max)
    {
    	// Runs before AxisScale.create reads lowLimit and highLimit.
    	super.setLimits(min, max);
        // Determine best major and minor tick increments to use based on the scale values.
       AxisScale theAxis = AxisScale.create((float)lowLimit, (float)highLimit);

       axisMin = theAxis.tickMin;
       axisMax = theAxis.tickMax;
       tickStep = theAxis.majorStep;
       valueOffset = theAxis.minorStep;
   	   tickFormat = new String(theAxis.format);

       // calculate the axisRange and number of ticks
       if (axisMin < 0)  axisRange = -1 * axisMin + axisMax;
       else axisRange = axisMax - axisMin;

       // axisRange is axisMax - axisMin; e.g. -20 to 100 gives 120, and a tickStep of 20 then
       // gives 6 ticks.
       tickCount = (int) (axisRange / tickStep);

       // Double the tick step until the tick count is within the limit.
       while(tickCount > maxTickCount) 
       {
       	 // Example: range 100 with step 5 gives 20 ticks, over the limit of 10, so the step
       	 // doubles to 10 for 10 ticks.
       	 tickStep = tickStep * 2;
       	 tickCount = (int) (axisRange / tickStep);
       }

       // Fraction of the bar width between major ticks; e.g. step 10 over range 100 gives 0.1.
       tickRatio = (float)(tickStep / axisRange);        
   }

}
