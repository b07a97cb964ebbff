/*
 * Draws a half-dial gauge on top of PRGauge. The bezel's intrinsic size sets the starting radius
 * and the aspect ratio. onMeasure trims one side so the view keeps that ratio and recomputes
 * radius2 as half the longer side. drawScale then sizes the drawables and paints them in layers,
 * and the needle is rotated about (radius2, radius2).
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class PRHalfGauge extends PRGauge {
	float aspectRatio=0.0f;
	float radius2=0.0f;

	public PRHalfGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int h=bezelDrawable.getIntrinsicHeight();
		int w=bezelDrawable.getIntrinsicWidth();
		radius2=Math.max(h, w)/2.0f;
		aspectRatio=(float)w/(float)h;
		
	}
	
	// Uses the offered size for AT_MOST and EXACTLY, otherwise a default of 350.
	private static int sizeForMode(int spec,int size ) {
		switch (spec) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			return size;
		case MeasureSpec.UNSPECIFIED:
		default:
			return 350; 
		}
	}

	@Override
	protected final void drawDialNeedle(Canvas canvas) {
		canvas.save();
		// Multiplying by 57.29 converts the angle from radians to degrees, which is what
		// Canvas.rotate expects.
		canvas.rotate((float) currentAngle() * 57.29f, (int)radius2, (int)radius2);
		needleDrawable.draw(canvas);
		canvas.restore();
	}	
	
	@Override
	protected final void drawNeedle(Canvas canvas) {
		// These settings stay on the shared scalePaint, so later draws with that paint inherit
		// centre alignment, bold text and this size.
		scalePaint.setTextAlign(Paint.Align.CENTER);
		scalePaint.setFakeBoldText(true);
		scalePaint.setTextSize(height/12.0f);
		canvas.drawText(secondLabel, width/2, height*.3f, scalePaint);
		canvas.drawText(String.format("%2.1f", Double.valueOf(currentValue)), width/2, height*.45f, scalePaint);
	}

	@Override
	protected final void drawScale(Canvas canvas) {
		bezelDrawable.setBounds(0, 0, getWidth(), getHeight());
		scaleDrawable.setBounds(0, 0, getWidth(), getHeight());
		// The needle gets a square bounds box anchored at the origin, 20 px inside radius2 on each
		// side. The center cap is a square centred in the view with a half-side of width/8.
		needleDrawable.setBounds(0, 0, (int)((radius2-20)*2), (int)((radius2-20)*2));
		if(centerDrawable!=null){
			int x=(int)width/2;  int y=(int)height/2; int r=(int)width/8;
			centerDrawable.setBounds(x-r,y-r,x+r,y+r);
		}
		// Draw order sets stacking: bezel, scale, text, needle, then center on top.
		bezelDrawable.draw(canvas);
		drawDialScale(canvas);
		drawNeedle(canvas);
		drawDialNeedle(canvas);
		drawCenter(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float w0 = getWidth();
		float h0 = getHeight();
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		w0 = sizeForMode(widthMode, widthSize);
		h0 = sizeForMode(heightMode, heightSize);
		float smallest = Math.min(w0, h0);

		float r = 0;
		
		int w=Math.round(w0);
		int h=Math.round(h0);

		// adjust one side so the view keeps the bezel's aspect ratio
		float ar=h0 / w0;
		// Compares the offered height/width ratio with the bezel's. For example, a 400x200 bezel
		// (aspectRatio 2) offered 300x300 gives delta 1 - 0.5 = 0.5, so h becomes 150 and radius2
		// becomes 150.
		float delta=ar-1/aspectRatio;
		if (delta > 0.01f) {
			h=Math.round(w / aspectRatio);
		} else if (delta < -0.01f) {
			w=Math.round(h * aspectRatio) ;
		} 

		r = Math.max(w, h);
		
		r /= 2;

		
		setMeasuredDimension(w, h);
		radius2=r;
	}

	
}
