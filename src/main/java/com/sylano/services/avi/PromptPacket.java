package com.sylano.services.avi;

/**
 * A PROMPT frame from the dongle: bytes 4-5 the prompt code, bytes 6-7 the prompt type (the
 * buttons it offers), the payload its text.
 */
public final class PromptPacket extends CommService
{
	private static final long serialVersionUID = 1L;

	public PromptPacket(final byte[] frame)
	{
		super(frame);
	}

	public final AddressUtil getPromptType()
	{
		return AddressUtil.fromCode(getSubCode());
	}

	public final String getText()
	{
		return new String(getPayload());
	}
}
