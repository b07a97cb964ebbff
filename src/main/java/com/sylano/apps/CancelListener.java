/*
 * On dialog cancel, tells the owning activity to stop its connect thread and then dismiss the
 * connect progress.
 */
package com.sylano.apps;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final DeviceListActivity activity;
	
	CancelListener(DeviceListActivity owner){
		activity = owner;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.stopConnectThread();
		activity.dismissConnectProgress();
	}
}
