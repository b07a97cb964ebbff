package com.sylano.services.avi;

/**
 * The answer to a prompt from the dongle: a PROMPT frame with the answer in bytes 6-7 and the
 * encoded address of what is answered as payload.
 */
public final class MemoryRequest extends CommService
{
	private static final long serialVersionUID = 1L;

	public MemoryRequest(final int session, final byte[] address, final int answer)
	{
		super(session, MessageType.PROMPT, address);
		setCodes(0, answer);
	}
}
