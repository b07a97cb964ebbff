package com.sylano.services.avi;

/**
 * DeviceExtras : holds the keys under which a device's name and address
 * are passed as Strings.
 */
public final class DeviceExtras {
	/**
	 * A sender and a receiver must use the same key strings for their lookups to match.
	 */
	public static String deviceAddressKey = "device_address";
	public static String deviceNameKey = "device_name";
}
