/*
 * Holds one shift schedule's names, type, code and enabled value, all taken at construction. Start
 * data, end data and a limit are attached afterwards through setters.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCShiftSchedule implements Parcelable {

	public SCShiftSchedule(String name, String shortName, String longName, String type, String code, String enabled) {
		this.name = name;
		this.shortName = shortName;
		this.longName = longName;
		this.type = type;
		if (code != null) {
			// The code is read as hexadecimal, so "1A" becomes 26; a null code keeps 0, and a
			// non-hex string throws NumberFormatException.
			this.code = Integer.parseInt(code, 16);
		}
		// enabled is decimal and has no null guard, so a null or non-numeric value throws
		// NumberFormatException.
		this.enabled = Integer.parseInt(enabled);
	}

	String name = "";

	String shortName = "";

	String longName = "";

	String type = "";

	SCShiftData startData = null;

	SCShiftData endData = null;
	
	SCLimit limit;

	int code = 0;

	@SuppressWarnings("unused")
	private int enabled = 0;

	public final void setLimit(SCLimit limit) {
		this.limit = limit;
	}

	public final void setStartData(SCShiftData startData) {
		this.startData = startData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final void setEndData(SCShiftData endData) {
		this.endData = endData;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
