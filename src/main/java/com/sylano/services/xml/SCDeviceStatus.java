/*
 * Collects a device status report on top of the base section fields: a numeric status code, a
 * description, a vehicle type and a growing list of VehicleStatus items.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

public class SCDeviceStatus extends SCBaseXmlObject {
	
	private int statusCode;
	private String label = "";
	private int level = -1;
	private String text = "";
	private String description = "";
	private final SCEngine engine = null;
	private final SCTransmission transmission  = null;
	private final ArrayList<VehicleStatus> items;
	private String vehicleType;
	
	public SCDeviceStatus() {
		super();
		items = new ArrayList<VehicleStatus>();
	}
	
	public final void addItem(final VehicleStatus item) {
		items.add(item);
	}
	
	public final ArrayList<VehicleStatus> getItems() {
		return items;
	}

	public final String getVehicleType() {
		return vehicleType;
	}

	public final void setVehicleType(final String vehicleType) {
		this.vehicleType = vehicleType;
	}

	public final void setStatusCode(final String statusCode) {
		// A null code keeps the previous value, 0 by default; non-numeric text throws
		// NumberFormatException.
		if (null != statusCode) {
			this.statusCode = Integer.parseInt(statusCode);
		}
	}

	public final void setDescription(final String description) {
		// Null keeps the previous description, which starts empty.
		if (null != description) {
			this.description = description;
		}
	}
}
