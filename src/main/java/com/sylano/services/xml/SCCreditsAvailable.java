/*
 * Holds a credit count and a list of vehicle groups, parceled as an int followed by a typed list
 * of vehicle groups and read back in that order.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SCCreditsAvailable implements Parcelable {

    public static final Creator CREATOR = new CreditsAvailableCreator();

	private int credits;
	private List vehicleGroups;
	
	SCCreditsAvailable() {
		vehicleGroups = new ArrayList();
	}
	
	private SCCreditsAvailable(Parcel in) {
		credits = in.readInt();
		vehicleGroups = new ArrayList();
		in.readTypedList(vehicleGroups, SCVehicleGroup.CREATOR);
	}
	
	/**
	 * Gives package code a way into the private parcel constructor; the byte only tells the
	 * overloads apart.
	 */
	SCCreditsAvailable(Parcel in, byte ignored) {
		this(in);
	}
	
	@Override
    public int describeContents() {
        return 0;
    }

	@Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(credits);
		dest.writeTypedList(vehicleGroups);
    }
}
