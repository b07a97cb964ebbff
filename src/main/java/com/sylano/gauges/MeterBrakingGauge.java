/*
 * A braking meter built on MeterZeroToNFinal: it sets four fixed labels on the top details view
 * and fills the bottom details view from the selected history reading, or with placeholder labels
 * when there is none.
 */
package com.sylano.gauges;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

public class MeterBrakingGauge extends MeterZeroToNFinal {

	
	public MeterBrakingGauge(Context context) {
		super(context);
	}

	
	
	public MeterBrakingGauge(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	

	@Override
	protected final void initDetailLabels(){
		ArrayList labels = new ArrayList();
		labels.add("Peak Deccel: ");
		labels.add("Avg Deccel:  ");
		labels.add("Distance:   ");
		labels.add("Speed:      ");
		detailsView.setLabels(labels);
	}
	
	@Override
	protected final void showDetails(GaugeReading reading){
		ArrayList items = new ArrayList();
		// The placeholder labels here match showEmptyDetails; no values are set in this branch.
		if(history == null || reading == null){
			// Show empty Labels
			items.add("Time:");
			items.add("Peak Deccel:");
			items.add("Avg Deccel:");
			items.add("Distance:");
			secondDetailsView.setLabels(items);
		}else{
			items.add(reading.firstLabel.trim() + ":");
			items.add(reading.secondLabel.trim() + ":");
			items.add(reading.thirdLabel.trim() + ":");
			items.add(reading.fourthLabel.trim() + ":");
			secondDetailsView.setLabels(items);
			// Values are stored as text in each reading and parsed here; a non-numeric value makes
			// new Double throw NumberFormatException, leaving the later rows unset.
			secondDetailsView.setValue(0, new Double(reading.firstValue).doubleValue());
			secondDetailsView.setValue(1, new Double(reading.secondValue).doubleValue());
			secondDetailsView.setValue(2, new Double(reading.thirdValue).doubleValue());
			secondDetailsView.setValue(3, new Double(reading.fourthValue).doubleValue());
		}
		
	}

	@Override
	protected final void showEmptyDetails() {
		ArrayList items = new ArrayList();
		items.add("Time:");
		items.add("Peak Deccel:");
		items.add("Avg Deccel:");
		items.add("Distance:");
		secondDetailsView.setLabels(items);
	}
	
}
