package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One PID of the vehicle as loaded from the PID database: its description, where its value sits
 * in a DAQ record of its mode (data offset, length from the datatype, mask) and the limits whose
 * factor and offset turn the raw number into a value.
 */
public class SCDAQPid implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PidCreator();

	/** The last decoded or calculated value. */
	public double value = Double.NaN;

	/** The raw bytes the last value was decoded from. */
	byte[] data = new byte[4];

	private final int id;
	private final int pidNumber;
	private final int state;

	private String name;
	private String shortName;
	private String description;
	private String datatype;
	private int mode;
	private int offset;
	private int mask;
	private int rate;
	private int argumentId = -1;
	private int index;
	private int length = -1;
	private int precision = 2;
	private int timestamp;
	private boolean valid;
	private boolean enabled = true;
	private boolean checked;
	private boolean duplicate;
	private double lastValue = Double.NaN;
	private SCDAQLimit englishLimit;
	private SCDAQLimit metricLimit;

	/**
	 * @param id the PID table's _id
	 * @param pidNumber the PIDID (bit number in the supported-PID bitmap), -1 for calculated PIDs
	 * @param state the group the PID was loaded for
	 */
	public SCDAQPid(int id, int pidNumber, int state) {
		this.id = id;
		this.pidNumber = pidNumber;
		this.state = state;
		this.index = id;
	}

	/**
	 * Reads in the order writeToParcel writes.
	 */
	protected SCDAQPid(Parcel in) {
		this.id = in.readInt();
		this.pidNumber = in.readInt();
		this.state = in.readInt();
		this.name = in.readString();
		this.shortName = in.readString();
		this.description = in.readString();
		this.datatype = in.readString();
		this.mode = in.readInt();
		this.offset = in.readInt();
		this.mask = in.readInt();
		this.rate = in.readInt();
		this.argumentId = in.readInt();
		this.index = in.readInt();
		this.length = in.readInt();
		this.precision = in.readInt();
		this.timestamp = in.readInt();
		boolean[] flags = new boolean[4];
		in.readBooleanArray(flags);
		this.valid = flags[0];
		this.enabled = flags[1];
		this.checked = flags[2];
		this.duplicate = flags[3];
		this.value = in.readDouble();
		this.data = in.createByteArray();
		if (in.readInt() != 0) {
			this.englishLimit = new SCDAQLimit(in, (byte) 0);
		}
		if (in.readInt() != 0) {
			this.metricLimit = new SCDAQLimit(in, (byte) 0);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeInt(pidNumber);
		out.writeInt(state);
		out.writeString(name);
		out.writeString(shortName);
		out.writeString(description);
		out.writeString(datatype);
		out.writeInt(mode);
		out.writeInt(offset);
		out.writeInt(mask);
		out.writeInt(rate);
		out.writeInt(argumentId);
		out.writeInt(index);
		out.writeInt(length);
		out.writeInt(precision);
		out.writeInt(timestamp);
		out.writeBooleanArray(new boolean[] { valid, enabled, checked, duplicate });
		out.writeDouble(value);
		out.writeByteArray(data);
		out.writeInt(englishLimit == null ? 0 : 1);
		if (englishLimit != null) {
			englishLimit.writeToParcel(out, flags);
		}
		out.writeInt(metricLimit == null ? 0 : 1);
		if (metricLimit != null) {
			metricLimit.writeToParcel(out, flags);
		}
	}

	/**
	 * Decodes this PID from bytes of a DAQ record: the first getLength() bytes, big-endian and
	 * unsigned, masked (and shifted down to the mask's lowest bit) when a mask is set, then scaled
	 * by the limit's factor and offset (metric limit when metric is true and one exists).
	 */
	public double calculateFromBytes(byte[] bytes, boolean metric) {
		int size = getLength();
		if (bytes == null || bytes.length < size) {
			return Double.NaN;
		}
		long raw = 0;
		for (int i = 0; i < size; i++) {
			raw = (raw << 8) | (bytes[i] & 0xff);
		}
		if (mask != 0) {
			raw = (raw & (mask & 0xffffffffL)) >>> Integer.numberOfTrailingZeros(mask);
		}
		this.data = bytes;
		SCDAQLimit converter = (metric && metricLimit != null) ? metricLimit : getConverter();
		double result = raw;
		if (converter != null) {
			result = raw * converter.getFactor() + converter.getOffset();
		}
		this.value = result;
		return result;
	}

	/**
	 * Decodes this PID from a record of its mode at its own data offset; records of another mode
	 * give NaN.
	 */
	public double calculate(SCDAQMessage message, boolean metric) {
		if (!containsPid(message.getPidId())) {
			return Double.NaN;
		}
		return calculateFromBytes(message.getData(getDataOffset(), getLength()), metric);
	}

	/**
	 * Decodes this PID from the record's data at the given offset.
	 */
	public double decodeValue(SCDAQMessage message, int dataOffset) {
		return calculateFromBytes(message.getData(dataOffset, getLength()), false);
	}

	/**
	 * The limit whose factor and offset convert raw values: the English one, else the metric one;
	 * null when the PID has neither.
	 */
	public SCDAQLimit getConverter() {
		return englishLimit != null ? englishLimit : metricLimit;
	}

	/**
	 * The display limit; an empty one when the PID has none.
	 */
	public SCDAQLimit getLimit() {
		SCDAQLimit converter = getConverter();
		return converter != null ? converter : new SCDAQLimit();
	}

	/**
	 * The DAQ configuration entry for this PID: mode, PID number, no flags, its rate as scale.
	 */
	public SCDAQConfigPid getPid() {
		return new SCDAQConfigPid(mode, pidNumber, 0, rate);
	}

	/**
	 * The configuration entries needed to stream this PID.
	 */
	public List getConfigPids() {
		List list = new ArrayList();
		list.add(getPid());
		return list;
	}

	public List getAllIds() {
		List ids = new ArrayList();
		ids.add(Integer.valueOf(id));
		return ids;
	}

	/**
	 * True when records of this type (mode) carry this PID.
	 */
	public boolean containsPid(int pidType) {
		return mode == pidType;
	}

	/**
	 * True when a record of this type gives this PID a value (for a calculated PID: carries one of
	 * its sources).
	 */
	public boolean isType(int pidType) {
		return containsPid(pidType);
	}

	/** Keeps the value decoded before the next record. */
	public void update() {
		lastValue = value;
	}

	public void markDuplicate() {
		duplicate = true;
	}

	/** Duplicates (same name as another PID) are not offered for selection. */
	public boolean isSupported() {
		return !duplicate;
	}

	/** PIDs with the same key are duplicates; null when the PID has no name. */
	public String getKey() {
		return name;
	}

	public String getUnits() {
		SCDAQLimit converter = getConverter();
		return converter != null ? converter.getUnit() : "";
	}

	public String getFormatString() {
		SCDAQLimit converter = getConverter();
		return converter != null ? converter.getFormat() : "%5.2f";
	}

	public int getMaxValue() {
		return (int) getLimit().getMax();
	}

	public int getMinValue() {
		return (int) getLimit().getMin();
	}

	/** The size of the value in a DAQ record: set explicitly, else from the datatype. */
	public int getLength() {
		return length >= 0 ? length : SCDAQConfig.getDataSize(datatype);
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDefaultIndex() {
		return id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * The static-gauge option of this PID (never null: every PID may be shown static). Static is
	 * the checked flag that the data monitor saves with its layout.
	 */
	public Object getStaticOption() {
		return Boolean.valueOf(checked);
	}

	public void setStatic(boolean staticFlag) {
		this.checked = staticFlag;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public int getPidNumber() {
		return pidNumber;
	}

	/** The PID number; with the mode it addresses the value on the vehicle. */
	public int getAddress() {
		return pidNumber;
	}

	public int getState() {
		return state;
	}

	/** The mode (request type) of the PID. */
	public int getCategory() {
		return mode;
	}

	public int getDataOffset() {
		return offset;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setMask(int mask) {
		this.mask = mask;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setArgumentId(int argumentId) {
		this.argumentId = argumentId;
	}

	public SCDAQLimit getEnglishLimit() {
		return englishLimit;
	}

	public void setEnglishLimit(SCDAQLimit englishLimit) {
		this.englishLimit = englishLimit;
	}

	public SCDAQLimit getMetricLimit() {
		return metricLimit;
	}

	public void setMetricLimit(SCDAQLimit metricLimit) {
		this.metricLimit = metricLimit;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return name + " [" + id + "]";
	}
}
