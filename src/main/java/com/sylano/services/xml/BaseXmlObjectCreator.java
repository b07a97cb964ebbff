package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds SCBaseXmlObject from a Parcel.
 */
final class BaseXmlObjectCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCBaseXmlObject(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCBaseXmlObject[size];
	}
}
