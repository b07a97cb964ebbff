package com.sylano.services.avi;

/**
 * The packet type in byte 3 of a frame, also the 'what' of the messages the service sends to its
 * clients; name() is the Bundle key of a message's text.
 */
public enum MessageType
{
	UNKNOWN(0),
	FUNCTION(1),
	STATUS(2),
	MESSAGE(3),
	PROMPT(4),
	ERROR(5),
	TIMEOUT(6);

	private final int code;

	private MessageType(final int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return this.code;
	}

	/**
	 * Codes of no type give UNKNOWN.
	 */
	public static MessageType fromCode(final byte code)
	{
		for (final MessageType value : values())
		{
			if (value.code == code)
			{
				return value;
			}
		}
		return UNKNOWN;
	}
}
