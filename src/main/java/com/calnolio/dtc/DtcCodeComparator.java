/*
 * Orders DTC entries for the list adapter: null entries sort before any non-null entry, and the
 * rest compare by code text.
 */
package com.calnolio.dtc;

import com.sylano.services.xml.SCDTC;

import java.util.Comparator;

/**
 * Sorts DTCs by the String value of the code; null DTCs come first.
 * 
 */
public final class DtcCodeComparator implements Comparator {

	final DtcSpy spy;
	
	public DtcCodeComparator(DtcSpy spy){
		this.spy = spy;
	}
	
	@Override
	public final int compare(Object o1, Object o2) {

		SCDTC l = (SCDTC) o1;
		SCDTC r = (SCDTC) o2;
		if (l == null && r == null) {
			return 0;
		} else if (l != null && r == null) {
			return 1;
		} else if (l == null && r != null) {
			return -1;
		} else {
			String lcode = l.getCode();
			String rcode = r.getCode();

			// A missing code counts as an empty string, so a null code sorts ahead of any
			// non-empty code.
			if (lcode == null)
				lcode = "";

			if (rcode == null)
				rcode = "";

			return lcode.compareTo(rcode);

		}

	}

}
