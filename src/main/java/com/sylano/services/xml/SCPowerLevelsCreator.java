/*
 * Parcelable creator that rebuilds SCPowerLevels from a parcel and allocates SCPowerLevels arrays
 * of a requested size.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class SCPowerLevelsCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new SCPowerLevels(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCPowerLevels[size];
	}
}
