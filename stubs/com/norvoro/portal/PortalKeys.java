// Stand-in (test class path only): key arithmetic shared by the stand-in portal and the stand-in dongle.
package com.norvoro.portal;

/**
 * STAND-IN, not the real service: the key arithmetic that the stand-in portal (StandInPortal)
 * and the stand-in dongle share for the file-transfer handshake ('?', 'QQQ', 'K').
 * The portal hands out a key k (GetKeys), the dongle answers QQQ k with a seed and a
 * recipient key derived from k, the portal computes the communication key from seed and
 * tuner id (CalcComKey), and the dongle accepts 'K' only with that same key.
 * Plain made-up arithmetic; no real key material.
 */
public final class PortalKeys
{
	private PortalKeys() {
	}

	/** The 16-bit key the portal hands out for a session (GetKeys). */
	public static int key(String sessionId) {
		long h = sessionId == null ? 0 : sessionId.hashCode();
		return (int) ((h * 2654435761L) >>> 7) & 0xFFFF;
	}

	/** The seed the dongle answers to QQQ k. */
	public static int seed(int key) {
		return (key * 7 + 13) & 0xFFFF;
	}

	/** The recipient key the dongle answers to QQQ k. */
	public static int recipient(int key) {
		return (key ^ 0x5A5A) & 0xFFFF;
	}

	/** The communication key for a seed and a tuner id (CalcComKey, and the dongle's check of 'K'). */
	public static int comKey(int seed, int tunerId) {
		return ((seed * 31) ^ tunerId) & 0xFFFF;
	}
}
