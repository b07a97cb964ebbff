/*
 * Stores one immutable configuration entry (mode, address, flags, scale) and encodes it as an
 * 8-byte record. Byte 0 holds the mode, bytes 1–4 the address, byte 5 the flags and bytes 6–7 the
 * scale, with the multi-byte fields packed by ByteUtils. Parceling writes the four ints in the
 * order the Parcel constructor reads them.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

public class SCDAQConfigPid implements Parcelable {
	
	public SCDAQConfigPid(int mode, int pidNum, int flags, int scaler) {
		super();
		this.mode = mode;
		this.address = pidNum;
		this.flags = flags;
		this.scale = scaler;
	}

	private final int mode;
	private final int address;
	private final int flags;
	private final int scale;

	public final int getMode() {
		return mode;
	}

	public final int getScale() {
		return scale;
	}

	public final int getAddress() {
		return address;
	}

	public final byte[] toBytes() {
		byte[] thisPid = new byte[8];
		// The byte casts keep only the low 8 bits, so a mode of 300 is stored as 44; flags are cut
		// the same way.
		thisPid[0] = (byte) this.mode;
		System.arraycopy(ByteUtils.int32ToBytes(this.address), 0, thisPid, 1, 4);
		thisPid[5] = (byte) this.flags;
		System.arraycopy(ByteUtils.int16ToBytes(this.scale), 0, thisPid, 6, 2);
		return thisPid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "[" + address + "] ";
	} 

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mode);
		out.writeInt(address);
		out.writeInt(this.flags);
		out.writeInt(scale);
	}

	public static Parcelable.Creator CREATOR = new ConfigPidCreator();
	
	public SCDAQConfigPid(Parcel in) {
		this.mode = in.readInt();
		this.address = in.readInt();
		this.flags = in.readInt();
		this.scale = in.readInt();
	}
 
}
