package com.sylano.services.xml;

import java.util.ArrayList;

/**
 * One file slot of a vehicle in a FileSlotOptions document: slot 0 holds the stock file, 1-3 the
 * tune files. data is null for an empty slot.
 */
public class FileSlot {

	Integer number;
	int enabled;
	int fid;
	int vehicleNumber;
	XmlEntry data;
	ArrayList options = new ArrayList();

	public final int getIndex() {
		return number.intValue();
	}

	public final XmlEntry getCalibration() {
		return data;
	}

	public final int getStatus() {
		return enabled;
	}

	/**
	 * The Number of the Vehicle element that holds this slot.
	 */
	public final int getVehicleNumber() {
		return vehicleNumber;
	}
}
