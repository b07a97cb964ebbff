/*
 * Parcelable.Creator that rebuilds SCVehicle objects from a Parcel through their Parcel
 * constructor and allocates SCVehicle arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class VehicleCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCVehicle(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCVehicle[size];
	}
}
