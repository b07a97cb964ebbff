/*
 * Collects ScheduleHeader points in insertion order, on top of the base section fields.
 */
package com.sylano.services.xml;

import java.util.ArrayList;

public class SCShiftPoints extends SCBaseXmlObject
{
    ArrayList points;

    public SCShiftPoints() {
        points = new ArrayList();
    }
    
    public final void addPoint(ScheduleHeader header) {
        points.add(header);
    }
}
