/*
 * Fills one SCDeviceInfo from attribute values as each element opens; end tags add nothing. Most
 * elements copy their Text attribute into a single field. Each Database element appends a new
 * SCDatabase, and the credit elements set counts on the info's licenses object.
 */
package com.sylano.services.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class DeviceInfoHandler extends BaseSaxHandler {
	final DeviceInfoParser parser;

	DeviceInfoHandler(final DeviceInfoParser parser) {
		this.parser = parser;
	}

	public final SCDeviceInfo getDeviceInfo() {
		return (SCDeviceInfo) result;
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		result = new SCDeviceInfo();
	}

	@Override
	public final void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		// Separate ifs rather than else-if, so every start tag is compared against every name; an
		// element name absent from the list is ignored.
		if (localName.equals("MarkPN")) {
			((SCDeviceInfo) result).setPartNumber(attributes.getValue("Text"));
		}
		if (localName.equals("BasePN")) {
			((SCDeviceInfo) result).setSecondaryId(attributes.getValue("Text"));
		}
		if (localName.equals("SerNum")) {
			((SCDeviceInfo) result).setSerial(attributes.getValue("Text"));
		}
		if (localName.equals("FirmVer")) {
			((SCDeviceInfo) result).setFirmwareVersion(attributes.getValue("Text"));
		}
        // Repeated Database elements accumulate in document order. A missing attribute reaches the
        // constructor as null, since SAX getValue returns null for absent attributes.
        if (localName.equals("Database")) {
        	final SCDatabase database = new SCDatabase(
        			attributes.getValue("Name"), 
        			attributes.getValue("Type"),
        			attributes.getValue("TuneLevels"),
        			attributes.getValue("Build"),
        			attributes.getValue("TuneLevelsEnabled"),
        			attributes.getValue("Date")
        			);
        	((SCDeviceInfo) result).addDatabase(database);
        }
        // Integer.valueOf throws NumberFormatException when Number is missing or not a decimal
        // integer. DeviceInfoParser catches only SAXException, so this ends the parse with an
        // exception.
        if (localName.equals("CredsAval")) {
        	((SCDeviceInfo)result).getLicenses().setCredits(Integer.valueOf(attributes.getValue("Number")));
        }
        if (localName.equals("VehGroup")) {
        	new SCVehicleGroup(Integer.valueOf(attributes.getValue("Type")), 
        			attributes.getValue("Text"));
        }
        // Follows the same parsing rule as CredsAval: a missing or non-integer Number throws.
        if (localName.equals("CredsUsed")) {
        	((SCDeviceInfo)result).getLicenses().setLicenseCount(Integer.valueOf(attributes.getValue("Number")));
        }
        if (localName.equals("Vehicle")) {
        	new SCVehicle(Integer.valueOf(attributes.getValue("Type")), 
        			attributes.getValue("VIN"),
        			attributes.getValue("ECU"));
        }
        if (localName.equals("DaqMode")) {
        	((SCDeviceInfo)result).setDaqMode(attributes.getValue("Text"));
        }
    }		  
}
