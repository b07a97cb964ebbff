/*
 * Scrolling line graph of the gauge value. Each drawScale call trims the point queue, shifts the
 * kept points left by scrollStep, appends a point for currentValue at the plot's right edge,
 * redraws the axes and joins the points with line segments. setLimits feeds updateScale, which
 * derives minValue, valueRange, tickStep and tickFraction. drawScale and drawAxes both map values
 * into the band between height*plotTopRatio, where minValue sits, and height*gridBottomRatio.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class NewLineGraphGauge extends GaugeBase {
	protected String tickFormat;
	Paint tracePaint = new Paint();
	Paint gridPaint = new Paint();
	Path path = new Path();
	/**
	 * Holds PointF entries, oldest first; drawScale casts it to Queue<PointF> to iterate.
	 */
	Queue points = new LinkedList();
	private float marginRatio = 0.15f;
	private int maxTicks = 10;
	
	protected float scrollStep=0;
	
	protected float minValue=0;
	protected float maxValue=0;
	protected float tickStep=0;
	protected float tickOffset=0;
	protected float tickFraction=0;
	protected float valueRange=0;
	protected int tickSteps=0;
	protected int maxPoints=15;
	
	protected float plotTopRatio=0.7f;
	protected float gridBottomRatio=0.1f;
	protected float plotWidthRatio=0.8f;
	protected float plotLeftRatio=0.05f;

	private void trimPoints()
	{
		// Keeps at most maxPoints-1 entries so that the point appended next leaves exactly
		// maxPoints; poll drops the oldest.
		while (points.size() > maxPoints - 1)
			points.poll();
		// shift all points to the left
		Iterator<PointF> i = points.iterator();
		while (i.hasNext()) {
			// Moves the stored points in place, so on each redraw every earlier sample steps one
			// slot to the left.
			i.next().x -= scrollStep;
		}
	}
	
	protected final void drawAxes(Canvas theCanvas)
	{
		float currentTick = minValue;
		// height*plotTopRatio is the lower edge on screen because y grows downward; minValue is
		// labelled there and each later tick moves up.
		float yValue = height*plotTopRatio;
		float localValueRange= height*(plotTopRatio-gridBottomRatio);
		theCanvas.drawLine((width*plotWidthRatio)+5,(height*plotTopRatio) , (width*plotLeftRatio), (height*plotTopRatio), gridPaint);
		
		theCanvas.drawLine((width*plotWidthRatio)+5, (height*plotTopRatio), (width*plotWidthRatio)+5, height*gridBottomRatio, gridPaint);

		for (int i=0;i<=tickSteps;i++)
		{
    		String strValue = AxisScale.formatValue(currentTick, tickFormat);
    		// The offset of a quarter of the text size lowers the label so it sits roughly centred
    		// on its tick mark.
    		theCanvas.drawText(strValue, (width*plotWidthRatio)+15, yValue+(0.25f*gridPaint.getTextSize()), gridPaint);
      		theCanvas.drawLine((width*plotWidthRatio)+5, yValue,(width*plotWidthRatio)+10, yValue, gridPaint);				
			currentTick=currentTick+tickStep;
			// Example: range 0 to 100, tickStep 10 and height 200 give tickFraction 0.1 times 120
			// px, so each label sits 12 px above the last.
			yValue=yValue-(tickFraction*localValueRange);
		}
	}
	
	//sets minValue maxValue tickstep 
	protected final void updateScale()
	{
		AxisScale scale = AxisScale.create((float) lowLimit, (float) highLimit);
		minValue = scale.tickMin;
		maxValue = scale.tickMax;
		tickStep = scale.majorStep;
		tickOffset= scale.minorStep; //unused, for now?
		tickFormat = scale.format;
		valueRange = maxValue - minValue;
		tickSteps= (int) (valueRange/tickStep);
		
		// double the tick step while there are too many ticks to display
		while (tickSteps>maxPoints)
		{
			// Example: valueRange 100 with tickStep 5 gives 20 steps, more than maxPoints 15, so
			// tickStep becomes 10 and tickSteps becomes 10.
			tickStep=2*tickStep;
			tickSteps= (int) (valueRange/tickStep);
		}
		
		// This is the share of the plot height that one tick step covers; drawAxes uses it to
		// space the labels.
		tickFraction=(tickStep/valueRange);

		return;
	}
	
	@Override
	protected final void drawNeedle(Canvas theCanvas)
	{
		paint.setFakeBoldText(true);
		paint.setTextSize(height*0.1f);
		paint.setColor(Color.WHITE);
		theCanvas.drawText(firstLabel,(width*lowerRatio), height-10, paint);
	}
	
	
	public NewLineGraphGauge(Context context)
	{
		super(context);
		tracePaint.setColor(Color.RED);
		
		gridPaint.setColor(Color.WHITE);
	}

	public NewLineGraphGauge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		tracePaint.setColor(Color.RED);
		
		gridPaint.setColor(Color.WHITE);		
	}

	public NewLineGraphGauge(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		tracePaint.setColor(Color.RED);
		
		gridPaint.setColor(Color.WHITE);		
	}
	
  @Override
protected void drawScale(Canvas theCanvas)
  {
	tracePaint.setStrokeWidth(2);
	
	// Splits the plot width into maxPoints steps, e.g. width 500 gives 500*0.75/15 = 25 px. While
	// width is 0, scrollStep keeps its previous value.
	if (width != 0)
	   scrollStep = (width*(plotWidthRatio-plotLeftRatio)) / maxPoints;

	PointF plotPoint = new PointF();
	float baseline=0;
	float localValueRange= height*(plotTopRatio-gridBottomRatio);
	baseline=height*plotTopRatio;
	float valueOffset = (float) (currentValue-minValue);
	// Example: height 200, minValue 0, valueRange 100 and value 50 give a baseline of 140 minus
	// 0.5*120, so y is 80. A zero range pins the point to the baseline.
	plotPoint.y=baseline-(valueRange != 0 ? valueOffset/valueRange : 0)*localValueRange;
	plotPoint.x=(width*plotWidthRatio);	
    
    // Runs before add so that the new point itself is not shifted left.
    trimPoints();
	
	points.add(plotPoint);
	path = new Path();
	
    drawAxes(theCanvas);

	// connect consecutive points with line segments
	PointF lastPoint = null;
	boolean firstPoint=true;
	// Each segment joins a point to the one before it, so a single point draws nothing.
	for (PointF curpoint : ((Queue<PointF>) points))
	{
		if (!firstPoint)
		  theCanvas.drawLine(lastPoint.x,lastPoint.y,curpoint.x,curpoint.y,tracePaint);
		else
		   firstPoint=false;
		
		lastPoint = curpoint;
	}
  }


	@Override
	public void setLimits(double minLimit, double maxLimit)
	{
		super.setLimits(minLimit, maxLimit);

		// updateScale reads lowLimit and highLimit, so it runs after the base class has handled
		// the new limits.
		updateScale();
		return;
	}

}
