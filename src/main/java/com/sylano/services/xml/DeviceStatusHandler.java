/*
 * Builds an SCDeviceStatus from SAX callbacks and keeps its working state on the owning
 * DeviceStatusParser: the current VehicleStatus, the ECU list of the current Engine or Trans
 * section, and the last ecutype text. A Vehicle start tag creates the vehicle, and Engine and
 * Trans start tags begin a fresh ECU list that ecupn elements append to. The vehicle is added to
 * the result when the Vehicle element closes. Status and Vin write to the current vehicle, so they
 * need a Vehicle start tag before them.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DeviceStatusHandler extends BaseSaxHandler {

	final DeviceStatusParser parser;

	DeviceStatusHandler(final DeviceStatusParser parser) {
		this.parser = parser;
	}

	public final SCDeviceStatus getDeviceStatus() {
		return (SCDeviceStatus) result;
	}

	@Override
	public final void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The ECUs of each Engine or Trans section are added to the vehicle's list.
		if (localName.equals("Engine") || localName.equals("Trans")) {
			parser.vehicle.ecus.addAll(parser.ecus);
		}
		else if (localName.equals("Vehicle")) {
			((SCDeviceStatus)result).addItem(parser.vehicle);
		}
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		result = new SCDeviceStatus();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		String value;
		if (localName.equals("Status")) {
			parser.vehicle.setStatus(attributes.getValue("Text"));
			value = attributes.getValue("Enum");
			if (value != null) {
				try {
					// A missing Enum leaves the vehicle's enum value unchanged; a non-integer one
					// stores 0.
					parser.vehicle.setEnumValue(Integer.parseInt(value));
				} catch (NumberFormatException e) {
					parser.vehicle.setEnumValue(0);
				}
			}
		}
		else if (localName.equals("Vin")) {
			parser.vehicle.setVin(attributes.getValue("Text"));
		}
		else if (localName.equals("Year")) {
			((SCDeviceStatus)result).setStatusCode(attributes.getValue("Text"));
		}
		else if (localName.equals("Body")) {
			((SCDeviceStatus)result).setDescription(attributes.getValue("Text"));
		}
		else if (localName.equals("Engine")) {
			// A fresh list per section means the vehicle's ecus receive each section's ECUs once.
			// For example, an Engine with two ecupn and a Trans with one give three.
			parser.ecus = new ArrayList<SCEcu>();
		}
		else if (localName.equals("ecupn")) {
			final SCEcu ecu = new SCEcu(attributes.getValue("Type"), attributes.getValue("Text"));
			parser.ecus.add(ecu);
		}
		else if (localName.equals("ecutype")) {
			parser.ecuType = attributes.getValue("Text");
		}
		else if (localName.equals("Vehicle")) {
			// The Number text is parsed by VehicleStatus itself.
			parser.vehicle = new VehicleStatus(attributes.getValue("Number"));
		}
		else if (localName.equals("Trans")) {
			parser.ecus = new ArrayList<SCEcu>();
		}
		else if (localName.equals("VehicleType")) {
			((SCDeviceStatus)result).setVehicleType(attributes.getValue("Text"));
		}
        else return;

	}
}
