/*
 * Holds a credit count and a license count, both starting at 0, and parcels them as two ints,
 * credits first.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCLicenses implements Parcelable {

    public static final Parcelable.Creator CREATOR = new SCLicensesCreator();
    private int credits;
    private int licenseCount;

    public SCLicenses() {
        credits = 0;
        licenseCount = 0;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them.
     */
    private SCLicenses(Parcel in) {
    	final ClassLoader classLoader = getClass().getClassLoader();
    	credits = in.readInt();
    	licenseCount = in.readInt();
    }
    
    /**
     * Gives package code a way into the private parcel constructor; the byte only selects this
     * overload.
     */
    SCLicenses(Parcel in, byte ignored) {
        this(in);
    }
    
    public final int getCredits() {
        return credits;
    }

    /**
     * Unboxes the argument, so a null Integer throws NullPointerException.
     */
    public final void setCredits(Integer credits) {
        this.credits = credits.intValue();
    }

    public final int getLicenseCount() {
        return licenseCount;
    }

    public final void setLicenseCount(Integer licenseCount) {
        this.licenseCount = licenseCount.intValue();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(credits);
    	dest.writeInt(licenseCount);
    }

}
