/*
 * Links vehicle kinds to integer codes. fromCode scans the constants in order and returns the
 * first match, so -1 and any code not listed, such as 4, both give UNKNOWN.
 */
package com.sylano.services.xml;

public enum VehicleKind {
    DTC(0),
    DIESEL_TRUCK(1),
    GAS_TRUCK(2),
    GAS_CAR(3),
    DISPLAY(10),
    UNKNOWN(-1);
	
	private final int code;
	
	private VehicleKind(int code) {
		this.code = code;
	}
	
	public final static VehicleKind fromCode(final int code) {
		for (VehicleKind kind : VehicleKind.values()) {
			if (kind.code == code)
				return kind;
		}
		return UNKNOWN;
	}
	
	public final int getCode() {
	    return this.code;
	}
}
