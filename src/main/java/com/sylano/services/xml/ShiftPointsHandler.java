/*
 * Reads shift schedule options into an SCShiftPoints and keeps every in-progress object on the
 * owning ShiftScheduleXmlReader: the current Options header, the current option's schedule, the
 * current data, the current limit and the value list. Each Options block becomes a header added to
 * the result when it closes. Each Option becomes a schedule added to the header's entries. xdata
 * and ydata become the schedule's start and end data, and a STOCK block's values are stored into
 * the current data. Child elements rely on the owner objects that their parent element created.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

final class ShiftPointsHandler extends BaseSaxHandler {
    private String buffer = "";
    final ShiftScheduleXmlReader owner;

    ShiftPointsHandler(ShiftScheduleXmlReader owner) {
        super();
        this.owner = owner;
    }

	public final SCShiftPoints getShiftPoints() {
        return (SCShiftPoints)result;
    }

    @Override
	public final void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        // Reached after every Option of the block has already been added to the header's entries.
        if (localName.equals("Options")) {
        	((SCShiftPoints)result).addPoint(owner.header);
        }
        if (localName.equals("Option")) {
        	owner.header.entries.add(owner.shiftSchedule);
        }
        // Attaches the limit when its block closes, after lwrlim and uprlim have filled it in.
        if ((localName.equals("hlimits")) || (localName.equals("slimits"))) {
        	owner.shiftSchedule.setLimit(owner.limit);
        } else if (localName.equals("xdata")) {
        	owner.shiftSchedule.setStartData(owner.shiftData);
        } else if (localName.equals("ydata")) {
        	owner.shiftSchedule.setEndData(owner.shiftData);
        } else if (localName.equals("STOCK")) {
        	// The STOCK end tag comes before its parent's end tag. A STOCK inside xdata is
        	// therefore stored in the data object that then becomes the start data.
        	owner.shiftData.setEntries(owner.entries);
        }
    }

    @Override
	public final void startDocument() throws SAXException {
        super.startDocument();
        result = new SCShiftPoints();
    }

    @Override
	public final void startElement(String uri, String localName, String name, Attributes attributes) {
        if (localName.equals("SCXML")) {
        }
        if (localName.equals("Options")) {
        	owner.header = new ScheduleHeader();
        	String optionsType = attributes.getValue("Type");
        	owner.header.title = optionsType;
        	// Type must be present, because contains is called on it. Any Type containing "Trans"
        	// takes TransType as text, exactly "TorqMngmt" takes TorqMngmtType as label, and other
        	// types set only the title.
        	if (optionsType.contains("Trans")) {
        		owner.header.text = attributes.getValue("TransType");
        	} else if (optionsType.contentEquals("TorqMngmt")) {
				owner.header.label = attributes.getValue("TorqMngmtType");
        	}
        	
        }
        if (localName.equals("Option")) {
        	owner.shiftSchedule = new SCShiftSchedule(attributes.getValue("Name"), attributes.getValue("ShortTextName"), attributes.getValue("LongTextName"), attributes.getValue("Type"), attributes.getValue("Enum"), attributes.getValue("Enabled"));
        }
        // Each of data, xdata and ydata replaces the current data object, and later Units,
        // Increment and Value elements write to it.
        if (localName.equals("data")) {
        	owner.shiftData = new SCShiftData();
        } else if (localName.equals("xdata")) {
        	owner.shiftData = new SCShiftData();
        } else if (localName.equals("ydata")) {
        	owner.shiftData = new SCShiftData();
        }
        if (localName.equals("Units")) {
        	owner.shiftData.setUnits(attributes.getValue("Text"));
        } else if (localName.equals("Increment")) { 
        	String increment = attributes.getValue("Float");
        	// Without a Float attribute, the increment is left as SCShiftData set it.
        	if (increment != null) owner.shiftData.setIncrement(increment);
        	
       } else if (localName.equals("hlimits")) {
        	owner.limit = new SCLimit(LimitType.HARD);
        } else if (localName.equals("slimits")) {
        	owner.limit = new SCLimit(LimitType.SOFT);
        } else if (localName.equals("STOCK")) {
        	// A new list for each STOCK block, so values of one block never mix with another's.
        	owner.entries = new ArrayList<Float>(); 
        } else if (localName.equals("Value")) {
        	// Units must come before any Value, because units is read here. Gear values are
        	// stored as their Text string. Others are parsed floats, and a missing or non-numeric
        	// Float attribute throws.
        	if (owner.shiftData.units.contains("Gear")) {
            	owner.entries.add(attributes.getValue("Text"));
        	} else {
        		owner.entries.add(Float.parseFloat(attributes.getValue("Float")));
        	}
        } else if (localName.equals("lwrlim")) {
        	// Hard limits read their bounds from Float and soft limits from Formula; this matches
        	// uprlim below.
        	if (owner.limit.getType() == LimitType.HARD) owner.limit.setMinimum(attributes.getValue("Float"));
        	else if (owner.limit.getType() == LimitType.SOFT) owner.limit.setMinimum(attributes.getValue("Formula"));
        } else if (localName.equals("uprlim")) { 
        	if (owner.limit.getType() == LimitType.HARD) owner.limit.setMaximum(attributes.getValue("Float"));
        	else if (owner.limit.getType() == LimitType.SOFT) owner.limit.setMaximum(attributes.getValue("Formula"));
        }
    	
    }
}
