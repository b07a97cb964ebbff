/*
 * Parcelable.Creator that rebuilds SCDTCInfo objects from a Parcel through their Parcel
 * constructor and allocates SCDTCInfo arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class DtcInfoCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCDTCInfo(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCDTCInfo[size];
	}

}
