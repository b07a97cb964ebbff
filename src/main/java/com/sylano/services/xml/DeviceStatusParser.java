/*
 * Parses a device status XML string into an SCDeviceStatus. Its public fields hold the handler's
 * in-progress state, which is rewritten as elements arrive during each parse.
 */
package com.sylano.services.xml;

import android.util.Xml;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public final class DeviceStatusParser extends BaseXmlParser {

	/**
	 * Replaced at each Engine or Trans start tag and copied into the vehicle when that section
	 * closes.
	 */
	public ArrayList ecus;
	public String ecuType;
	public VehicleStatus vehicle;
	
	public DeviceStatusParser(String xmlString) {
		super(xmlString);
	}

	@Override
	public final SCBaseXmlObject parse() {
		return parseDeviceStatus();
	}
	
	public final SCDeviceStatus parseDeviceStatus() {
		final DeviceStatusHandler handler = new DeviceStatusHandler(this);	

        try {
			Xml.parse(xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return handler.getDeviceStatus();
	}
    

}
