/*
 * Fills one SCVehicleInfo from SAX attribute values. Status, Vin, Year, Body and VehicleType set
 * fields as they open. An Engine or Trans start tag opens a new ECU list, ecupn elements append to
 * it and ecutype records the type text. When the section closes, the type and every collected ECU
 * are copied onto the result's engine or transmission. ecuType is not reset at a section start, so
 * a Trans without its own ecutype keeps the Engine's value.
 */
package com.sylano.services.xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class VehicleInfoHandler extends
		BaseSaxHandler {
	final VehicleInfoParser parser;
	List ecus;
	String ecuType;

	VehicleInfoHandler(final VehicleInfoParser parser) {
		this.parser = parser;
	}

	public final SCVehicleInfo getVehicleInfo() {
		return (SCVehicleInfo) result;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		if (localName.equals("Engine")) {
			((SCVehicleInfo)result).getEngine().setEcuType(ecuType);
			// The cast holds because only ecupn elements add to ecus, and each adds an SCEcu. An
			// Engine end tag needs an Engine start tag before it, so that ecus exists.
			for (SCEcu ecu : (List<SCEcu>)ecus) {
				((SCVehicleInfo)result).getEngine().addEcu(ecu);
			}
		} 
		if (localName.equals("Trans")) {
			((SCVehicleInfo)result).getTransmission().setEcuType(ecuType);
			for (SCEcu ecu : (List<SCEcu>)ecus) {
				((SCVehicleInfo)result).getTransmission().addEcu(ecu);
			}
		} else
			return;
		
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		result = new SCVehicleInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		String value;
		if (localName.equals("Status")) {
			((SCVehicleInfo)result).setStatus(attributes.getValue("Text"));
			value = attributes.getValue("Enum");
			// The Enum text is stored as the number only when present; otherwise the number is
			// left untouched.
			if (value != null)
				((SCVehicleInfo)result).setNumber(value);
		} 
		else if (localName.equals("Vin")) {
			((SCVehicleInfo)result).setVin(attributes.getValue("Text"));
		} 
		else if (localName.equals("Year")) {
			((SCVehicleInfo)result).setYear(attributes.getValue("Text"));
		}
		else if (localName.equals("Body")) {
			((SCVehicleInfo)result).setBody(attributes.getValue("Text"));
		}
		else if (localName.equals("Engine")) {
			((SCVehicleInfo)result).getEngine().setName(attributes.getValue("Text"));
			// Only the engine takes a name from its Text attribute. Trans below just starts a new
			// list.
			ecus = new ArrayList<SCEcu>();
		}
		else if (localName.equals("ecupn")) {
			SCEcu ecu = new SCEcu(attributes.getValue("Type"), attributes.getValue("Text"));
			ecus.add(ecu);
		}
		else if (localName.equals("ecutype")) {
			ecuType = attributes.getValue("Text");
		}
		else if (localName.equals("Trans")) {
			ecus = new ArrayList<SCEcu>();
		}
		else if (localName.equals("VehicleType")) {
			attributes.getValue("Text");
			((SCVehicleInfo)result).setModelName(attributes.getValue("Text"));
			((SCVehicleInfo)result).setSubtype(attributes.getValue("Enum"));			
		}
		else
			return;

	}

}
