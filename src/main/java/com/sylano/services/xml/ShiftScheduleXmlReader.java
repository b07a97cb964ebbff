/*
 * Parses shift schedule XML from the string given to the constructor. parse runs a
 * ShiftPointsHandler, which receives this reader, through Android's SAX entry point and returns
 * the handler's shift points. A SAXException is printed rather than thrown.
 */
package com.sylano.services.xml;

import android.util.Xml;

import java.util.ArrayList;

import org.xml.sax.SAXException;

public final class ShiftScheduleXmlReader extends BaseXmlParser {

	public ShiftScheduleXmlReader(String xmlString) {
		super(xmlString);
	}

	ScheduleHeader header;

	public SCShiftSchedule shiftSchedule;

	public ArrayList entries;

	public SCShiftData shiftData;

	public SCLimit limit;

	@Override
	public final SCBaseXmlObject parse() {
		ShiftPointsHandler handler = new ShiftPointsHandler(this);
		try {
			Xml.parse(this.xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return handler.getShiftPoints();
	}
}
