/*
 * Limit kinds, each paired with the XML element name that opens it.
 */
package com.sylano.services.xml;

public enum LimitType {
	HARD("hlimits"),
	SOFT("slimits"),
	UNKNOWN("");

	private final String tagName;

	private LimitType(String tag) {
		this.tagName = tag;
	}
}
