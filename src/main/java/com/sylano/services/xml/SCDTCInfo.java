/*
 * Groups diagnostic trouble code lists by ECU name in a map and parcels them after the base
 * section fields. The parcel form is the entry count followed by, for each entry, the ECU name and
 * a typed list of SCDTC. The parcel constructor reads these back into a map sized to that count.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SCDTCInfo extends SCBaseXmlObject implements Parcelable {

    public static final Parcelable.Creator CREATOR = new DtcInfoCreator();
    
	private final Map dtcsByEcu;
	
	public SCDTCInfo() {
		super();
		dtcsByEcu = new HashMap();
	}
	
	SCDTCInfo(Parcel in) {
		super(in);
		final int arraySize = in.readInt();
		dtcsByEcu = new HashMap(arraySize);
		for (int i = 0; i < arraySize; ++i) {
			final String key = in.readString();
			final List values = in.createTypedArrayList(SCDTC.CREATOR);
			dtcsByEcu.put(key, values);
		}
	}
	
    /**
     * Replaces any list already stored for the same ECU name; the given list is stored as is, not
     * merged.
     */
    public final void addEcuDtcs(final String ecu, final List dtcs) {
    	dtcsByEcu.put(ecu, dtcs);
    }

	/**
	 * Returns the live map, so a caller's changes show in later parcels and toString.
	 */
	public final Map<String, List<SCDTC>> getDtcsByEcu() {
		return dtcsByEcu;
	}
	
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        final Iterator it = dtcsByEcu.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry pairs = (Map.Entry)it.next();
            builder.append("ECU: ").append((String)pairs.getKey()).append("\n");
            final Iterator dtcIt = ((List)pairs.getValue()).iterator();
            while (dtcIt.hasNext()) {
            	final SCDTC dtc = (SCDTC)dtcIt.next();
            	builder.append("\t").append(dtc.toString()).append("\n");
            }
        }
        return builder.toString();
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// The count must come before the entries, since the reader loops that many times.
    	dest.writeInt(dtcsByEcu.size());
    	final Iterator it = dtcsByEcu.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry pairs = (Map.Entry)it.next();
            dest.writeString((String)pairs.getKey());
            dest.writeTypedList((List)pairs.getValue());
        }
    }
}
