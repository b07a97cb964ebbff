/*
 * Option control kinds, each paired with its name in XML.
 */
package com.sylano.services.xml;

public enum OptionControlType {
	MIN_MAX("MinMax"),

	MIN_MAX_SELECT("MinMaxSelect"),

	SELECT("Select"),

	DYNAMIC_2D("Dynamic_2D"),

	UNKNOWN("");

	private String xmlName;

	private OptionControlType(String xmlName) {
		this.xmlName = xmlName;
	}

	/**
	 * Exact, case-sensitive match over all constants, so "select" gives UNKNOWN; a null type
	 * throws NullPointerException.
	 */
	public static OptionControlType fromXmlName(String type) {
		OptionControlType[] types = values();
		int length = types.length;
		for (int i = 0; i < length; i++) {
			OptionControlType t = types[i];
			if (type.equals(t.xmlName))
				return t;
		}
		return UNKNOWN;
	}
}
