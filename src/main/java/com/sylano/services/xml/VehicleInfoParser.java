/*
 * Parses the vehicle info XML string held by the base parser into an SCVehicleInfo, using a new
 * VehicleInfoHandler on each call.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class VehicleInfoParser extends BaseXmlParser {
	
	public VehicleInfoParser(final String xmlString) {
		super(xmlString);
	}
	
	@Override
	public final SCBaseXmlObject parse() {
		return parseVehicleInfo();
	}

	public final SCVehicleInfo parseVehicleInfo() {
		final VehicleInfoHandler handler = new VehicleInfoHandler(this);
		// A SAXException is only printed, and the partial result is returned.
		try {
			Xml.parse(xml, handler);
		} catch (SAXException ex) {
			ex.printStackTrace();
		}
		return handler.getVehicleInfo();
	}
}
