package com.sylano.services.avi;

/**
 * A command request to the dongle: a FUNCTION frame carrying the command's code and sub code,
 * with optional data as payload.
 */
public final class CloudRequest extends CommService
{
	private static final long serialVersionUID = 1L;

	public CloudRequest(final int session, final CommCommand command)
	{
		this(session, command, new byte[0]);
	}

	public CloudRequest(final int session, final CommCommand command, final byte[] data)
	{
		super(session, MessageType.FUNCTION, data);
		setCodes(command.getCode(), command.getSubCode());
	}

	public CloudRequest(final byte[] frame)
	{
		super(frame);
	}

	/**
	 * The command a request frame carries: the one with the same code and sub code, else UNKNOWN.
	 */
	public final CommCommand parse()
	{
		return FunctionPacket.findCommand(getCode(), getSubCode());
	}
}
