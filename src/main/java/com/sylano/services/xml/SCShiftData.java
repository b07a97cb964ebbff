package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SCShiftData implements Parcelable {
	
    /**
     * Name stays null until set. Description defaults to an empty string.
     */
    String name = null;
    String description = "";
    ArrayList entries;
	
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the caller's list itself, so later changes to it are seen here.
     */
    public final void setEntries(ArrayList entries) {
        this.entries = entries;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
