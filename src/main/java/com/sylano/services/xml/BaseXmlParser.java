package com.sylano.services.xml;

/**
 * Base of the document parsers: holds the XML text that parse() hands to its SAX handler.
 */
public abstract class BaseXmlParser {

	protected final String xml;

	protected BaseXmlParser(final String xml) {
		this.xml = xml;
	}

	public abstract SCBaseXmlObject parse();
}
