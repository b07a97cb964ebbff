/*
 * Base for custom gauge views: holds limits, labels, units, a number format and the current value,
 * and on each draw records the view size, then calls the subclass's scale drawing before its
 * needle drawing. Only setCurrentValue requests a redraw; the other setters store values that show
 * on the next redraw. The gauge name comes from a GaugeName XML attribute, or is empty.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public abstract class GaugeBase extends View {
	protected double lowLimit = 0.0;
	protected double highLimit = 0.0;
	protected float upperRatio = 0.90f;
	protected float lowerRatio = 0.10f;
	protected double currentValue = 0.0;
	protected String units = "";
	protected float width = 0.0f;
	protected float height = 0.0f;
	protected String secondLabel = "";
	protected String firstLabel = "";
	protected String formatString = "%2.2f";
	protected Paint paint = new Paint();
	protected float spacing = 0.0f;
	protected String gaugeName;
	
	public final String getGaugeName(){
		return gaugeName;
	}
		
	protected abstract void drawNeedle(Canvas canvas);
	protected abstract void drawScale(Canvas canvas);

	public GaugeBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A missing GaugeName attribute yields null, which is replaced by an empty name.
		gaugeName = attrs.getAttributeValue(null, "GaugeName");
		if(gaugeName == null) gaugeName = "";
	}


	public GaugeBase(Context context) {
		super(context);
		gaugeName = "";
	}


	public GaugeBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gaugeName = attrs.getAttributeValue(null, "GaugeName");
		if(gaugeName == null) gaugeName = "";		
	}
	
	public void setCurrentValue(double newValue) {
		currentValue = newValue;
		this.invalidate();
	}


	@Override
	protected  void onDraw(Canvas canvas) {
		width = this.getWidth();
		height = this.getHeight();
		// Exceptions from either drawing step are printed and swallowed, so an exception in the
		// scale leaves the needle undrawn for this frame without ending the draw pass.
		try{
			drawScale(canvas);
			drawNeedle(canvas);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Blank or null falls back to %2.2f; otherwise an f is appended when missing, so %3.1 becomes
	 * %3.1f and %.0f stays as is.
	 */
	public void setFormatString(String newValue) {
		if(newValue == null || newValue.trim().equals("")) newValue = "%2.2f";
		else{
			if(!newValue.trim().endsWith("f")){
				newValue = newValue + "f";
			}
		}
		formatString = newValue;
	}
	
	public void setGaugeName(String newValue){
		gaugeName = newValue;
	}
	
	public void setLabels(String firstLabel, String secondLabel) {
		this.secondLabel = secondLabel;
		this.firstLabel = firstLabel;
	}


	public void setLimits(double low, double high) {
		lowLimit = low;
		highLimit = high;
	}

	public void setUnits(String newValue) {
		if (newValue != null ) {
			units = newValue;
		}
	}
}
