package com.sylano.vivid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.RemoteException;

final class BluetoothPromptListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	BluetoothPromptListener(AVICommSvcBase base) {
		service = base;
	}
	/**
	 * The positive button's meaning depends on which prompt was shown. connectedFlag is checked
	 * before bluetoothSettingsRequested, and each is cleared once used.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case android.content.DialogInterface.BUTTON_POSITIVE:
			if (service.connectedFlag) {
				// user chose to connect to the device
				service.connectedFlag = false;
				service.launchingExternal = true;
				Intent launchIntent = new Intent("com.sylano.services.avi.action.DEVICE_LIST");
				try {
					// The spinner position indexes spinnerItems, so both must hold the same devices
					// in the same order.
					service.deviceService.connectDevice(service.spinnerItems.get(service.spinner.getSelectedItemPosition()).getAddress().trim());
				} catch (RemoteException e1) {
				}
			} else if (service.bluetoothSettingsRequested) {
				// user chose to go to bluetooth settings
				service.bluetoothSettingsRequested = false;
				service.launchingExternal = true;
				Intent launchIntent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				service.startActivity(launchIntent);
			} else {
				// retry authentication
				try {
					// With neither flag set, a null command retries. onResume runs even if the
					// send failed.
					service.deviceService.connectDevice(null);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
					service.onResume();
			}
			break;
		case android.content.DialogInterface.BUTTON_NEGATIVE:
			service.finish();
			break;
		case android.content.DialogInterface.BUTTON_NEUTRAL:
			try {
				// Neutral starts the simulation and then proceeds as if connected.
				service.deviceService.startSimulation(true);
				service.demoMode = true;
				service.onConnectSuccess();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
