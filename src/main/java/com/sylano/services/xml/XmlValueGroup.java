/*
 * Holds a title and a list of Customization items; toString joins the title and each item's text
 * with single spaces.
 */
package com.sylano.services.xml;

import java.util.ArrayList;
import java.util.Iterator;

public final class XmlValueGroup {

	String title;
	ArrayList items = new ArrayList();

	@Override
	public final String toString() {
		String description = title;
		Iterator it = items.iterator();
		while (it.hasNext()) {
			Customization temp = (Customization) it.next();
			description += " " + temp.toString();
		}
		return description;
	}
}
