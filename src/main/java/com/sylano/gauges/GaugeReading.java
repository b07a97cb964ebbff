package com.sylano.gauges;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One history reading of a meter gauge: four label/value pairs and the date it was taken.
 * Its text is the row shown in the history list.
 */
final class GaugeReading {
	final MeterGaugeBaseNew owner;
	String firstLabel = "";
	String firstValue = "";
	String secondLabel = "";
	String secondValue = "";
	String thirdLabel = "";
	String thirdValue = "";
	String fourthLabel = "";
	String fourthValue = "";
	Date date = null;

	GaugeReading(MeterGaugeBaseNew owner) {
		this.owner = owner;
	}

	@Override
	public String toString() {
		String when = (date == null) ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
		return when + "  " + firstLabel + " " + firstValue;
	}
}
