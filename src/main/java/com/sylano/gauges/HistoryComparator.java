package com.sylano.gauges;

import java.util.Comparator;

/**
 * Orders history readings: key 0 by date (newest first), keys 1 to 4 by the numeric value of
 * that column (smallest first). Each prepare() moves on to the next key.
 */
final class HistoryComparator implements Comparator<GaugeReading> {
	final MeterGaugeBaseNew owner;
	int sortKey = 0;

	HistoryComparator(MeterGaugeBaseNew owner) {
		this.owner = owner;
	}

	void prepare() {
		sortKey = (sortKey + 1) % 5;
	}

	@Override
	public int compare(GaugeReading a, GaugeReading b) {
		switch (sortKey) {
		case 1:
			return Double.compare(toNumber(a.firstValue), toNumber(b.firstValue));
		case 2:
			return Double.compare(toNumber(a.secondValue), toNumber(b.secondValue));
		case 3:
			return Double.compare(toNumber(a.thirdValue), toNumber(b.thirdValue));
		case 4:
			return Double.compare(toNumber(a.fourthValue), toNumber(b.fourthValue));
		default:
			if (a.date == null || b.date == null) return 0;
			return b.date.compareTo(a.date);
		}
	}

	private static double toNumber(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
