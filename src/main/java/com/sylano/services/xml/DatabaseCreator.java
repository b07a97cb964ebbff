/*
 * Parcelable.Creator that rebuilds SCDatabase objects from a Parcel through their Parcel
 * constructor and allocates SCDatabase arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class DatabaseCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCDatabase(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCDatabase[size];
	}
}
