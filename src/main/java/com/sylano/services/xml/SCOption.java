/*
 * Models one configurable option: name, code, group, control type, default value, a list of
 * selectable values with parallel integer ids, optional SCOptionData, limits, sort order and
 * label. addValue keeps the id list and the value list in step, so an id's index also locates its
 * value; getValueForIdOne and getSelectedValue rely on this. The parcel constructor reads fields
 * in exactly the order writeToParcel writes them.
 */
package com.sylano.services.xml;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SCOption  implements Parcelable, Serializable {
	
    public static final Creator   CREATOR      = new SCOptionCreator();

	private SCOptionData		data;
	private int 				sortOrder	   = 0;
	private String				defaultValue   = "";
	private String				label          = null;
    private OptionControlType	type;
	/**
	 * Parallel to values: valueIds.get(i) is the id of values.get(i).
	 */
	private final ArrayList		valueIds	   = new ArrayList();
	private final ArrayList		values		   = new ArrayList();
	private String				name;
	private String				code;
	private String				group;
	private List				limits;

    /**
     * Reads name, code, group, type name, default value, values, value ids, data, limits, sort
     * order and label in the order writeToParcel writes them.
     */
    SCOption(Parcel in) {
    	name = in.readString();
    	code = in.readString();
    	group = in.readString();
        // Holds the enum constant name, not the XML name mapped by fromXmlName.
        type = OptionControlType.valueOf(in.readString());
        defaultValue = in.readString();
        final List valuesList = in.createTypedArrayList(SCOptionValue.CREATOR);
        values.addAll(valuesList);
        // Reads into the existing final list rather than replacing it.
        in.readList(valueIds, getClass().getClassLoader());
        data = (SCOptionData) in.readParcelable(getClass().getClassLoader());
        limits = in.createTypedArrayList(SCLimit.CREATOR);
        sortOrder = in.readInt();
        label = in.readString();
    }

    public SCOption(final String name, final String code, final String group, final String type) {
        this.name = name;
        this.code = code;
        this.group = group;
        this.type = OptionControlType.fromXmlName(type);
        this.defaultValue = "";
        // Must be created here, because addLimit appends to it directly.
        limits = new ArrayList();
    }

    public SCOption(final String name, final String code, final String group, final String type, final String sortOrder) {
        // Copies the strings and parses sortOrder as decimal; null strings or a non-numeric sort
        // order throw.
        this.name = new String(name);
        this.code = new String(code);
        this.group  = new String(group);
        this.type = OptionControlType.fromXmlName(type);
        defaultValue = "";
        this.sortOrder = Integer.parseInt(sortOrder);
        limits = new ArrayList();
    }

    public final String getName() {
        return name;
    }
 
    public final void addValue(final int id, final SCOptionValue value) {
        // Both lists grow together, keeping each id at the same index as its value.
        valueIds.add(Integer.valueOf(id));
        values.add(value);
    }

    
    public final void addLimit(SCLimit limit) {
        limits.add(limit);		
    }

    public final void setData(SCOptionData optionData) {
    	data = optionData;
    }

    public final void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final String getCode() {
        return code;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final OptionControlType getType() {
        return type;
    }

    public final ArrayList getValues() {
        return values;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Scans the ids until the first one equal to 1, counting skipped ids in i, then returns the
     * value at that index. Example: ids [3, 1, 2] stop at i = 1 and return values.get(1). Ids
     * without a 1, or no ids at all, give null.
     */
    public final SCOptionValue getValueForIdOne() {
        boolean foundOne = false;
        final Iterator it = valueIds.iterator();
        boolean iter = it.hasNext();
        int i = 0;
        do {
            if (!iter || foundOne) {
                break;
            }
            final int which = ((Integer) it.next()).intValue();
            if (1 == which) {
                foundOne = true;
            } else {
                ++i;
            }
            iter = it.hasNext();
        } while (true);
        return foundOne ? ((SCOptionValue) values.get(i)) : null;
    }

    public final SCOptionData getData() {
        return data;
    }

    public final int getSortOrder() {
        return sortOrder;
    }

    public final List getLimits() {
        return limits;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * The LongTextName of the option.
     */
    public final String getTitle() {
        return group;
    }

    /**
     * Returns the value whose id equals the current position of the option's data, or null when
     * there is no data or no such value.
     */
    public final SCOptionValue getSelectedValue() {
        if (data == null) {
            return null;
        }
        // Position starts at -1 in SCOptionData, so this finds nothing unless an id of -1 was
        // added. When ids repeat, the first match wins.
        final int index = valueIds.indexOf(Integer.valueOf(data.getPosition()));
        return index >= 0 ? (SCOptionValue) values.get(index) : null;
    }

    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(name);
    	dest.writeString(code);
    	dest.writeString(group);
        dest.writeString(type.name());
        dest.writeString(defaultValue);
        dest.writeTypedList(values);
        dest.writeList(valueIds);
        // Null data is allowed and reads back as null.
        dest.writeParcelable(data, 0);
        dest.writeTypedList(limits);
        dest.writeInt(sortOrder);
        dest.writeString(label);
    }
}
