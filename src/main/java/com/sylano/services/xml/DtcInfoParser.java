/*
 * Parses the DTC XML string held by the base parser into an SCDTCInfo, using a new DtcInfoHandler
 * on each call.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class DtcInfoParser extends BaseXmlParser {

	public DtcInfoParser(final String xmlString) {
		super(xmlString);
	}

	private SCDTCInfo parseDtcInfo() {
		final DtcInfoHandler handler = new DtcInfoHandler(this);
		// A SAXException is only printed, and the partial result is returned.
		try {
			Xml.parse(xml, handler);
		} catch (final SAXException e) {
			e.printStackTrace();
		}
		return handler.getDtcInfo();
	}

	@Override
	public final SCBaseXmlObject parse() {
		return parseDtcInfo();
	}


}
