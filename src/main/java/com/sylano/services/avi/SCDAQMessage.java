package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One 'DA' record from the dongle, as DongleListenerThread cuts it from the stream:
 * bytes 0-1 "DA", byte 2 the PID type (the mode of the PIDs it carries), byte 6 the data length N,
 * bytes 8-11 the timestamp (big-endian), then N data bytes from byte 12. Each PID of the type
 * finds its value at its data offset within the data.
 */
public final class SCDAQMessage implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Object createFromParcel(Parcel in) {
			return new SCDAQMessage(in.createByteArray());
		}

		public Object[] newArray(int size) {
			return new SCDAQMessage[size];
		}
	};

	private final byte[] record;

	public SCDAQMessage(byte[] record) {
		this.record = record;
	}

	public int getPidType() {
		return record[2] & 0xff;
	}

	/** The type key of the record, matched by SCDAQPid.containsPid. */
	public int getPidId() {
		return getPidType();
	}

	public int getTimestamp() {
		return ((record[8] & 0xff) << 24) | ((record[9] & 0xff) << 16) | ((record[10] & 0xff) << 8) | (record[11] & 0xff);
	}

	/**
	 * length bytes of the data from offset; null when the record is shorter.
	 */
	public byte[] getData(int offset, int length) {
		if (offset < 0 || 12 + offset + length > record.length) {
			return null;
		}
		byte[] result = new byte[length];
		System.arraycopy(record, 12 + offset, result, 0, length);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByteArray(record);
	}
}
