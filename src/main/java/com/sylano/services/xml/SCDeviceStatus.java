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
	private final ArrayList items;
	
	public SCDeviceStatus() {
		super();
		items = new ArrayList();
	}
	
	public final void addItem(final VehicleStatus item) {
		items.add(item);
	}
	
	public final ArrayList getItems() {
		return items;
	}

	/**
	 * A null code leaves the previous value in place, initially 0. Non-numeric text throws
	 * NumberFormatException.
	 */
	public final void setStatusCode(final String statusCode) {
		if (null != statusCode) {
			this.statusCode = Integer.parseInt(statusCode);
		}
	}

	/**
	 * Null is ignored, so description never becomes null. It starts as an empty string.
	 */
	public final void setDescription(final String description) {
		if (null != description) {
			this.description = description;
		}
	}
}
