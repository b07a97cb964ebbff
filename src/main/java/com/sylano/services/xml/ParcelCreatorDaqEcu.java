/*
 * Parcelable creator that rebuilds SCEcu objects from a Parcel and allocates SCEcu arrays of the
 * requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreatorDaqEcu implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCEcu(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCEcu[size];
	}

}
