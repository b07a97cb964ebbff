/*
 * Holds shift data as text, an increment and units, plus a list of entries, each set through its
 * own setter.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SCShiftData implements Parcelable {
	
    /**
     * Increment stays null until set. Units default to an empty string.
     */
    String increment = null;
    String units = "";
    /**
     * Null until setEntries is called; the list passed in is kept by reference.
     */
    ArrayList entries;
	
    public final void setUnits(String units) {
        this.units = units;
    }

    public final void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public final void setIncrement(String increment) {
        this.increment = increment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
