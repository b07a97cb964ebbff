package com.sylano.services.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the document handlers. Each subclass creates its result in startDocument; the root
 * SCXML element then gives the result its OEM, Version and Type.
 */
abstract class BaseSaxHandler extends DefaultHandler {

	SCBaseXmlObject result;

	public final SCBaseXmlObject getResult() {
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("SCXML") && result != null) {
			result.setOem(attributes.getValue("OEM"));
			result.setVersion(attributes.getValue("Version"));
			result.setType(attributes.getValue("Type"));
		}
	}
}
