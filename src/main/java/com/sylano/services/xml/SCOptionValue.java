/*
 * One selectable option value: an integer value, a display name and an optional warning text.
 * hasWarning is derived from the warning text each time it is set, and getWarning and toString
 * consult it.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SCOptionValue implements Parcelable, Serializable {

	public static final Parcelable.Creator CREATOR   = new SCOptionValueCreator();
	private int							   value;
	private String						   name		 = "";
	private boolean                        hasWarning;
	private String                         warning = "";

	SCOptionValue(Parcel in) {
		value = in.readInt();
		name = in.readString();
		// Goes through setWarning so hasWarning is rebuilt from the parceled text.
		setWarning(in.readString());
	}
	
	public SCOptionValue() {
	}

	public final int getValue() {
        return value;
    }

    public final void setValue(String value) {
        // Non-numeric text throws NumberFormatException.
        this.value = Integer.parseInt(value);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getWarning() {
        return hasWarning ? warning : "";
    }

    public final void setWarning(String warning) {
    	// Null is ignored and keeps the previous warning; an empty string is stored but clears
    	// hasWarning.
    	if (null != warning) {
    		hasWarning = warning.length() > 0 ? true : false;
    		this.warning = warning;
    	}
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Name: ").append(name);
        if (hasWarning) {
        	builder.append("\n\tWarning: ").append(warning);
        }
        return builder.toString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(value);
		dest.writeString(name);
		// hasWarning is not written; the reader derives it from this text.
		dest.writeString(warning);
	}
}
