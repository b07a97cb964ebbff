/*
 * Parcelable.Creator that rebuilds SCDeviceInfo objects from a Parcel through their Parcel
 * constructor and allocates SCDeviceInfo arrays.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

final class DeviceInfoCreator implements Parcelable.Creator {
	
	@Override
	public final Object createFromParcel(Parcel parcel) {
		return new SCDeviceInfo(parcel);
	}

	@Override
	public final Object[] newArray(int i) {
		return new SCDeviceInfo[i];
	}
}
