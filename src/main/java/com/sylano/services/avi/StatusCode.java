/*
 * Maps the 16-bit status values carried in status messages to named constants and back, with
 * fromCode folding whole ranges of values onto single constants.
 */
package com.sylano.services.avi;

public enum StatusCode
{
	ACKNOWLEDGE(0x55aa),
	IDLE(0x5a5a),
	SLEEP(0x7a7a),
	FUNCTION_COMPLETE(0x55de),
	PERCENT_COMPLETE(0x0),
	WAITING_FOR_GUI_RESPONSE(0x5a50),
	XML_FILE_SETUP (0x7000),
	XML_FILE_PAGES (0x7001),
	DAQ_SUPPORTED_PIDS(0x4443),
	UNKNOWN_FUNCTION(0x55ff);

  private final int code;

  private StatusCode(final int code)
  {
    this.code = code;
  }

  public int getCode()
  {
    return this.code;
  }

  /**
   * Range checks run before the exact-match scan, so any value from 0 to 1000 reads as
   * PERCENT_COMPLETE and 0x7001 to 0x70ff reads as XML_FILE_PAGES; a value matching no constant
   * yields UNKNOWN_FUNCTION.
   */
  public static StatusCode fromCode(final int code)
  {
    if (code == 0x55de)
    {
      return FUNCTION_COMPLETE;
    }
    else if ((code >= 0) && (code <= 1000))
    {
    	return PERCENT_COMPLETE;
    }
    else if (code == 0x7000)
    {
    	return XML_FILE_SETUP;
    }
    else if ((code >= 0x7001) && (code <= 0x70ff))
    {
    	return XML_FILE_PAGES;
    }
    else
    {
      final StatusCode[] values = values();

      for (final StatusCode value : values)
      {
        if (value.code == code)
        {
          return value;
        }
      }
    }

    return UNKNOWN_FUNCTION;
  }
}
