/*
 * Describes one limit of a given LimitType, with minimum and maximum as text and units defaulting
 * to an empty string. The type is fixed at construction, and the parcel form stores its enum name
 * followed by minimum, maximum and units.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SCLimit  implements Parcelable, Serializable {

    public static final Creator   CREATOR            = new SCLimitCreator();

	private final LimitType		type;
	private String				minimum;
	private String				maximum;
	private String				units		   = "";

	SCLimit(Parcel in) {
		// Expects the enum constant name written by writeToParcel.
		type = LimitType.valueOf(in.readString());
		minimum = in.readString();
		maximum = in.readString();
		// A units value parceled as null comes back as null, replacing the empty default.
		units = in.readString();
	}
	
	public SCLimit(LimitType type) {
		this.type = type;
	}

    public final LimitType getType() {
        return type;
    }

    public final void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public final String getMinimum() {
        return minimum;
    }

    public final void setMaximum(String maximum) {
        this.maximum = maximum;
    }

    public final String getMaximum() {
        return maximum;
    }

    public final void setUnits(String units) {
        this.units = units;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(type.name());
    	dest.writeString(minimum);
    	dest.writeString(maximum);
    	dest.writeString(units);
    }

}
