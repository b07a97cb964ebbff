/*
 * Draws one number in large centered text with a unit label at the bottom right, both white,
 * sizing the text from the current view height on each draw.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

public class KeyValuesView extends View {
	double value = 0;
	String label = "";
	String subtitle = "";
	int minWidth = 0;
	int minHeight = 0;
	String unitLabel = "Time(s)";
	Paint labelPaint;
	Paint valuePaint;
	

	public KeyValuesView(Context context) {
		super(context);
		
		minWidth = 100;
		minHeight = 200;
		
		labelPaint = new Paint();
		valuePaint = new Paint();
		valuePaint.setTextAlign(Paint.Align.LEFT);
		valuePaint.setColor(Color.WHITE);
		labelPaint.setColor(Color.WHITE);
		valuePaint.setTextSize(80);
		labelPaint.setTextSize(30);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		try{
			// If the LCD font asset cannot be loaded, the value falls back to the system monospace
			// typeface.
			valuePaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/lcd2mono.ttf"));
		}catch(Exception ex){
			valuePaint.setTypeface(Typeface.MONOSPACE);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		
		// For a 200 px high view the value is 100 px text on baseline 110 and the label is 50 px
		// text at y 190; the format shows 3.14159 as " 3.1", with a leading space where a sign
		// would go.
		if(width > 0 && height > 0){
			valuePaint.setTextSize(height / 2);
			labelPaint.setTextSize(height / 4);
			canvas.drawText(String.format("% 2.1f", value), width / 2, valuePaint.getTextSize() + 10, valuePaint);
			canvas.drawText(unitLabel, width - 30, height * .95f, labelPaint);			
		}
	}
	
	

}
