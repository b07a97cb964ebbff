package com.calnolio.tuning;

import android.content.DialogInterface;

final class ExitOrConfirmListener implements DialogInterface.OnClickListener
{
	final VigTuning tuning;

	ExitOrConfirmListener(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// The first button starts reading the vehicle and the second exits. Any other button does
		// nothing.
		switch(which)
		{
			case DialogInterface.BUTTON1:
			this.tuning.startReadingVehicle();
				break;
			case DialogInterface.BUTTON2:
				this.tuning.finish();
				break;
		}
	}

}
