/*
 * Maps section labels to constants. fromLabel compares labels exactly and case-sensitively, and
 * returns UNKNOWN for any label that matches none, including null.
 */
package com.sylano.services.xml;

public enum SectionType {
	OPTIONS ("Options"),
	CURRENT ("Current"),
	VEHICLE_INFO ("VehInfo"),
	DTC_INFO ("DTCInfo"),
	FILE_OPTION_SLOTS ("FileSlotOptions"),
	UNKNOWN ("Unknown");
	
	
	private final String label;
	
	SectionType(String label) {
		this.label = label;
	}
	
	public static SectionType fromLabel(String label) {
		for (SectionType type : SectionType.values()) {
			if (type.label.equals(label)) return type;
		}
		return UNKNOWN;
	}
}
