package com.sylano.services.avi;

/**
 * The prompt types: which answers a PROMPT from the dongle offers. The value travels in the
 * PROMPT frame and as arg1 of the PROMPT message to clients; ERROR messages carry 0 (NONE).
 */
public enum AddressUtil
{
	NONE(0),
	OK_TO_CONTINUE(1),
	YES_NO(2),
	ACCEPT_DECLINE(3),
	OK_TO_EXIT(4),
	OK_TO_RESET(5),
	EXIT_OTHER(6);

	private final int value;

	private AddressUtil(final int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return this.value;
	}

	/**
	 * Values of no prompt type give NONE.
	 */
	public static AddressUtil fromCode(final int value)
	{
		for (final AddressUtil type : values())
		{
			if (type.value == value)
			{
				return type;
			}
		}
		return NONE;
	}

	/**
	 * The prompt code being answered, as the payload of the answer: two bytes, high byte first.
	 */
	public static byte[] encode(final int promptCode)
	{
		return ByteUtils.int16ToBytes(promptCode);
	}
}
