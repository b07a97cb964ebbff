/*
 * Rebuilds a Preferences from a Parcel through a constructor that is given a zero byte, and makes
 * Preferences arrays filled with nulls.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

final class PreferencesCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel iParcel) {
		return new Preferences(iParcel, (byte) 0);
	}

	public final Object[] newArray(int size) {
		return new Preferences[size];
	}
}
