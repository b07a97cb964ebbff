/*
 * Exposes a single shared public static byte array named keyBytes.
 */
package com.norvoro.service.keys;

public final class KeyMaterial {
	public static final byte[] keyBytes = { 0x00 };
}
