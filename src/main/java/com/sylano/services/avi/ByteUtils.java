package com.sylano.services.avi;

/**
 * ByteUtils : tool for handling conversions to and from bytes.
 */
public final class ByteUtils {
  /**
   * Converts 2 individual bytes into an integer
   */
  public static final int bytesToInt16(final byte byte0, final byte byte1) {
    // The bytes are read big-endian: 0x12, 0x34 → 0x1234. Masking stops sign extension, so the
    // result is always 0 to 65535.
    return (byte0 & 0xff | 0) << 8 | byte1 & 0xff;
  }

  /**
   * Converts 4 individual bytes into an integer
   */
  public static final int bytesToInt32(final byte byte0, final byte byte1, final byte byte2,
      final byte byte3) {
    // For example, 0x12, 0x34, 0x56, 0x78 → 0x12345678. A first byte of 0x80 or more gives a
    // negative int.
    return (((((byte0 & 0xff | 0) << 8) | (byte1 & 0xff)) << 8) | (byte2 & 0xff)) << 8 | (byte3 & 0xff);
  }

  /**
   * Converts a series of bytes from an array into an integer.
   */
  public static final int bytesToInt(final boolean isSigned, final byte[] bytes) {
    int RetVal = 0;
    int bCount = bytes.length;

    // Only the first 4 bytes are used; an empty array returns 0.
    if (bCount > 4) {
      bCount = 4;
    }
    if (bCount > 0) {
      for (int i = 0; i < bCount; i++) {
        // When signed, only the first byte sign-extends: {0xFF, 0x00} → -256, while unsigned it
        // gives 255.
        RetVal |= ((i == 0) && (isSigned)) ? bytes[i] : (bytes[i] & 0xFF);
        if (i != bCount - 1) {
          RetVal = RetVal << 8;
        }
      }
    }

    return RetVal;
  }

  /**
   * Converts an integer into an array of 2 bytes
   */
  public static final byte[] int16ToBytes(final int value) {
    // Only the low 16 bits are kept: 0x12345 → {0x23, 0x45}.
    return new byte[] { (byte) (value >> 8), (byte) value};
  }

  /**
   * Converts an integer into an array of 4 bytes
   */
  public static final byte[] int32ToBytes(final int value) {
    return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8),
      (byte) value };
  }

}
