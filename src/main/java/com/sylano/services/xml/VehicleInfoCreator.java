/*
 * Parcelable.Creator that rebuilds SCVehicleInfo objects from a Parcel through their Parcel
 * constructor and allocates SCVehicleInfo arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class VehicleInfoCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCVehicleInfo(parcel);
	}

	@Override
	public final Object[] newArray(int size) {
		return new SCVehicleInfo[size];
	}
}
