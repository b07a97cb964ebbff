/*
 * Describes an engine by name, description and ECU type, plus a list of SCEcu entries added one at
 * a time. Only the name, description and ECU list go into the parcel, in that order, so a copy
 * read back has no ECU type.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SCEngine implements Parcelable {

    public static final Parcelable.Creator CREATOR = new ParcelCreatorEngine();
    
	private String name;
	private String description;
	private String ecuType;
	private final List ecus;
	
	public SCEngine() {
		ecus = new ArrayList();
	}
	
	SCEngine(Parcel in) {
		name = in.readString();
		description = in.readString();
		// Creates a new list from the parcel, so the final field is assigned once here, as in the
		// other constructor.
		ecus = in.createTypedArrayList(SCEcu.CREATOR);
	}
	
	public final List getEcus() {
		return ecus;
	}

	public final void addEcu(SCEcu ecu) {
		this.ecus.add(ecu);
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final void setEcuType(String ecuType) {
		this.ecuType = ecuType;
	}
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(name).append("\n");
        builder.append("\tECUs:\n");
        if (ecus.size() > 0) {
            final Iterator it = ecus.iterator();
            while (it.hasNext()) {
                final SCEcu ecu = (SCEcu) it.next();
                // ECU entries follow one another with no separator or line break between them.
                builder.append("\t\t").append(ecu.toString());
            }
        } else {
            builder.append("\t\tNo ECUs found.");
        }
        return builder.toString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeTypedList(ecus);
	}
}
