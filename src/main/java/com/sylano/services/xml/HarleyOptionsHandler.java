/*
 * SAX handler that turns options XML into a result object holding vehicles. Each vehicle holds
 * file slots, and each slot holds a data entry (with a description made of customizations) and
 * options (each with values, data and limits). startElement creates the object for an element from
 * its attributes and parks it in a field kept for that level. endElement attaches the finished
 * object to the object one level up and mostly clears that field. Each level has a single field,
 * so elements must nest in that order, and getOptions is meaningful only once parsing has
 * finished.
 */
package com.sylano.services.xml;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class HarleyOptionsHandler extends BaseSaxHandler {
	HarleyOptionsHandler(XmlStringParser parser) {
		this.parser = parser;
	}

	final XmlStringParser parser;

	Stack elementStack = new Stack();

	SCOptionVehicle vehicle;

	FileSlot fileSlot;

	Stack objectStack = new Stack();

	/**
	 * Name of the most recently closed element, set only in endElement, so startElement uses it to
	 * decide which object a Warning belongs to.
	 */
	String lastElement = "";

	private XmlEntry fileSlotData;

	private XmlValueGroup description;

	private Customization customization;

	private SCOption option;

	private SCOptionValue optionValue;

	private SCOptionData optionData;

	private SCLimit limit;

	/**
	 * The cast relies on startDocument having run and set the result.
	 */
	public final SCHarleyFileOptions getOptions() {
		return (SCHarleyFileOptions) this.result;
	}

	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		this.lastElement = localName;

		// A child closing outside its parent reaches a cleared field, e.g. FileSlot after its
		// Vehicle has ended dereferences null.
		if (localName.equals("Vehicle")) {
			((SCHarleyFileOptions) this.result).vehicles.add(this.vehicle);
			this.vehicle = null;
		}

		if (localName.equals("FileSlot")) {
			this.vehicle.options.add(this.fileSlot);
			this.fileSlot = null;
		}

		if (localName.equals("FileSlotData")) {
			this.fileSlot.data = this.fileSlotData;
			this.fileSlotData = null;
		}

		// Description attaches to the file slot data, so it must close before FileSlotData does,
		// because that end clears the field.
		if (localName.equals("Description")) {
			this.fileSlotData.details = this.description;
			this.description = null;
		}

		if (localName.equals("Customization")) {
			this.description.items.add(this.customization);
			this.customization = null;
		}

		if (localName.equals("Option")) {
			this.fileSlot.options.add(this.option);
			this.option = null;
		}

		// Values are keyed by their Enum attribute; optionValue is not cleared here, so a Warning
		// that follows the closed Value can still reach it.
		if (localName.equals("Value")) {
			this.option
					.addValue(this.optionValue.getValue(), this.optionValue);
		}

		// Data and limit objects stay in their fields after attaching; the next data, hlimits or
		// slimits start replaces them.
		if (localName.equals("data"))
			this.option.setData(this.optionData);
		else if ((localName.equals("hlimits")) || (localName.equals("slimits")))
			this.option.addLimit(this.limit);
	}

	public final void startDocument() throws SAXException {
		super.startDocument();
		this.result = new SCHarleyFileOptions();
		this.objectStack.add(this.result);
	}

	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("Vehicle")) {
			this.vehicle = new SCOptionVehicle();
			this.vehicle.vin = attributes.getValue("Vin");
			this.vehicle.model = attributes.getValue("Model");
			this.vehicle.make = attributes.getValue("Make");
			this.vehicle.year = attributes.getValue("Year");
			// Integer.parseInt throws NumberFormatException for null as well, so a missing or
			// non-numeric Number becomes -1.
			try {
				this.vehicle.number = Integer.parseInt(attributes
						.getValue("Number"));
			} catch (NumberFormatException e) {
				this.vehicle.number = -1;
			}
			this.vehicle.description = attributes.getValue("Name");
		}
		
		if (localName.equals("FileSlot")) {
			this.fileSlot = new FileSlot();
			// Copies the enclosing vehicle's number, so a FileSlot must appear inside an open
			// Vehicle.
			this.fileSlot.vehicleNumber = this.vehicle.number;
			try {
				this.fileSlot.number = Integer.parseInt(attributes
						.getValue("Number"));
			} catch (NumberFormatException e) {
				this.fileSlot.number = -1;
			}

			// Any failure here leaves enabled at whatever FileSlot starts with.
			try {
				this.fileSlot.enabled = Integer.parseInt(attributes
						.getValue("Enabled"));
			} catch (Exception e) {
			}
			try {
				this.fileSlot.fid = Integer
						.parseInt(attributes.getValue("FID"));
			} catch (NumberFormatException e) {
				this.fileSlot.fid = -1;
			}
		}
	
		if (localName.equals("FileSlotData")) {
			this.fileSlotData = new XmlEntry();
			this.fileSlotData.name = attributes.getValue("Name");
			this.fileSlotData.checksum = attributes.getValue("CSUM");
			this.fileSlotData.code = attributes.getValue("SWL");
		}

		if (localName.equals("Description")) {
			this.description = new XmlValueGroup();
			this.description.title = attributes.getValue("Text");
		}
		
		if (localName.equals("Customization")) {
			this.customization = new Customization();
			this.customization.type = attributes.getValue("Type");
		}

		// Manufacturer, Model and Subtype only apply between a Customization's start and end,
		// since its end clears the field.
		if ((localName.equals("Manufacturer")) && (this.customization != null)) {
			this.customization.manufacturer = attributes.getValue("Text");
		}

		if ((localName.equals("Model")) && (this.customization != null)) {
			this.customization.model = attributes.getValue("Text");
		}

		if ((localName.equals("Subtype")) && (this.customization != null)) {
			this.customization.subType = attributes.getValue("Text");
		}
		
		// Warning has no object of its own: after a closed Value it sets that value's warning,
		// after a closed lwrlim, uprlim, hlimits or slimits (all contain lim) it sets the limit's
		// units, otherwise it is ignored.
		if (localName.equals("Warning")) {
			if (this.lastElement.equals("Value")) {
				this.optionValue.setWarning(attributes.getValue("Text"));
			} else if (this.lastElement.contains("lim")) {
				this.limit.setUnits(attributes.getValue("Text"));
			}
		} else if (localName.equals("Option")) {
			this.option = new SCOption(attributes.getValue("Name"),
					attributes.getValue("ShortTextName"),
					attributes.getValue("LongTextName"),
					attributes.getValue("Type"));

			// The Link attribute, when present, becomes the option's default value.
			String defaultValue = attributes.getValue("Link");
			if (defaultValue != null)
				this.option.setDefaultValue(defaultValue);
		} else if (localName.equals("Value")) {
			this.optionValue = new SCOptionValue();
			this.optionValue.setValue(attributes.getValue("Enum"));
			this.optionValue.setName(attributes.getValue("Text"));
		} else if (localName.equals("data")) {
			this.optionData = new SCOptionData();
		} else if (localName.equals("Units")) {
			this.optionData.setUnits(attributes.getValue("Text"));
		} else if (localName.equals("Increment")) {
			this.optionData.setIncrement(attributes.getValue("Float"));
		} else if (localName.equals("Current")) {
			// Float sets the current value; failing that Enum sets the position; with neither, the
			// position is set to "0".
			String value = attributes.getValue("Float");
			if (value != null)
				this.optionData.setCurrent(value);
			else {
				value = attributes.getValue("Enum");
				if (value != null)
					this.optionData.setPosition(value);
				else {
					value = attributes.getValue("Text");
					this.optionData.setPosition("0");
				}
			}
		} else if (localName.equals("hlimits")) {
			this.limit = new SCLimit(LimitType.HARD);
		} else if (localName.equals("slimits")) {
			this.limit = new SCLimit(LimitType.SOFT);
		} else if (localName.equals("lwrlim")) {
			if (this.limit.getType() == LimitType.HARD) {
				this.limit.setMinimum(attributes.getValue("Float"));
			} else if (this.limit.getType() == LimitType.SOFT) {
				this.limit.setMinimum(attributes.getValue("Formula"));
			}
		} else if (localName.equals("uprlim"))
			if (this.limit.getType() == LimitType.HARD) {
				this.limit.setMaximum(attributes.getValue("Float"));
			} else if (this.limit.getType() == LimitType.SOFT) {
				this.limit.setMaximum(attributes.getValue("Formula"));
			}
	}
}
