/*
 * Lets the MENU key on a showing progress dialog open the device list instead.
 */
package com.sylano.vivid;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

final class MenuKeyListener implements DialogInterface.OnKeyListener {

	private final AVICommSvcBase service;

	MenuKeyListener(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if ((this.service.progressDialogHolder != null) && (keyCode == KeyEvent.KEYCODE_MENU)) {
			// Only key-down acts, so the matching key-up falls through and returns false.
			if (this.service.progressDialogHolder.isShowing() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
				this.service.launchingExternal = true;
				Intent newIntent = new Intent("com.sylano.services.avi.action.DEVICE_LIST");
				// The shared connect thread is cancelled before the device-list activity starts.
				// launchingExternal is set first.
				AVICommSvcBase.connectThread.cancel();
				this.service.startActivity(newIntent);
				// Returning true consumes the key, and every other key gets the default handling.
				return true;
			}
		}
		return false;
	}

}
