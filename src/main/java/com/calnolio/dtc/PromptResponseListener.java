/*
 * Answers a device prompt after its Ok button is pressed, then chooses what happens next from the
 * saved prompt text.
 */
package com.calnolio.dtc;

import android.content.DialogInterface;
import android.os.RemoteException;

final class PromptResponseListener implements DialogInterface.OnClickListener {

	final DtcSpy spy;
	
	PromptResponseListener(DtcSpy spy){
		this.spy = spy;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:

			try {
				spy.deviceService.answerPrompt(0, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// The screen finishes only when the prompt text contains both phrases. Lacking the
			// first phrase reruns onResume, and lacking the second starts a new DTC read.
			boolean shouldFinish = true;
			if (!spy.promptText.contains("There are No"))
			{
				spy.onResume();
				shouldFinish = false;
			}
			if (!spy.promptText
					.contains("Turn the Ignition ON Do NOT START Engine"))
			{

				spy.onConnectSuccess();
				shouldFinish = false;
			}

			spy.promptText = "";
			if (shouldFinish) {
				spy.finish();
			}

			break;
		}

	}
	
}
