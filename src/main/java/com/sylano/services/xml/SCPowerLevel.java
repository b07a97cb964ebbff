/*
 * Describes a power level: name, description, numeric level, enabled and flagged states, an
 * optional payload and a list of SCOption entries. Setters turn XML text into these values. The
 * parcel carries name, description, level, enabled as a byte, payload, and the option list as one
 * serialized object; flagged is not part of it.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SCPowerLevel implements Parcelable {

	public static final Parcelable.Creator CREATOR     = new SCPowerLevelCreator();
	
	private String name		        = "";
	private String description      = "";
	private boolean flagged         = false;
	private boolean hasPayload;
	private String payload          = "";
	private int level;
	private boolean enabled;
	private List   options	    = new ArrayList();
	
	SCPowerLevel(Parcel in) {
		name = in.readString();
		description = in.readString();
		level = in.readInt();
		enabled = in.readByte() == 1;
		// Goes through setPayload, so hasPayload is true after reading even when the payload is
		// null.
		setPayload(in.readString());
		// The list and each SCOption in it must be Serializable, which the SCOption classes
		// declare.
		options = (List)in.readSerializable();
	}

    public SCPowerLevel() {
        options = new ArrayList();
    }

    public final void addOption(final SCOption option) {
        options.add(option);
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setLevel(String level) {
        this.level = Integer.parseInt(level);
    }

    public final void setEnabled(String enabled) {
        // Only "1" enables; "0" or "2" disable, and non-numeric text throws.
        if (Integer.parseInt(enabled) == 1) {
            this.enabled = true;
        } else {
            this.enabled = false;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public final void setPayload(final String payload) {
    	hasPayload = true;
    	this.payload = payload;
    }

    public final void setFlagged(final String flagged) {
        // Any text containing 1, such as "10", sets the flag, and nothing here clears it.
        if (flagged.contains("1")) {
            this.flagged = true;
        }
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        return builder.toString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(level);
		dest.writeByte((byte)(enabled ? 1 : 0));
		dest.writeString(payload);
		dest.writeSerializable((Serializable) options);
	}
}
