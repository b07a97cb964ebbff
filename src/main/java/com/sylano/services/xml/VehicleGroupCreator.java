/*
 * Parcelable.Creator that rebuilds SCVehicleGroup objects from a Parcel through their Parcel
 * constructor and allocates SCVehicleGroup arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class VehicleGroupCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCVehicleGroup(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCVehicleGroup[size];
	}
}
