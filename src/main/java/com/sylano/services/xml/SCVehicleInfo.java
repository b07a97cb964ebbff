/*
 * Vehicle record filled from parsed XML: status, number, VIN, year, body, model name and subtype,
 * plus an engine and a transmission that the default constructor creates. The setters for status,
 * VIN and body ignore null, so those fields keep their empty defaults. Number and year are parsed
 * from text. When parceled, writeToParcel writes the base fields, then status, VIN, year, body,
 * engine and transmission. The parcel constructor reads them back in that same order.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCVehicleInfo extends SCBaseXmlObject implements Parcelable {
	private String status = "";

	private int number = -1;

	private String vin = "";

	private int year;

	private String body = "";

	private String modelName = "";

	private String subtype = "";

	private final SCEngine engine;

	private final SCTransmission transmission;

	public SCVehicleInfo() {
		this.engine = new SCEngine();
		this.transmission = new SCTransmission();
	}

	public final String getVin() {
		return this.vin;
	}

	public final SCEngine getEngine() {
		return this.engine;
	}

	/**
	 * Null keeps -1; otherwise the text must be a decimal integer, e.g. "7" gives 7, or
	 * NumberFormatException is thrown.
	 */
	public final void setNumber(String number) {
		if (number != null)
			this.number = new Integer(number).intValue();
	}

	public final SCTransmission getTransmission() {
		return this.transmission;
	}

	public final void setStatus(String status) {
		if (status != null)
			this.status = status;
	}

	public final void setVin(String vin) {
		if (vin != null)
			this.vin = vin;
	}

	/**
	 * Null keeps the year at 0; non-numeric text throws NumberFormatException.
	 */
	public final void setYear(String year) {
		if (year != null)
			this.year = Integer.parseInt(year);
	}

	public final void setBody(String body) {
		if (body != null)
			this.body = body;
	}

	/**
	 * Unlike the guarded setters above, this one stores null as given.
	 */
	public final void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public final void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Status: ").append(this.status).append("\nVIN: ")
				.append(this.vin).append("\nYear: ").append(this.year)
				.append("\nBody: ").append(this.body).append("\n")
				.append(this.engine.toString()).append("\n")
				.append(this.transmission.toString());

		return sb.toString();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.status);
		dest.writeString(this.vin);
		dest.writeInt(this.year);
		dest.writeString(this.body);
		dest.writeParcelable(this.engine, flags);
		dest.writeParcelable(this.transmission, flags);
	}

	public static final Parcelable.Creator CREATOR = new VehicleInfoCreator();
	
	SCVehicleInfo(Parcel source) {
		super(source);
		// This class's loader is passed so readParcelable can resolve the engine and transmission
		// classes.
		ClassLoader loader = getClass().getClassLoader();
		this.status = source.readString();
		this.vin = source.readString();
		this.year = source.readInt();
		this.body = source.readString();
		this.engine = (SCEngine) source.readParcelable(loader);
		this.transmission = (SCTransmission) source.readParcelable(loader);
	}
}
