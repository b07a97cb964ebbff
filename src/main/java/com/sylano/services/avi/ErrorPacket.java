package com.sylano.services.avi;

/**
 * An ERROR frame from the dongle: bytes 4-5 the error code, the payload its text (or, for some
 * codes, a value).
 */
public final class ErrorPacket extends CommService
{
	private static final long serialVersionUID = 1L;

	public int code;

	public ErrorPacket(final byte[] frame)
	{
		super(frame);
		this.code = super.getCode();
	}

	@Override
	public final int getCode()
	{
		return this.code;
	}

	public final byte[] getData()
	{
		return getPayload();
	}

	public final String getText()
	{
		return new String(getPayload());
	}
}
