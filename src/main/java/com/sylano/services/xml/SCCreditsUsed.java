/*
 * Holds a credit count and a list of vehicles, written to a Parcel as the count followed by a
 * typed vehicle list and read back in that order.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class SCCreditsUsed implements Parcelable {

	public static final Creator CREATOR = new CreditsUsedCreator();
	
	private int credits;
	private List vehicles;
	
	public SCCreditsUsed() {
		vehicles = new ArrayList();
	}
	
	private SCCreditsUsed(Parcel in) {
		credits = in.readInt();
		vehicles = new ArrayList();
		in.readTypedList(vehicles, SCVehicle.CREATOR);
	}
	
	/**
	 * Lets package code reach the private parcel constructor; the byte is unused.
	 */
	SCCreditsUsed(Parcel in, byte ignored) {
		this(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(credits);
		dest.writeTypedList(vehicles);
	}

}
