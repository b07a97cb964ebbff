/*
 * An ImageView button that draws a text label near its bottom edge and can show a one-frame red
 * glow when touched. The XML constructor reads Label, Intent, src and Glow attributes with no
 * namespace, and a resource reference takes precedence over a literal string. setGlowing swaps the
 * image to the glow resource, and resetImage restores the src image.
 */
package com.fenvolio.sharedcontrols;

import android.content.Context;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class WheelButtons extends ImageView implements View.OnTouchListener {
	private Paint labelPaint;
	final int shadowColor = 0xFF000000;

	private Intent intent;

	private String intentName;

	private String label = "";

	private int viewWidth = 0, viewHeight = 0;

	private Paint glowPaint;
	private Camera camera = new Camera();

	public boolean glowing = false;

	public boolean touchEnabled = false;
	private int glowResource = 0;

	private int imageResource = 0;

	/**
	 * A button built from code starts with touch feedback off and an empty label.
	 */
	public WheelButtons(Context context) {
		super(context);
		initPaints();
	}

	public WheelButtons(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchEnabled = true;
		label = attrs.getAttributeValue(null, "Label");
		// Without a Label attribute the label stays empty, as for a button built from code.
		if (label == null) {
			label = "";
		}
		intentName = attrs.getAttributeValue(null, "Intent");

		// A string resource given for Intent replaces the literal value read just above.
		int resId = attrs.getAttributeResourceValue(null, "Intent", 0);
		if (resId != 0) {
			intentName = getResources().getString(resId);
		}

		resId = attrs.getAttributeResourceValue(null, "Label", 0);
		if (resId != 0) {
			label = getResources().getString(resId);
		}

		imageResource = attrs.getAttributeResourceValue(null, "src", 0);
		if (imageResource != 0) {
			// The src id is kept so that resetImage can return to it after setGlowing.
			super.setImageResource(imageResource);
		}
		resId = 0;
		try {
			resId = attrs.getAttributeResourceValue(null, "Glow", 0);
		} catch (Exception e) {
		}
		if (resId != 0) {
			glowResource = resId;
		}

		initPaints();
	}

	private void initPaints() {
		labelPaint = new Paint();
		labelPaint.setFakeBoldText(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		glowPaint = new Paint();
		glowPaint.setColor(0x44FF0000);
		glowPaint.setDither(true);

	}

	public final String getIntentName() {
		return intentName;
	}

	public final void resetImage() {
		super.setImageResource(imageResource);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The glow circle is drawn under the image and then cleared, so it lasts only one frame
		// after a touch. For a 100x100 view it is centred at (83, 83.3) with radius 75.
		if (glowing) {
			canvas.drawCircle(viewWidth * 0.83f, viewHeight * 0.833f, viewWidth * 0.75f, glowPaint);
			glowing = false;
		}
		super.onDraw(canvas);
		labelPaint.setColor(Color.WHITE);
		// Integer division: a height of 120 gives 10-pixel text.
		labelPaint.setTextSize(viewHeight / 12);
		// With centre alignment the label is centred across the width, with its baseline at 98% of
		// the height.
		canvas.drawText(label, viewWidth * 0.5f, viewHeight * 0.98f, labelPaint);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (touchEnabled) {
			glowing = true;
			invalidate();
		} else {
			glowing = false;
		}
		invalidate();
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	public void setGlowing() {
		if (glowResource != 0) {
			super.getResources();
			super.setImageResource(glowResource);
		}
	}

	public void setIntent(String Package, String activity) {
		intent = new Intent();
		// Builds an explicit intent for the given package and activity class, marked with a true
		// LAUNCHED_FROM_WHEEL extra.
		intent.setClassName(Package, activity);
		intent.putExtra("LAUNCHED_FROM_WHEEL", true);
	}

	public void setTextColor(int color) {
		labelPaint.setColor(color);
	}

}
