package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds SCCreditsUsed from a Parcel.
 */
final class CreditsUsedCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCCreditsUsed(parcel, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCCreditsUsed[size];
	}
}
