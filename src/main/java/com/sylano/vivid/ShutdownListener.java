package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class ShutdownListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	ShutdownListener(AVICommSvcBase base) {
		service = base;
	}
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case android.content.DialogInterface.BUTTON_NEGATIVE:
			try {
				service.deviceService.answerError(0, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case android.content.DialogInterface.BUTTON_POSITIVE:
			try {
				// Sleeps half a second on the calling thread before rebooting the device. The screen closes
				// only when allowBack is set and rebootDevice did not throw.
				Thread.sleep(500);
				service.deviceService.rebootDevice();
				if (service.allowBack)
					service.finish();
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
