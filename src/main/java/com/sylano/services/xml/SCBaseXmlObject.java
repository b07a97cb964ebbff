/*
 * Holds a section type, OEM and version shared by the XML result classes that extend it, and
 * parcels them in the order type, OEM, version. Subclasses call this class's parcel constructor
 * and writeToParcel before handling their own fields.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

public class SCBaseXmlObject implements Parcelable{

    public static final Parcelable.Creator CREATOR = new BaseXmlObjectCreator();

    private SectionType type;
    private String oem;
    private String version;

    public SCBaseXmlObject() { }
    
    protected SCBaseXmlObject(Parcel in) {
    	// Reads the enum constant name that writeToParcel stores, not the label that setType maps.
    	type = SectionType.valueOf(in.readString());
    	oem = in.readString();
    	version = in.readString();
    }

    public final String getOem() {
		return oem;
	}

	public final void setType(String type) {
		this.type = SectionType.fromLabel(type);
	}

	public final String getVersion() {
		return version;
	}

	public final void setOem(String oem) {
		this.oem = oem;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Xml Type: ").append(type.name());
        builder.append(" OEM: ").append(oem);
        builder.append(" Version: ").append(version);
        return builder.toString();
    }

    public void writeToParcel(Parcel dest, int flags) {
    	// Type must be set before writing, because its name is taken here.
    	dest.writeString(type.name());
    	dest.writeString(oem);
    	dest.writeString(version);
    }
}
