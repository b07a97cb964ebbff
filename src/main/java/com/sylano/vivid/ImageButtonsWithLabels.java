package com.sylano.vivid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;

/**
 * An image button with its label drawn centred along the bottom edge, over the image. The two
 * sizes are the button's minimum width and height (0 leaves the image's own size).
 */
public class ImageButtonsWithLabels extends ImageView {
	private final Paint labelPaint = new Paint();
	private final String label;

	public ImageButtonsWithLabels(Context context, String label, int width, int height) {
		super(context);
		this.label = label == null ? "" : label;
		labelPaint.setAntiAlias(true);
		labelPaint.setFakeBoldText(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
		setMinimumWidth(width);
		setMinimumHeight(height);
		setContentDescription(this.label);
	}

	public final void setTextSize(float size) {
		labelPaint.setTextSize(size);
		invalidate();
	}

	public final void setTypeface(Typeface typeface) {
		labelPaint.setTypeface(typeface);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawText(label, getWidth() * 0.5f, getHeight() - labelPaint.descent() - 2, labelPaint);
	}
}
