/*
 * Holds a vehicle's vin, number, year, make, model and description, together with a list of
 * FileSlot options that starts empty.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SCOptionVehicle implements Parcelable {
	
	/**
	 * Package-private so same-package code can fill these fields; only some of them have getters.
	 */
	String			vin;
	Integer  		number;
	String 			year;
	String 			make;
	String 	    	description;
	String 	    	model;
	ArrayList<FileSlot> options;
	
	public SCOptionVehicle() {
		options = new ArrayList<FileSlot>();
	}

    public final String getVin() {
		return vin;
	}

	public final Integer getNumber() {
		return number;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Returns the live list, so callers add options to it in place.
	 */
	public final ArrayList<FileSlot> getOptions() {
		return options;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
