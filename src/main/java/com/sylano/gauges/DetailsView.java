/*
 * Draws text rows, each with a label left-aligned 10 px from the left edge and its value
 * right-aligned 10 px from the right edge, with two decimals. setLabels swaps in new labels and
 * resets every value to 0, so setValue must come after it.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Rows of a label and its value, one row per label, each rowHeight pixels high.
 */
public class DetailsView extends View {
	int rowHeight = 40;
	ArrayList labels = new ArrayList();
	double[] values = new double[0];
	Paint labelPaint;
	Paint valuePaint;

	public DetailsView(Context context) {
		super(context);
		labelPaint = new Paint();
		valuePaint = new Paint();
		labelPaint.setColor(Color.WHITE);
		valuePaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
	}

	public void setLabels(ArrayList newLabels) {
		labels = newLabels;
		values = new double[newLabels.size()];
		invalidate();
	}

	public void setValue(int index, double value) {
		// The index must be below the size of the last setLabels list; any other index throws
		// ArrayIndexOutOfBoundsException.
		values[index] = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text is 70% of the row height, so 40 px rows give 28 px text.
		labelPaint.setTextSize(rowHeight * 0.7f);
		valuePaint.setTextSize(rowHeight * 0.7f);
		// y is the text baseline, so the first row's text ends at rowHeight.
		float y = rowHeight;
		for (int i = 0; i < labels.size(); i++) {
			canvas.drawText(String.valueOf(labels.get(i)), 10, y, labelPaint);
			canvas.drawText(String.format("%2.2f", values[i]), getWidth() - 10, y, valuePaint);
			y += rowHeight;
		}
	}
}
