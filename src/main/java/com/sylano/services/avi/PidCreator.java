package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creates a new SCDAQPid.
 */
final class PidCreator implements Parcelable.Creator {

	public final Object createFromParcel(final Parcel source) {
		// Reading the parcel's fields is left to the SCDAQPid constructor.
		return new SCDAQPid(source);
	}

	public final Object[] newArray(final int size) {
		return new SCDAQPid[size];
	}
}
