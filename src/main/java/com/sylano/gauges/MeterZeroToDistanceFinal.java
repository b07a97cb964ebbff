/*
 * Gives a zero-to-distance meter its own row names on top of MeterZeroToNFinal, keeping the
 * parent's view factories. initDetailLabels names the rows of detailsView. showDetails and
 * showEmptyDetails fill secondDetailsView with fixed defaults or with one GaugeReading's four
 * label/value pairs.
 */
package com.sylano.gauges;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MeterZeroToDistanceFinal extends MeterZeroToNFinal 
{
	double lastDistance = 0D;
	double lastSpeed = 0D;

	public MeterZeroToDistanceFinal(Context context) 
	{
		super(context);
	}

	public MeterZeroToDistanceFinal(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	@Override
	protected final void initDetailLabels()
	{
		ArrayList labels = new ArrayList();

		labels.add("Final Speed: ");
		labels.add("AVG Speed: ");
		labels.add("Peak Accel: ");
		labels.add("Avg Accel: ");

		detailsView.setLabels(labels);
	}

	@Override
	protected final void showDetails(GaugeReading sample)
	{
		ArrayList<String> labels = new ArrayList<String>();

		// A null history or a null sample falls back to the defaults, and only labels are set, so
		// no sample field is read.
		if ((history == null) || (sample == null))
		{
			labels.add("Time: ");
			labels.add("Final Speed: ");
			labels.add("Peak Accel: ");
			labels.add("Avg Accel: ");
			secondDetailsView.setLabels(labels);
		} else
		{
			// Each label is trimmed and gets a colon, so " Peak " becomes "Peak:". Its value goes
			// into the slot with the same index.
			labels.add(sample.firstLabel.trim() + ":");
			labels.add(sample.secondLabel.trim() + ":");
			labels.add(sample.thirdLabel.trim() + ":");
			labels.add(sample.fourthLabel.trim() + ":");
			secondDetailsView.setLabels(labels);

			secondDetailsView.setValue(0, new Double(sample.firstValue));
			secondDetailsView.setValue(1, new Double(sample.secondValue));
			secondDetailsView.setValue(2, new Double(sample.thirdValue));
			secondDetailsView.setValue(3, new Double(sample.fourthValue));
		}
	}

	@Override
	protected final void showEmptyDetails()
	{		
		ArrayList labels = new ArrayList();

		labels.add("Time: ");
		labels.add("Final Speed: ");
		labels.add("Peak Accel: ");
		labels.add("Avg Accel: ");
				
		secondDetailsView.setLabels(labels);
	}
}
