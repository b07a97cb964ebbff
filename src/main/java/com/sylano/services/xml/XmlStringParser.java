/*
 * Parses the held XML string with a SAX handler and returns the handler's result; a SAXException
 * is printed and whatever the handler holds is still returned.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class XmlStringParser extends BaseXmlParser {

	public XmlStringParser(String stringToParse) {
		super(stringToParse);
	}

	@Override
	public final SCBaseXmlObject parse() {
		HarleyOptionsHandler handler = new HarleyOptionsHandler(this);
		try {
			Xml.parse(xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return handler.getResult();
	}
}
