package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class DemoPromptListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	DemoPromptListener(AVICommSvcBase base) {
		service = base;
	}
	/**
	 * Negative maps to answerPrompt(0, 0) and positive to answerPrompt(0, 1). Any other button is ignored,
	 * and remote failures are just printed.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case android.content.DialogInterface.BUTTON_NEGATIVE:
			try {
				service.deviceService.answerPrompt(0, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case android.content.DialogInterface.BUTTON_POSITIVE:
			try {
				service.deviceService.answerPrompt(0, 1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
