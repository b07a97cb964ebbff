/*
 * One PID column from a stream header: name from the first part, number parsed from the last.
 */
package com.sylano.pids;

public final class PidEntry {
	public boolean changed = false;
	public String name;
	public int number;
	public Float value = Float.NaN;
	public int timestamp = 0;

	public PidEntry(String[] aPidInfo) {
		this.name = aPidInfo[0];
		this.number = Integer.parseInt(aPidInfo[aPidInfo.length - 1]);
	}
}
