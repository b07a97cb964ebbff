/*
 * On any button, if the service is started, re-reads the device state and marks the service
 * paused.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

final class ReconnectClickListener implements DialogInterface.OnClickListener {

	private final AVICommSvcBase service;

	ReconnectClickListener(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		if (this.service.isStarted()) {
			this.service.refreshDeviceState();
			// DeviceStateReceiver checks paused when the device reconnects, calling onReady
			// instead of onConnectSuccess and then clearing it.
			this.service.paused = true;
		}
	}
}
