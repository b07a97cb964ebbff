package com.sylano.services.avi;

/**
 * The dongle connection as the service sees it. The service hands it to clients as text
 * (toString, "connected;name;address"), and the String constructor reads that text back; any
 * other text, such as "0", reads as not connected.
 */
public final class SCDeviceState
{
	private boolean connected;
	private String deviceName;
	private String deviceAddress;

	public SCDeviceState()
	{
	}

	public SCDeviceState(final String state)
	{
		if (state != null)
		{
			final String[] parts = state.split(";", -1);
			if (parts.length == 3 && "connected".equals(parts[0]))
			{
				setConnected(parts[1], parts[2]);
			}
		}
	}

	public final void setConnected(final String name, final String address)
	{
		this.connected = true;
		this.deviceName = name;
		this.deviceAddress = address;
	}

	public final void setDisconnected()
	{
		this.connected = false;
	}

	public final void reset()
	{
		this.connected = false;
		this.deviceName = null;
		this.deviceAddress = null;
	}

	public final boolean isConnected()
	{
		return this.connected;
	}

	/**
	 * Ready for commands: connected to a dongle.
	 */
	public final boolean isReady()
	{
		return this.connected;
	}

	public final String getDeviceName()
	{
		return this.deviceName;
	}

	public final String getDeviceAddress()
	{
		return this.deviceAddress;
	}

	@Override
	public String toString()
	{
		return (this.connected ? "connected" : "disconnected") + ";"
				+ (this.deviceName == null ? "" : this.deviceName) + ";"
				+ (this.deviceAddress == null ? "" : this.deviceAddress);
	}
}
