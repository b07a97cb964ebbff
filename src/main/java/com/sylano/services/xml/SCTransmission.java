/*
 * Describes a transmission with a name, an ECU type and a list of ECUs added one at a time.
 * toString lists each ECU after two tabs, or a placeholder line when the list is empty. Parceling
 * writes the name and then the ECU list.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SCTransmission implements Parcelable {

	private String name;

	private String ecuType;

	private final List ecus;

	public SCTransmission() {
		this.ecus = new ArrayList();
	}

	public final void addEcu(SCEcu ecu) {
		this.ecus.add(ecu);
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setEcuType(String ecuType) {
		this.ecuType = ecuType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("\n\tECUs:\n");

		if (this.ecus.size() > 0) {
			for (Iterator iterator = this.ecus.iterator(); iterator
					.hasNext();) {
				SCEcu ecu = (SCEcu) iterator.next();
				sb.append("\t\t" + ecu.toString());
			}
		} else {
			sb.append("\t\tNo ECUs found.");
		}

		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeTypedList(this.ecus);
	}

	public static final Parcelable.Creator CREATOR = new TransmissionCreator();

	/**
	 * Reads in the order writeToParcel writes: the name first, then the ECUs rebuilt through
	 * SCEcu.CREATOR.
	 */
	SCTransmission(Parcel source) {
		this.name = source.readString();
		this.ecus = source.createTypedArrayList(SCEcu.CREATOR);
	}
}
