/*
 * SAX handler that builds a power level list: each PowerLevel gets its data, a warning payload and
 * its options, while options inside StandAloneOptions go to a separate list stored on the result.
 * Option, value, data and limit elements follow one pattern: a start creates the object from
 * attributes, an end attaches it to the open option. Each callback body is wrapped so that any
 * exception, such as a child arriving with no open parent, is printed and parsing goes on with
 * that object left out.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class PowerLevelsHandler extends BaseSaxHandler {
	PowerLevelsHandler(PowerLevelsXmlReader reader) {
		this.reader = reader;
	}

	final PowerLevelsXmlReader reader;

	private SCPowerLevel powerLevel;

	private String lastElement = "";

	private SCOption option;

	private SCOptionData optionData;

	private SCOptionValue optionValue;

	private SCLimit limit;

	/**
	 * True between the StandAloneOptions start and end; it decides which list a closed Option
	 * joins.
	 */
	boolean inStandAlone = false;

	private ArrayList standAloneOptions;

	/**
	 * Attribute last tried for a Current element, possibly null, kept across elements.
	 */
	private String currentText;

	public final SCPowerLevels getPowerLevels() {
		return (SCPowerLevels) this.result;
	}

	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		this.lastElement = localName;
		try {
			// The field is not cleared, so it keeps pointing at the added level until the next
			// PowerLevel start.
			if (localName.equals("PowerLevel")) {
				((SCPowerLevels) this.result).addPowerLevel(this.powerLevel);
			} else if (localName.equals("StandAloneOptions")) {
				this.inStandAlone = false;
				((SCPowerLevels) this.result)
						.setStandAloneOptions(this.standAloneOptions);
			} else if (localName.equals("Option")) {
				// The flag is read when the Option closes, so an Option inside StandAloneOptions
				// goes to that list even if a PowerLevel opened earlier.
				if (!this.inStandAlone)
					this.powerLevel.addOption(this.option);
				else
					this.standAloneOptions.add(this.option);
			} else {
				if (localName.equals("Value")) {
					this.option.addValue(this.optionValue.getValue(),
							this.optionValue);
				}

				if (localName.equals("data")) {
					this.option.setData(this.optionData);
				} else if ((localName.equals("hlimits"))
						|| (localName.equals("slimits")))
					this.option.addLimit(this.limit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void startDocument() throws SAXException {
		super.startDocument();
		this.result = new SCPowerLevels();
	}

	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		try {
			if (localName.equals("PowerLevel")) {
				this.powerLevel = new SCPowerLevel();
			} else if (localName.equals("StandAloneOptions")) {
				this.inStandAlone = true;
				this.standAloneOptions = new ArrayList();
			} else if (localName.equals("PowerLevelData")) {
				this.powerLevel.setEnabled(attributes.getValue("Enabled"));
				this.powerLevel.setLevel(attributes.getValue("Enum"));
				this.powerLevel.setName(attributes.getValue("Name"));
				this.powerLevel.setDescription(attributes
						.getValue("ShortTextName"));
				String current = attributes.getValue("Current");
				if (current != null)
					this.powerLevel.setFlagged(current);
				// Set at the start as well as at the end, so a Warning nested in PowerLevelData,
				// or following it, becomes the level's payload.
				this.lastElement = "PowerLevelData";
			} else if (localName.equals("Warning")) {
				// Routing follows lastElement: power level data gets the payload, a closed Value
				// gets its warning, and a closed limit element gets the limit units.
				if (this.lastElement.equals("PowerLevelData"))
					this.powerLevel.setPayload(attributes.getValue("Text"));
				else if (this.lastElement.equals("Value"))
					this.optionValue.setWarning(attributes.getValue("Text"));
				else if (this.lastElement.contains("lim"))
					this.limit.setUnits(attributes.getValue("Text"));
			} else

			if (localName.equals("Option")) {
				this.option = new SCOption(attributes.getValue("Name"),
						attributes.getValue("ShortTextName"),
						attributes.getValue("LongTextName"),
						attributes.getValue("Type"));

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
				// Float sets the current value, else Enum sets the position, else the position is
				// "0".
				this.currentText = attributes.getValue("Float");
				if (this.currentText != null)
					this.optionData.setCurrent(this.currentText);
				else {
					this.currentText = attributes.getValue("Enum");
					if (this.currentText != null)
						this.optionData.setPosition(this.currentText);
					else {
						this.currentText = attributes.getValue("Text");
						this.optionData.setPosition("0");
					}
				}
			} else if (localName.equals("hlimits"))
				this.limit = new SCLimit(LimitType.HARD);
			else if (localName.equals("slimits"))
				this.limit = new SCLimit(LimitType.SOFT);
			else if (localName.equals("lwrlim")) {
				// A hard limit reads its bound from Float, a soft limit from Formula; an hlimits
				// or slimits start must come first.
				if (this.limit.getType() == LimitType.HARD) {
					this.limit.setMinimum(attributes.getValue("Float"));
				} else if (this.limit.getType() == LimitType.SOFT) {
					this.limit.setMinimum(attributes.getValue("Formula"));
				}
			} else if (localName.equals("uprlim")) {
				if (this.limit.getType() == LimitType.HARD) {
					this.limit.setMaximum(attributes.getValue("Float"));
				} else if (this.limit.getType() == LimitType.SOFT) {
					this.limit.setMaximum(attributes.getValue("Formula"));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
