package com.sylano.services.xml;

/**
 * An entry with a name, checksum, code and a group of detail values.
 */
public final class XmlEntry {
	String name;
	String checksum;
	String code;
	XmlValueGroup details;

	public final String getName() {
		return name;
	}

	public final XmlValueGroup getDetails() {
		return details;
	}
}
