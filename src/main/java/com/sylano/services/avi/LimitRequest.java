package com.sylano.services.avi;

/**
 * The answer to an error or shutdown question from the dongle: an ERROR frame with the answer in
 * bytes 6-7 and the encoded address of what is answered as payload.
 */
public final class LimitRequest extends CommService
{
	private static final long serialVersionUID = 1L;

	public LimitRequest(final int session, final byte[] address, final int answer)
	{
		super(session, MessageType.ERROR, address);
		setCodes(0, answer);
	}
}
