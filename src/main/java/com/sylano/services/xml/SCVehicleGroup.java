/*
 * Immutable pair of a vehicle group number and name; toString shows only the name, and parceling
 * writes the number followed by the name.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCVehicleGroup implements Parcelable {
	public static final Parcelable.Creator CREATOR = new VehicleGroupCreator();
	private final int groupNumber;
	private final String groupName;

	public SCVehicleGroup(int groupNumber, String groupName) {
		this.groupNumber = groupNumber;
		this.groupName = groupName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return this.groupName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.groupNumber);
		dest.writeString(this.groupName);
	}

	/**
	 * Reads the int before the string, matching writeToParcel.
	 */
	SCVehicleGroup(Parcel source) {
		this.groupNumber = source.readInt();
		this.groupName = source.readString();
	}
}
