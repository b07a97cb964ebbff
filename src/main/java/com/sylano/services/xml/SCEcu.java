/*
 * Immutable pair of ECU type and calibration strings, parceled as type then calibration and read
 * back in the same order by the parcel constructor.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCEcu implements Parcelable {
	

    public static final Parcelable.Creator CREATOR = new ParcelCreatorDaqEcu();
    
	private final String type;
	private final String calibration;
	
	/**
	 * Field order must match writeToParcel, since Parcel values carry no names.
	 */
	SCEcu(Parcel in) {
		type = in.readString();
		calibration = in.readString();
	}
	
	public SCEcu(final String type, final String calibration) {
		this.type = type;
		this.calibration = calibration;
	}

	public final String getType() {
		return type;
	}
	
	public final String getCalibration() {
		return calibration;
	}
	
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString() {
        // Produces text of the form "Type: X Calibration: Y".
        final StringBuilder builder = new StringBuilder();
        builder.append("Type: ").append(type);
        builder.append(" Calibration: ").append(calibration);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(type);
    	dest.writeString(calibration);
    }
}
