/*
 * Runs the twenty-second programming countdown, reading each message's what field as elapsed
 * milliseconds.
 */
package com.calnolio.tuning;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

final class ProgressHandler extends Handler
{
	final VigTuning tuning;

	ProgressHandler(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void handleMessage(final Message msg)
	{
		// Integer division drops partial seconds, so what = 7500 gives 20 - 7 = 13 seconds left.
		final int num = 20 - msg.what / 1000;
		// Once twenty seconds have passed, the countdown thread is stopped and the progress dialog
		// is replaced by a reconnect instruction dialog.
		if (num <= 0)
		{
			this.tuning.progressDialogHolder.dismiss();
			this.tuning.countdownThread.running = false;
			this.tuning.countdownThread = null;

			this.tuning.progressDialogHolder.dismiss();
			this.tuning.progressDialogHolder = null;

			this.tuning.progressDialogHolder = new AlertDialog.Builder(this.tuning)
			.setTitle("Programming Complete")
			.setMessage(Html.fromHtml("To reconnect turn the: <br/><b>Ignition Switch</b> to the <b>Ignition</b> position <br/><b>Engine OFF/RUN</b> switch to the <b> RUN</b> position<br/> Then press OK"))
			.setPositiveButton("OK", this.tuning.unusedChoiceListener).show();
		}
		else
		{
			((ProgressDialog) this.tuning.progressDialogHolder).setMessage("Programming complete in " + Integer.toString(num) + " seconds");
		}
	}
}
