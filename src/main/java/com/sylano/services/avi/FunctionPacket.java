package com.sylano.services.avi;

/**
 * A FUNCTION frame from the dongle: bytes 4-5 the command code, bytes 6-7 its sub code.
 */
public final class FunctionPacket extends CommService
{
	private static final long serialVersionUID = 1L;

	public FunctionPacket(final byte[] frame)
	{
		super(frame);
	}

	public final boolean matchesFunction(final int code)
	{
		return getCode() == code;
	}

	public final CommCommand getCommand()
	{
		return findCommand(getCode(), getSubCode());
	}

	static CommCommand findCommand(final int code, final int subCode)
	{
		for (final CommCommand command : CommCommand.values()) {
			if (command.getCode() == code && command.getSubCode() == subCode) {
				return command;
			}
		}
		return CommCommand.UNKNOWN;
	}
}
