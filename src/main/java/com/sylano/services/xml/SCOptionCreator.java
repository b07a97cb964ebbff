/*
 * Parcelable creator that lets parcels restore SCOption objects and allocate SCOption arrays of
 * the requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SCOption through its package constructor.
 */
final class SCOptionCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCOption(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCOption[size];
	}
}
