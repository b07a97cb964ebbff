/*
 * Collects a device's part number, secondary id, serial, firmware version, DAQ mode, installed
 * databases and licenses on top of the base section fields. Databases sit in a map keyed by their
 * vehicle kind code, so a database whose code is already present replaces the earlier one. The
 * parcel form is the base fields, four strings, a typed array of databases, the mode string and
 * the nested licenses. The parcel constructor rebuilds the map from the array, reading in that
 * same order.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SCDeviceInfo extends SCBaseXmlObject implements Parcelable {
	
    public static final Parcelable.Creator CREATOR = new DeviceInfoCreator();
    
	private String partNumber;
	private String secondaryId;
	private String serial;
	private String firmwareVersion;
	private String daqMode;
	private Map databases;
	private SCLicenses licenses;
	
	public SCDeviceInfo() {
		super();
		databases = new HashMap();
		licenses = new SCLicenses();
	}
	
	SCDeviceInfo(Parcel in) {
		super(in);
		partNumber = in.readString();
		secondaryId = in.readString();
		serial = in.readString();
		firmwareVersion = in.readString();
		databases = new HashMap();
		// Rekeys each database by kind code, as addDatabase does, so the order in which the array
		// was written does not matter.
		for (SCDatabase db : (SCDatabase[]) in.createTypedArray(SCDatabase.CREATOR)) {
			databases.put(db.getType().getCode(), db);
		}
		daqMode = in.readString();
		// Read with this class's loader so the nested SCLicenses can be created; it is the last
		// value written.
		licenses = (SCLicenses) in.readParcelable(getClass().getClassLoader());
	}
	
	public final void addDatabase(final SCDatabase db) {
		// A second database with the same kind code replaces the first.
		databases.put(db.getType().getCode(), db);
	}
	
	public final Map getDatabases() {
		return databases;
	}

	public final String getSecondaryId() {
		return secondaryId;
	}

	public final void setPartNumber(String partNumber) {
		// Converts hexadecimal text to a decimal string, e.g. "1A" becomes "26"; non-hex text
		// throws NumberFormatException.
		this.partNumber = Integer.valueOf(Integer.parseInt(partNumber, 16)).toString();
	}

	public final String getSerial() {
		return serial;
	}

	public final void setSecondaryId(String secondaryId) {
		this.secondaryId = Integer.valueOf(Integer.parseInt(secondaryId, 16)).toString();
	}

	public final String getFirmwareVersion() {
		return firmwareVersion;
	}

	public final void setSerial(String serial) {
		this.serial = serial;
	}

	public final SCLicenses getLicenses() {
		return licenses;
	}

	public final void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public final void setDaqMode(String daqMode) {
		this.daqMode = daqMode;
	}

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Part Number: ").append(partNumber).append("\n");
        builder.append("Serial: ").append(serial).append("\n");
        builder.append("Firmware Version: ").append(firmwareVersion).append("\n");
        builder.append("DAQ Mode: ").append(daqMode).append("\n");
        builder.append("Databases Installed:\n");
        if (databases.size() > 0) {
            final Iterator it = databases.values().iterator();
            while (it.hasNext()) {
                final SCDatabase database = (SCDatabase) it.next();
                builder.append("\t").append(database.toString()).append("\n");
            }
        } else {
            builder.append("\tNo databases installed.\n");
        }
        builder.append("Credits Available:\n");
        // Credits are printed with no tab or line break, unlike the empty case.
        if (this.licenses.getCredits() > 0) {
            builder.append(this.licenses.getCredits());
        } else {
            builder.append("\tNo credits available.\n");
        }

        return builder.toString();
    }
    
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	dest.writeString(partNumber);
    	dest.writeString(secondaryId);
    	dest.writeString(serial);
    	dest.writeString(firmwareVersion);
    	// Written in the map's value order; the reader does not depend on it.
    	dest.writeTypedArray(((SCDatabase[])databases.values().toArray(new SCDatabase[0])), 0);
    	dest.writeString(daqMode);
    	dest.writeParcelable(licenses, 0);
    }
}
