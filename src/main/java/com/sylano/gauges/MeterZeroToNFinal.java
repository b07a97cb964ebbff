/*
 * Fills the two detail panels of a zero-to-N meter built on MeterGaugeBaseNew. initDetailLabels
 * names the rows of detailsView. showDetails shows a selected GaugeReading in secondDetailsView or
 * falls back to defaults, and showEmptyDetails restores those defaults. The final factories fix
 * which view classes the base receives.
 */
package com.sylano.gauges;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MeterZeroToNFinal extends MeterGaugeBaseNew
{
	long startTimeMs = 0;
	long peakTimeMs = 0;
	long endTimeMs = 0;
	long lastTimeMs = 0;
	
	double finalSpeed = 0;
	double avgSpeed = 0;
	double peakAccel = 0;
	double avgAccel = 0;
	double distance = 0;

	public MeterZeroToNFinal(Context context) 
	{
		super(context);
	}

	public MeterZeroToNFinal(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	@Override
	protected void initDetailLabels()
	{
		// The trailing spaces pad every name to twelve characters so the values line up.
		ArrayList labels = new ArrayList();

		labels.add("Peak Accel: ");
		labels.add("Avg Accel:  ");
		labels.add("Distance:   ");
		labels.add("Speed:      ");

		detailsView.setLabels(labels);		
	}

	@Override
	protected void showDetails(GaugeReading sample)
	{
		ArrayList<String> labels = new ArrayList<String>();

		// This is the same default set as showEmptyDetails; a null history shows it even when a
		// sample is passed.
		if ((history == null) || (sample == null))
		{
			labels.add("Time:       ");
			labels.add("Peak Accel: ");
			labels.add("Avg Accel:  ");
			labels.add("Distance:   ");

			secondDetailsView.setLabels(labels);
		} else
		{
			// The sample's four label/value pairs fill slots 0 to 3 of the second panel. These labels are
			// trimmed, so they lose the padding the defaults have.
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
	protected void showEmptyDetails()
	{		
		// These are the same padded names as the null branch of showDetails, so both paths leave
		// the panel looking alike.
		ArrayList labels = new ArrayList();

		labels.add("Time:       ");
		labels.add("Peak Accel: ");
		labels.add("Avg Accel:  ");
		labels.add("Distance:   ");
		
		secondDetailsView.setLabels(labels);
	}

	/**
	 * Being final, subclasses such as MeterZeroToDistanceFinal can change labels but not view
	 * types; each call builds a new view on this gauge's context.
	 */
	@Override
	protected final KeyValuesView createValueView()
	{
		return new KeyValuesView(getContext());
	}
	
	@Override
	protected final DetailsView createDetailsView()
	{
		return new DetailsView(getContext());
	}

}
