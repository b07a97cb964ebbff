/*
 * Builds and parses status messages. The outgoing constructors write a payload length of 13 and
 * the status code as 16-bit fields at byte offsets 4 and 6 of the inherited buffer. The parsing
 * constructor reads the same two fields back and classifies the code through StatusCode.fromCode.
 * The getters for percent, page count and setup values then decode further bytes, and each returns
 * zero unless the parsed command is the matching kind.
 */
package com.sylano.services.avi;

public final class StatusMessage extends CommService
{
  private final StatusCode command;
  private final int payloadLength;
  private final int statusCode;

  @SuppressWarnings("unused")
  private StatusMessage()
  {
  	super(null);

  	this.payloadLength	= 0;
  	this.statusCode		= 0;

  	this.command = StatusCode.UNKNOWN_FUNCTION;
  }

  public StatusMessage(final int session, final StatusCode status, final String data)
  {
    super(session, MessageType.STATUS, data);

    this.payloadLength = 13;
    this.command = status;

    this.statusCode = this.command.getCode();
    System.arraycopy(ByteUtils.int16ToBytes(payloadLength), 0, this.bytes, 4, 2);

    System.arraycopy(ByteUtils.int16ToBytes(status.getCode()), 0, this.bytes, 6, 2);
    super.finalize();
  }

  public StatusMessage(final int session, final StatusCode status, final byte[] data)
  {
	  super(session, MessageType.STATUS, data);

	  this.payloadLength = 13;
	  this.command = status;

	  this.statusCode = this.command.getCode();
	  System.arraycopy(ByteUtils.int16ToBytes(this.payloadLength), 0, this.bytes, 4, 2);

	  System.arraycopy(ByteUtils.int16ToBytes(status.getCode()), 0, this.bytes, 6, 2);
	  super.finalize();
  }

  /**
   * Expects at least eight bytes, since the two status fields are read from offsets 4 through 7 of
   * the given array.
   */
  public StatusMessage(final byte[] serializedMessage)
  {
  	super(serializedMessage);

  	this.payloadLength = ByteUtils.bytesToInt16(serializedMessage[4], serializedMessage[5]);
  	this.statusCode = ByteUtils.bytesToInt16(serializedMessage[6], serializedMessage[7]);

  	this.command = StatusCode.fromCode(this.statusCode);
  }

  public final int getPayloadLength()
  {
    return this.payloadLength;
  }

  public final int getStatusCode()
  {
    return this.statusCode;
  }

  public final StatusCode getCommand()
  {
    return this.command;
  }

  public final float getPercentComplete()
  {
    float retVal = 0.0F;

    if (this.command == StatusCode.PERCENT_COMPLETE)
    {
    	// The raw value is in tenths of a percent: a code of 457 gives 45.7, and 1000, the top of
    	// the PERCENT_COMPLETE range, gives 100.0.
    	retVal = (float)(ByteUtils.bytesToInt16(this.bytes[6], this.bytes[7]) / 10.0F);
    }

    return retVal;
  }

  public final int getPageCount()
  {
    int retVal = 0;

    if (this.command == StatusCode.XML_FILE_PAGES)
    {
    	// Only the byte at offset 7, the second byte of the status field, is read as the page
    	// count.
    	retVal = (int)this.bytes[7];
    }

    return retVal;
  }

  public final long getSetupId()
  {
    long retVal = 0;

    if (this.command == StatusCode.XML_FILE_SETUP)
    {
    	// Setup data occupy the first eight payload bytes: a 32-bit id at 0 to 3, then the two
    	// 16-bit fields read by getSetupFieldOne and getSetupFieldTwo at 4 to 5 and 6 to 7.
    	final byte[] data = this.getPayload();

    	retVal = ByteUtils.bytesToInt32(data[0], data[1], data[2], data[3]);
    }

    return retVal;
  }

  public final int getSetupFieldOne ()
  {
	  int retVal = 0;

	    if (this.command == StatusCode.XML_FILE_SETUP)
	    {
	    	final byte[] data = this.getPayload();

	    	retVal = ByteUtils.bytesToInt16(data[4], data[5]);
	    }

	    return retVal;
  }

  public final int getSetupFieldTwo ()
  {
	  int retVal = 0;

	    if (this.command == StatusCode.XML_FILE_SETUP)
	    {
	    	final byte[] data = this.getPayload();

	    	retVal = ByteUtils.bytesToInt16(data[6], data[7]);
	    }

	    return retVal;
  }

  @Override
  public final String toString()
  {
	  return super.toString() + " Status Command: " + this.command.name() + " PL_Length: " + getPayloadSize();
  }
}
