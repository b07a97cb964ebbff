/*
 * Parcelable creator that lets parcels restore SCOptionData objects and allocate SCOptionData
 * arrays of the requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SCOptionData through its package constructor.
 */
final class SCOptionDataCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCOptionData(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCOptionData[size];
	}
}
