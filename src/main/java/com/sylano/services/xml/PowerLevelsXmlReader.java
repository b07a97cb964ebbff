/*
 * Parses the stored power level XML with Android's SAX parser and a PowerLevelsHandler; parse
 * delegates here. A SAXException is printed, and the handler's result is still returned.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class PowerLevelsXmlReader extends BaseXmlParser {
	public PowerLevelsXmlReader(String xml) {
		super(xml);
	}

	@Override
	public final SCBaseXmlObject parse() {
		return this.readPowerLevels();
	}

	public final SCPowerLevels readPowerLevels() {
		PowerLevelsHandler handler = new PowerLevelsHandler(this);
		try {
			Xml.parse(this.xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return handler.getPowerLevels();
	}
}
