/*
 * Holds one vehicle's status as read by DeviceStatusHandler (number, VIN, status text, enum value
 * and ECU list) and renders it as text.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

public final class VehicleStatus {

	private String vin = null;
	private String status = null;
	private int number;
	private int enumValue = 0;
	private SCEngine engine = null;
	private SCTransmission transmission = null;
	/**
	 * Package-private so the handler can append a section's ECUs directly. toString casts every
	 * entry to SCEcu, so only SCEcu objects belong here.
	 */
	ArrayList ecus = new ArrayList();
	
	public VehicleStatus(final String number) {
		try {
			// A null or non-numeric Number is ignored and leaves number at 0.
			this.number = Integer.parseInt(number);
		} catch (NumberFormatException nfe) {
			// ignore
		}	
	}
	
	public final String getVin() {
		return vin;
	}
	
	public final void setEnumValue(final int value) {
		this.enumValue = value;
	}
	
	public final void setVin(final String vin) {
		this.vin = vin;
	}
	
	public final int getEnumValue() {
		return enumValue;
	}
	
	public final void setStatus(final String status) {
		this.status = status;
	}
	
	@Override
	public final String toString() {
		String returnString = "";
		returnString += "Vehicle Number " + Integer.toString(this.number);
		returnString += "\nVIN: " + this.vin;
		returnString += "\nStatus:" + this.status;
		// The enum value is printed in hex; for example, 26 prints as 1a.
		returnString += "\nEnum: " + Integer.toHexString(this.enumValue);
		for (Object ecu : this.ecus ) {
			returnString += "\n " + ((SCEcu)ecu).toString();
		}
		return returnString;
	}
}
