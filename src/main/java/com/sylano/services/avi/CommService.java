package com.sylano.services.avi;

import java.io.Serializable;

/**
 * One frame of the dongle link, as it goes over the socket in both directions:
 * [0] 0xB5, [1-2] session/sequence, [3] packet type, [4-5] command code, [6-7] sub code or
 * status code, [8-9] payload length L, then L payload bytes, 0xBE, and the Crc8Checksum byte of
 * everything before it. All numbers are big-endian.
 */
public class CommService implements Serializable
{
	private static final long serialVersionUID = 1L;

	static final int HEADER_LENGTH = 10;

	public byte[] bytes;

	public CommService(final byte[] frame)
	{
		this.bytes = frame;
	}

	public CommService(final int session, final MessageType type, final String data)
	{
		this(session, type, data == null ? new byte[0] : data.getBytes());
	}

	public CommService(final int session, final MessageType type, final byte[] data)
	{
		final int length = data == null ? 0 : data.length;
		this.bytes = new byte[length + HEADER_LENGTH + 2];
		this.bytes[0] = (byte) 0xB5;
		System.arraycopy(ByteUtils.int16ToBytes(session), 0, this.bytes, 1, 2);
		this.bytes[3] = (byte) type.getCode();
		System.arraycopy(ByteUtils.int16ToBytes(length), 0, this.bytes, 8, 2);
		if (length > 0) {
			System.arraycopy(data, 0, this.bytes, HEADER_LENGTH, length);
		}
		this.bytes[HEADER_LENGTH + length] = (byte) 0xBE;
		finalize();
	}

	/**
	 * Puts the checksum of the frame into its last byte; called again after a header byte changes.
	 */
	@Override
	public void finalize()
	{
		if (this.bytes != null && this.bytes.length > 0) {
			this.bytes[this.bytes.length - 1] = Crc8Checksum.checksum(this.bytes);
		}
	}

	final void setCodes(final int code, final int subCode)
	{
		System.arraycopy(ByteUtils.int16ToBytes(code), 0, this.bytes, 4, 2);
		System.arraycopy(ByteUtils.int16ToBytes(subCode), 0, this.bytes, 6, 2);
		finalize();
	}

	public int getCode()
	{
		return ByteUtils.bytesToInt16(this.bytes[4], this.bytes[5]);
	}

	final int getSubCode()
	{
		return ByteUtils.bytesToInt16(this.bytes[6], this.bytes[7]);
	}

	public final int getPayloadSize()
	{
		return ByteUtils.bytesToInt16(this.bytes[8], this.bytes[9]);
	}

	public final byte[] getPayload()
	{
		final int length = Math.max(0, Math.min(getPayloadSize(), this.bytes.length - HEADER_LENGTH));
		final byte[] payload = new byte[length];
		System.arraycopy(this.bytes, HEADER_LENGTH, payload, 0, length);
		return payload;
	}

	/**
	 * A frame is valid when it starts with 0xB5, its length matches the header, the payload is
	 * followed by 0xBE and the last byte is its checksum.
	 */
	public boolean isValid()
	{
		if (this.bytes == null || this.bytes.length < HEADER_LENGTH + 2 || this.bytes[0] != (byte) 0xB5) {
			return false;
		}
		final int length = getPayloadSize();
		return this.bytes.length == length + HEADER_LENGTH + 2
				&& this.bytes[HEADER_LENGTH + length] == (byte) 0xBE
				&& this.bytes[this.bytes.length - 1] == Crc8Checksum.checksum(this.bytes);
	}

	/**
	 * The acknowledge frame for a received frame: a STATUS frame with the received command code
	 * and ACKNOWLEDGE as its status code.
	 */
	public static CommService createAck(final CommService frame, final int sequence)
	{
		final CommService ack = new CommService(sequence, MessageType.STATUS, new byte[0]);
		ack.setCodes(frame.getCode(), StatusCode.ACKNOWLEDGE.getCode());
		return ack;
	}

	@Override
	public String toString()
	{
		if (this.bytes == null || this.bytes.length < HEADER_LENGTH) {
			return "Frame: empty";
		}
		return "Frame: type " + this.bytes[3] + " code " + getCode() + " sub " + Integer.toHexString(getSubCode())
				+ " length " + getPayloadSize();
	}
}
