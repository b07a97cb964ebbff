/*
 * Parcelable creator that rebuilds SCEngine objects from a Parcel and allocates SCEngine arrays of
 * the requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreatorEngine implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCEngine(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCEngine[size];
	}

}
