/*
 * Parcelable.Creator that rebuilds SCTransmission objects from a Parcel through their Parcel
 * constructor and allocates SCTransmission arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class TransmissionCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCTransmission(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCTransmission[size];
	}
}
