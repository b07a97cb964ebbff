/*
 * Dialog click listener that asks the tuning activity to reconnect the device, whichever button is
 * pressed.
 */
package com.calnolio.tuning;

import android.content.DialogInterface;

final class StartClickListener implements DialogInterface.OnClickListener
{
	final VigTuning tuning;

	StartClickListener(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		this.tuning.reconnectDevice();
	}
}
