package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class DaqPromptListener implements android.content.DialogInterface.OnClickListener {
	final DAQBase owner;
	DaqPromptListener(DAQBase base) {
		owner = base;
	}
	/**
	 * Only the positive button acts. It sends answerPrompt(0, 1), then resumes even if that call
	 * failed.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case android.content.DialogInterface.BUTTON_POSITIVE:
			try {
				owner.deviceService.answerPrompt(0, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			owner.onResume();
		}
	}
}
