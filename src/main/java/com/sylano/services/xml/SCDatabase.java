/*
 * Describes one installed database by name, vehicle kind, capacity, revision, entry count and
 * date, built either from XML strings or from a Parcel. The string constructor turns text into
 * numbers with fallbacks. The parcel form stores the kind by enum name and the date as epoch
 * milliseconds.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class SCDatabase  implements Parcelable {

	public static final Parcelable.Creator CREATOR = new DatabaseCreator();
	
	private final String name;
	private final VehicleKind type;
	private final int capacity;
	private final int revision;
	private final int count;
	private Date date;
	
	SCDatabase(Parcel in) {
		name = in.readString();
		type = VehicleKind.valueOf(in.readString());
		capacity = in.readInt();
		revision = in.readInt();
		count = in.readInt();
		date = new Date(in.readLong());
	}
	
	public SCDatabase(String name, String type, String capacity, String revision, String count, String date) {
		this.name = name;
		// Not guarded: a non-numeric type throws NumberFormatException out of the constructor.
		this.type = VehicleKind.fromCode(Integer.parseInt(type));
		
		// Falls back to 255 when capacity cannot be parsed, e.g. null or "abc"; revision and count
		// below fall back to 0.
		int iCapacity = 255;
		try {
			iCapacity = Integer.parseInt(capacity);
		} catch(Exception e) { }
		this.capacity = iCapacity;
		
		int iRevision = 0;
		try {
			iRevision = Integer.parseInt(revision);
		} catch (Exception e) { }
		this.revision = iRevision;
		
		int iCount = 0;
		try {
			iCount = Integer.parseInt(count);
		} catch(Exception e) { }
		this.count = iCount;
		
		try {
			// Parsed with the default locale's default date style; text that does not match gives
			// the current time instead.
			this.date = DateFormat.getDateInstance().parse(date);
		} catch(ParseException pe) {
			this.date = new Date();
		}
	}

    public final VehicleKind getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append(" Rev.: ").append(String.valueOf(revision));
        return builder.toString();
    }
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(type.name());
		dest.writeInt(capacity);
		dest.writeInt(revision);
		dest.writeInt(count);
		dest.writeLong(date.getTime());
	}
}
