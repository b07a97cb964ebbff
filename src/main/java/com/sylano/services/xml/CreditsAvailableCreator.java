/*
 * Lets Android rebuild SCCreditsAvailable objects from a Parcel and create arrays of them.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds SCCreditsAvailable from a Parcel.
 */
final class CreditsAvailableCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		// The (byte) 0 argument picks SCCreditsAvailable's two-argument Parcel constructor.
		return new SCCreditsAvailable(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCCreditsAvailable[size];
	}
}
