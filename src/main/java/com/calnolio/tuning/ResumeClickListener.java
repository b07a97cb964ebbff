package com.calnolio.tuning;

import android.content.DialogInterface;

final class ResumeClickListener implements DialogInterface.OnClickListener
{
	final VigTuning tuning;

	ResumeClickListener(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		// The dialog and countdown start before the connect request, which loads the store
		// page. Any other button does nothing.
		switch(which)
		{
			case DialogInterface.BUTTON1:
				this.tuning.purchaseCreditsPending = true;
				this.tuning.showProgressDialog();
				this.tuning.startCountdownTimer();
				this.tuning.sendConnectRequest();
				break;
			case DialogInterface.BUTTON2:
				this.tuning.finish();
				break;
		}
	}
}
