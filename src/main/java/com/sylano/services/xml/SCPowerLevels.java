package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The power levels of a document, each with its options, and the stand-alone options.
 */
public class SCPowerLevels extends SCBaseXmlObject implements Parcelable {

	public static final Parcelable.Creator CREATOR = new SCPowerLevelsCreator();

	private final ArrayList powerLevels;
	private ArrayList standAloneOptions;

	public SCPowerLevels() {
		super();
		powerLevels = new ArrayList();
	}

	/**
	 * Reads in writeToParcel order: base fields, the typed power level list, then the stand-alone
	 * options as one serialized list.
	 */
	SCPowerLevels(Parcel in) {
		super(in);
		powerLevels = in.createTypedArrayList(SCPowerLevel.CREATOR);
		standAloneOptions = (ArrayList) in.readSerializable();
	}

	public final void addPowerLevel(final SCPowerLevel powerLevel) {
		powerLevels.add(powerLevel);
	}

	public final ArrayList getPowerLevels() {
		return powerLevels;
	}

	public final void setStandAloneOptions(final ArrayList standAloneOptions) {
		this.standAloneOptions = standAloneOptions;
	}

	public final ArrayList getStandAloneOptions() {
		return standAloneOptions;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedList(powerLevels);
		dest.writeSerializable((Serializable) standAloneOptions);
	}
}
