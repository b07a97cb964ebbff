/*
 * Parses the device info XML string held by the base parser into an SCDeviceInfo, using a new
 * DeviceInfoHandler on each call.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class DeviceInfoParser extends BaseXmlParser {
	
	public DeviceInfoParser(final String xmlString) {
		super(xmlString);
	}

	@Override
	public final SCBaseXmlObject parse() {
		return parseDeviceInfo();
	}
	
	public final SCDeviceInfo parseDeviceInfo() {
		final DeviceInfoHandler handler = new DeviceInfoHandler(this);	

        // A SAXException is only printed, and the handler's result as it stands when parsing
        // stopped is returned.
        try {
			Xml.parse(xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}
        
		return handler.getDeviceInfo();
	}
}
