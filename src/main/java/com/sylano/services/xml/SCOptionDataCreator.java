package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SCOptionData through its package constructor. The byte only selects that overload.
 */
final class SCOptionDataCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCOptionData(source, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCOptionData[size];
	}
}
