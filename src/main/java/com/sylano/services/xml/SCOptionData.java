/*
 * Holds an option's numeric settings: units, a current value and an increment stored as Float
 * objects parsed from text, and a position index that stays -1 until set. Getters substitute
 * defaults for unset values. The parcel carries the fields in the order units, current, increment,
 * position.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SCOptionData implements Parcelable, Serializable {
    public static final Creator  CREATOR   = new SCOptionDataCreator();
	private String				units;
	private Object				current;
	private Object				increment;
	private int					position   = -1;

    /**
     * Reads units, current, increment and position in the order writeToParcel writes them.
     */
    SCOptionData(Parcel in) {
    	units = in.readString();
    	// readValue restores the boxed Float or null, so unset values survive a round trip; no
    	// class loader is needed for Float.
    	current = in.readValue(null);
    	increment = in.readValue(null);
    	position = in.readInt();
    }

    public SCOptionData() { }

    public final float getIncrement() {
        // An unset increment reads as 1.0, and an unset current reads as -1.0 below.
        return increment != null ? ((Float)increment).floatValue() : 1.0F;
    }

    public final void setUnits(String units) {
        this.units = units;
    }

    public final float getCurrent() {
        return current != null ? ((Float)current).floatValue() : -1F;
    }

    public final void setIncrement(String increment) {
        // Float.parseFloat throws on null or non-numeric text, leaving the old value.
        this.increment = Float.valueOf(Float.parseFloat(increment));
    }

    public final int getPosition() {
        return position;
    }

    public final void setCurrent(String current) {
        this.current = Float.valueOf(Float.parseFloat(current));
    }

    public final void setPosition(String position) {
        // Decimal text only: "07" gives 7, and other text throws NumberFormatException.
        this.position = Integer.valueOf(position).intValue();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("Units: ").append(units);
        builder.append("\nIncrement: ").append(increment);
        builder.append("\nCurrent: ").append(current);
        return builder.toString();
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(units);
		dest.writeValue(current);
		dest.writeValue(increment);
		dest.writeInt(position);
	}
}
