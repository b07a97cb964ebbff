/*
 * Holds parallel arrays keyed by position: ids[j] names a slot whose value, label and flag sit at
 * index j of the other arrays, and lookups scan ids linearly.
 */
package com.calnolio.perf;

public final class PidTable {

	int[] values;
	String[] labels;
	boolean[] flags;
	int[] ids;

	public final int getValue(int i) {
		for (int j = 0; j < ids.length; j++) {
			if (ids[j] == i)
				return values[j];
		}
		return -1; // not found
	}

	public final void setFlag(int i, boolean visible) {
		for (int j = 0; j < ids.length; j++) {
			if (ids[j] == i) {
				flags[j] = visible;
				break;
			}
		}
	}

	public final void setIds(int[] ids) {
		this.ids = ids.clone();
	}

	public final void setTable(int[] values, String[] labels) {
		this.values = values.clone();
		this.labels = labels.clone();
		// Replacing the table resets every flag to false, one per label.
		flags = new boolean[labels.length];
	}

	public final int[] getValues() {
		return (values == null ? null : values.clone());
	}

	public final int[] getIds() {
		return (ids == null ? null : ids.clone());
	}
}
