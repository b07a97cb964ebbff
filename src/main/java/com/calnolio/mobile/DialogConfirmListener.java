/*
 * Handles clicks on the confirmation dialog; only the positive button acts, pushing the activity's
 * recovery option to the device service.
 */
package com.calnolio.mobile;

import android.content.DialogInterface;
import android.os.RemoteException;

final class DialogConfirmListener implements DialogInterface.OnClickListener {

	final VigilanteMobileActivity activity;

	DialogConfirmListener(VigilanteMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			try {
				// If this remote call throws, the upload request and the recovery mark are both
				// skipped, because the exception jumps past them.
				activity.deviceService.writeOptionSettingsAdv(activity.recoveryOption);
				activity.requestUpload();
				activity.markRecoveryNeeded();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
