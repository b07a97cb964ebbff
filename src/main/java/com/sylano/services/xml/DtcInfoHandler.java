/*
 * Groups dtc elements by their enclosing ecu element into an SCDTCInfo. An ecu start tag records
 * its Type and opens a new list. Each dtc becomes an SCDTC that is added to that list at its end
 * tag, and the list is handed to the result, keyed by the type, when the ecu closes.
 */
package com.sylano.services.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DtcInfoHandler extends
		BaseSaxHandler {

	public final SCDTCInfo getDtcInfo() {
		return (SCDTCInfo) result;
	}
	
	private SCDTC dtc;
	private List dtcs;
	private String ecuType;
	final DtcInfoParser parser;

	DtcInfoHandler(final DtcInfoParser parser) {
		this.parser = parser;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("ecu")) {
			((SCDTCInfo)result).addEcuDtcs(ecuType, dtcs);
		} 
		if (localName.equals("dtc")) {
			// Each code is stamped with the result's oem value before it is stored.
			dtc.setOem(result.getOem());
			dtcs.add(dtc);
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		result = new SCDTCInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if (localName.equals("ecu")) {
			ecuType = attributes.getValue("Type");
			// dtc elements must sit inside an ecu, because the list they are added to exists only
			// after an ecu start tag.
			dtcs = new ArrayList<SCDTC>();
		} 
		else if (localName.equals("dtc")) {
			dtc = new SCDTC(attributes.getValue("Text"));
			dtc.setType(attributes.getValue("Type"));
		} 
		else
			return;
	}
}
