/*
 * Holds drag-strip results: 0-60 time and speed, eighth- and quarter-mile times and speeds, and
 * start and end times. toString writes the 0-60 time and the four mile figures as labelled lines.
 */
package com.sylano.vivid;

import android.os.Parcel;
import android.os.Parcelable;

public class DragStrip implements Parcelable {
	public double elapsed0To60 = 0;
	public double speed0To60 = 0;
	public double elapsed1of8Mile = 0;
	public double speed1of8Mile = 0;
	public double elapsed1of4Mile = 0;
	public double speed1of4Mile = 0;
	public long startTime = 0;
	public long endTime = 0;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		String content = "Elapsed Time 0-60: " + elapsed0To60 + "\nElapsed Time 1/8 Mile: " + elapsed1of8Mile + "\nSpeed @ 1/8 Mile: " + speed1of8Mile + 
		"\nElapsed Time 1/4 Mile: " + elapsed1of4Mile + "\nSpeed @ 1/4 Mile: " + speed1of4Mile;
		return content;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}
