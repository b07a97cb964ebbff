package com.sylano.services.xml;

import java.util.ArrayList;

/**
 * The DAQ options of a document, in document order.
 */
public class SCDaqOptions extends SCBaseXmlObject {

	public ArrayList<SCOption> options;

	public SCDaqOptions() {
		super();
		options = new ArrayList<SCOption>();
	}

	public final void setOptions(final ArrayList options) {
		this.options = options;
	}
}
