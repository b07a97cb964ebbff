package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class DeviceChoiceListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	DeviceChoiceListener(AVICommSvcBase base) {
		service = base;
	}
	/**
	 * Negative sends answerPrompt(0, 0) and positive sends answerPrompt(0, 1). Other buttons do nothing,
	 * and a failed remote call is only logged.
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
