/*
 * Gathers configuration entries with at most one entry per address and produces them as one byte
 * block. When two entries share an address, addPid keeps the one with the smaller scale. toBytes
 * lays each entry's 8 bytes end to end in list order. Parceling writes a count followed by each
 * entry.
 */
package com.sylano.services.avi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SCDAQConfig implements Parcelable {

	List pids = new ArrayList(96);

	public SCDAQConfig() {
	}
	
	public final void clear() {
		pids.clear();
	}

	public final SCDAQConfigPid addPid(SCDAQConfigPid pid) {
		if(pid == null) return null;
		// A null PID returns null before this lookup runs.
		SCDAQConfigPid existingPid = pid == null ? null : getPidByAddress(pid
				.getAddress());
		if (existingPid != null) {
			// An existing entry with scale no larger than the new one wins and is returned, e.g.
			// existing 5 against new 10. Otherwise it is removed and the new one is appended at
			// the end, which changes list order.
			if (existingPid.getScale() <= pid.getScale()) {
				return existingPid;
			}
			removePid(existingPid.getAddress());
		}
		pids.add(pid);
		return pid;
	}

	public final void removePid(int address) {
		// Removes only the first entry with the address. Nothing happens when none matches.
		for (int i = 0, len = pids.size(); i < len; i++) {
			SCDAQConfigPid pid = (SCDAQConfigPid) pids.get(i);
			if (pid.getAddress() == address) {
				pids.remove(i);
				break;
			}
		}
	}

	public final void addPids(List pidList) {
		for (int i = 0, len = pidList.size(); i < len; i++) {
			addPid((SCDAQConfigPid) pidList.get(i));
		}
	}

	public final int size() {
		return pids.size();
	}

	public final byte[] toBytes() {
		final int len = pids.size();
		// Three entries give 24 bytes, with entry i at offset 8·i. Each entry must supply at least
		// 8 bytes.
		byte[] pidArray = new byte[len * 8];
		for (int i = 0; i < len; i++) {
			SCDAQConfigPid pid = (SCDAQConfigPid) pids.get(i);
			System.arraycopy(pid.toBytes(), 0, pidArray, i * 8, 8);
		}
		return pidArray;
	}

	private final SCDAQConfigPid getPidByAddress(int address) {
		if (pids != null) {
			for (int i = 0, len = pids.size(); i < len; i++) {
				SCDAQConfigPid p3 = (SCDAQConfigPid) pids.get(i);
				if (p3.getAddress() == address) {
					return (SCDAQConfigPid) pids.get(i);
				}
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		final int size = pids.size();
		out.writeInt(size);
		for (int i = 0; i < size; i++) {
			SCDAQConfigPid pid = (SCDAQConfigPid) pids.get(i);
			pid.writeToParcel(out, flags);
		}

	}

	public static final Parcelable.Creator CREATOR = new ConfigCreator();

	private SCDAQConfig(Parcel in) {
		// Reads the count, then that many entries through the SCDAQConfigPid Parcel constructor,
		// matching writeToParcel.
		final int size = in.readInt();
		for (int i = 0; i < size; i++) {
			pids.add(new SCDAQConfigPid(in));
		}
	}

	SCDAQConfig(Parcel in, byte unused) {
		this(in);
	}

	@Override
	public String toString() {
		// Two entries at addresses 16 and 32 give "2 [16] [32] ".
		String ret = size() + " ";
		final int size = pids.size();
		for (int i = 0; i < size; i++) {
			ret += pids.get(i).toString();
		}
		return ret;
	}
	
	public static int getDataSize(String typeName) {
		int dataSize;
		// The check is case-sensitive. Null or any name containing "BYTE" gives 1, "DWORD" gives
		// 4, and anything else, such as "WORD", gives 2.
		boolean isByte = typeName == null || typeName.contains("BYTE"); 
		boolean isDword = typeName == null ? false : typeName.contains("DWORD"); 
    	
    	if(isByte) {
    		dataSize = 1;
    	} else if(isDword) {
    		dataSize = 4;
    	} else {
    		dataSize = 2;
    	}
    	return dataSize;
	}
	
}
