// Stand-in (test class path only): the host's native XML parser, as a Robolectric shadow of android.util.Xml.
package com.sylano.stubs;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Stand-in for the host's XML parser: a Robolectric shadow of android.util.Xml. On a device,
 * Xml.parse hands the document to the native Expat reader, which the Robolectric host lacks; this
 * shadow hands it to the JDK's namespace-aware SAX parser instead, so handlers see the same
 * localName/attribute callbacks. Registered for every run in src/test/resources/robolectric.properties.
 */
@Implements(Xml.class)
public class ShadowXml {

	@Implementation
	protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} catch (IOException e) {
			// As on the device: a StringReader does not fail to read.
			throw new AssertionError(e);
		}
	}
}
