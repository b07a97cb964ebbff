/*
 * Parses the options XML string held by the base parser into an SCDaqOptions, using a new
 * DaqOptionsHandler on each call.
 */
package com.sylano.services.xml;

import android.util.Xml;

import org.xml.sax.SAXException;

public final class DaqOptionsParser extends BaseXmlParser{

    public DaqOptionsParser(final String xmlString) {
        super(xmlString);
    }


    @Override
	public final SCBaseXmlObject parse() {
        return parseDaqOptions();
    }

    public final SCDaqOptions parseDaqOptions() {
        final DaqOptionsHandler handler = new DaqOptionsHandler(this);      

        // A SAXException is only printed, and the handler's result as it stands when parsing
        // stopped is still returned.
        try {
			Xml.parse(xml, handler);
		} catch (SAXException e) {
			e.printStackTrace();
		}

        return handler.getDaqOptions();
    }

}
