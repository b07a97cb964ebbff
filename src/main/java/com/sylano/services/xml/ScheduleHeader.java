/*
 * Plain holder for a schedule header: a title, optional text and label, and a list of entries.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

public final class ScheduleHeader {
	String title;

	String text = null;

	String label = null;

	ArrayList entries = new ArrayList();
}
