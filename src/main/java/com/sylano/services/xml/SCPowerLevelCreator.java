/*
 * Parcelable creator that rebuilds SCPowerLevel from a parcel and allocates SCPowerLevel arrays of
 * a requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class SCPowerLevelCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCPowerLevel(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCPowerLevel[size];
	}
}
