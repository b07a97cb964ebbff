/*
 * Reacts to screen-off and device-changed broadcasts by updating the shared service's connection
 * flags and driving its connect, ready or reconnect steps. Screen-off is handled even when the
 * service is not started. Other actions are handled only after isStarted(), using a fresh state
 * read from deviceService.
 */
package com.sylano.vivid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sylano.services.avi.SCDeviceState;

final class DeviceStateReceiver extends BroadcastReceiver {

	private final AVICommSvcBase service;

	DeviceStateReceiver(AVICommSvcBase service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		try {
			// Screen-off marks the service disconnected and unbinds the vehicle service, then goes
			// back if the service was launched from the wheel.
			if (action.contentEquals("android.intent.action.SCREEN_OFF")) {
				this.service.connectedState = false;
				this.service.wakeReleased = true;
				this.service.unbindVehicleService();
				if (service.launchedFromWheel) {
					this.service.onBackPressed();
				}
			} else if (this.service.isStarted()) {
				/* Current state as reported by the device service */
				SCDeviceState localState = new SCDeviceState(service.deviceService.getDeviceState());

				if ("com.sylano.services.avi.action.DEVICE_CHANGED".equals(action)) {
					// The stored state is read before onDeviceConnectedChanged receives the new
					// one, so the comparison below uses the earlier value.
					SCDeviceState oldDeviceState = service.getDeviceStateSync();
					service.onDeviceConnectedChanged(localState);
					/*
					 * If the old state and current are not equal deal with it
					 */
					if (oldDeviceState.isConnected() != localState.isConnected()) {
						// Only a change in the connected flag acts. Connected while paused calls
						// onReady and clears paused. Connected otherwise calls onConnectSuccess.
						// Disconnected calls reconnectDevice.
						if (localState.isConnected() && this.service.paused) {
							this.service.onReady();
							this.service.paused = false;
						} else if (localState.isConnected() && !this.service.paused) {
							this.service.onConnectSuccess();
						} else
							this.service.reconnectDevice();

					}

				}

			}
		} catch (Exception e) {

		}
	}
}
