/*
 * Parcelable creator that lets parcels restore SCLimit objects and allocate SCLimit arrays of the
 * requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SCLimit through its package constructor.
 */
final class SCLimitCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCLimit(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCLimit[size];
	}
}
