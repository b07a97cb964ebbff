package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle of the device info document: its type, VIN and ECU.
 */
public class SCVehicle implements Parcelable {

	public static final Parcelable.Creator CREATOR = new VehicleCreator();

	private final int type;
	private final String vin;
	private final String ecu;

	public SCVehicle(int type, String vin, String ecu) {
		this.type = type;
		this.vin = vin;
		this.ecu = ecu;
	}

	/**
	 * Reads in writeToParcel order: type, VIN, ECU.
	 */
	SCVehicle(Parcel in) {
		type = in.readInt();
		vin = in.readString();
		ecu = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(vin);
		dest.writeString(ecu);
	}
}
