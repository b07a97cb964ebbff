package com.sylano.services.avi;

/**
 * A MESSAGE frame from the dongle: bytes 4-5 the message code, the payload its text.
 */
public final class MessagePacket extends CommService
{
	private static final long serialVersionUID = 1L;

	public MessagePacket(final byte[] frame)
	{
		super(frame);
	}

	public final String getText()
	{
		return new String(getPayload());
	}
}
