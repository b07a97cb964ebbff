/*
 * Parcelable creator that lets parcels restore SCOptionValue objects and allocate SCOptionValue
 * arrays of the requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SCOptionValue through its package constructor.
 */
final class SCOptionValueCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCOptionValue(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCOptionValue[size];
	}
}
