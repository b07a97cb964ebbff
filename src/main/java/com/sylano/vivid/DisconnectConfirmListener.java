/*
 * Confirms the positive button by asking the device service to read advanced option settings. The
 * other buttons do nothing.
 */
package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class DisconnectConfirmListener implements DialogInterface.OnClickListener {

	private final AVICommSvcBase service;

	DisconnectConfirmListener(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			try {
				service.deviceService.readOptionSettingsAdv();
				// Set only if the remote call returned without throwing.
				service.recoveryNeeded = true;
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}

			break;
		}

	}
}
