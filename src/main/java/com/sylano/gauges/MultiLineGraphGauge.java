/*
 * Plots several smoothed signals as lines on one grid. Each series is a SignalSmoother, found by
 * label in addValue, removeSeries and getSeriesColor, or by its addSeries index in setLineColor.
 * Constructors create the list before initGauge loads the font, sets a 0 to 100 scale and the plot
 * ratios, and calls updateScale. drawScale then draws the axes and each series' points.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class MultiLineGraphGauge extends NewLineGraphGauge
{
	ArrayList series;
	public MultiLineGraphGauge(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		series = new ArrayList();
		initGauge();
	}
	
	public MultiLineGraphGauge(Context context)
	{
		super(context);
		series = new ArrayList();
		initGauge();
	}
	
	public MultiLineGraphGauge(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		series = new ArrayList();
		initGauge();
	}

	private void initGauge()
    {
    	String fontName = "serpentinebolditalic.ttf";
    	
    	Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontName);
		if(typeface != null) 
		{
			gridPaint.setTypeface(typeface);
	        paint.setTypeface(typeface);
			gridPaint.setAntiAlias(true);
		}
		
		lowLimit = 0D;
		highLimit = 100;

		plotTopRatio = 0.90F;
        plotWidthRatio = 0.85F;
        plotLeftRatio = 0.05F;
		
		updateScale();
    }
	
	// returns index of the last added series
	public final int addSeries(String label, double min, double max)
	{
		 // The returned index shifts down once removeSeries drops an earlier entry.
		 SignalSmoother smoother = new SignalSmoother(label, (float)min, (float)max);
		 series.add(smoother);
		 return series.size() - 1;
	}
	
	public final void addValue(String label, double newValue, int timestamp)
	{
		// NaN samples are dropped, and every series with an equal label gets the sample, so
		// duplicates advance together.
		if(Double.isNaN(newValue)) return;

		Iterator iterator = series.iterator();
		while(iterator.hasNext())
		{
			SignalSmoother smoother = (SignalSmoother) iterator.next();
			if(smoother.label.contentEquals(label)) smoother.addSample(newValue, timestamp);
		}
	}
	
	public final boolean removeSeries(String label)
	{
		// Only the first match is removed; returning right after the removal keeps the iterator
		// from stepping over the changed list.
		Iterator iterator = series.iterator();
		while(iterator.hasNext())
		{
			SignalSmoother smoother = (SignalSmoother) iterator.next();
			if(smoother.label.contentEquals(label))
			{
				series.remove(smoother);
				return true;
			}
		}
		return false;
	}
	
	public final int getSeriesColor(String label)
	{
		Iterator iterator = series.iterator();
		while(iterator.hasNext())
		{
			SignalSmoother smoother = (SignalSmoother) iterator.next();
			if(smoother.label.contentEquals(label)) return smoother.getColor();
		}
		return -1;
	}

	/**
	 * Empty, so lowLimit and highLimit keep what initGauge set.
	 */
	@Override
	public void setLimits(double min, double max)
	{
		
	}

	@Override
    protected final void drawScale(Canvas canvas) 
    {
    	float left = width * plotWidthRatio;
        float plotHeight = height * (plotTopRatio - gridBottomRatio);
        float bottom = (height * plotTopRatio);
        float previousX, x;
        boolean first;
        Iterator pointIterator;
        SignalSmoother smoother;
        
        // Each series below recomputes scrollStep from its own window width before drawing.
        if (width != 0) scrollStep = (width * (plotWidthRatio - plotLeftRatio)) / maxPoints;

    	drawAxes(canvas);

    	Iterator seriesIterator = series.iterator();
        while(seriesIterator.hasNext())
        {
        	smoother = (SignalSmoother) seriesIterator.next();
        	tracePaint.setColor(smoother.getColor());

        	PointF previous = null;
        	first = true;
        	// With width 400 and ratios 0.85 and 0.05, the span is 320 px; a window width of 160
        	// gives scrollStep 2, so a point at x 10 lands at 340 - 20 = 320 px.
        	scrollStep = (width * (plotWidthRatio - plotLeftRatio)) / smoother.getWindowWidth();
            pointIterator = smoother.points.iterator();
            while(pointIterator.hasNext())
            {
            	PointF point = (PointF)pointIterator.next();
            	// The first point only seeds previous; each later point draws a segment from the one
            	// before it.
            	if(!first)
            	{
	                previousX = left - (previous.x * scrollStep);
	                x = left - (point.x * scrollStep);
	
	                // y scales by plotHeight upward from bottom: y 0 sits on bottom and y 1 sits
	                // plotHeight above it.
	                canvas.drawLine(previousX, bottom - (previous.y * plotHeight), x, bottom - (point.y * plotHeight), tracePaint);
            	} 
            	else first = false;
            			
            	previous = point;
            }
        }
    }
	
	public void setLineColor(int series, int lineColor) 
	{
		// Takes the index addSeries returned; the parameter hides the field, hence this.series.
		SignalSmoother smoother = (SignalSmoother) this.series.get(series);
		smoother.setColor(lineColor);		
	}

}
