/*
 * Parcelable.Creator that rebuilds SCDTC objects from a Parcel through their Parcel constructor
 * and allocates SCDTC arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class DtcCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCDTC(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new SCDTC[i];
	}

}
