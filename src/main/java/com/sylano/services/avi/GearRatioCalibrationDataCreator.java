package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GearRatioCalibrationData from a parcel, in the order its writeToParcel writes.
 */
final class GearRatioCalibrationDataCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel iParcel) {
		return new GearRatioCalibrationData(iParcel, (byte) 0);
	}

	public final Object[] newArray(int size) {
		return new GearRatioCalibrationData[size];
	}
}
