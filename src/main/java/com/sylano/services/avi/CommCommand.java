package com.sylano.services.avi;

/**
 * The commands the app sends to the dongle. Each is a code and a sub code, carried in bytes 4-7 of
 * the request and FUNCTION frames and handed to clients as arg1/arg2 (a read response, a timeout)
 * or as arg2 (the command code of a FUNCTION_COMPLETE status).
 */
public enum CommCommand
{
	UNKNOWN(0, 0),
	READ_STATUS(1, 0),
	READ_VEHICLE(2, 0),
	BUILD_VEHICLE_FILE(3, 0),
	PROGRAM_VEHICLE(4, 0),
	DAQ_REQUEST_PIDS(5, 6),
	RECOVER_VEHICLE(6, 0),
	GO_TO_SECURITY_I(7, 0),
	LIVE_DAQ_OPTION(8, 0),
	READ_DTC(9, 0),
	READ_VEHICLE_INFO(10, 0),
	READ_INFO(11, 0),
	CLEAR_DTC(12, 0),
	WRITE_OPTION_SETTINGS(13, 9),
	WRITE_OPTION_SETTINGS_ADV(13, 10),
	/** The dongle's FUNCTION answer to each step of a write: acknowledged, send the next. */
	WRITE_OPTION_SETTINGS_ACK(13, 0x55AA),
	READ_OPTION_SETTINGS(14, 0),
	READ_OPTION_SETTINGS_ADV(14, 1),
	RESET_OPTION_SETTINGS(15, 0),
	DAQ_CONFIGURE(16, 0),
	DAQ_START(16, 1),
	DAQ_STOP(16, 2),
	DAQ_REQ_ADV(16, 3),
	WRITE_QS_RECOVERY(17, 0),
	WRITE_QS_LIVE(18, 0),
	WRITE_QS_ONE(18, 1),
	WRITE_QS_TWO(18, 2),
	REBOOT(19, 0),
	SLEEP(20, 0);

	private final int code;
	private final int subCode;

	private CommCommand(final int code, final int subCode)
	{
		this.code = code;
		this.subCode = subCode;
	}

	public int getCode()
	{
		return this.code;
	}

	public int getSubCode()
	{
		return this.subCode;
	}
}
