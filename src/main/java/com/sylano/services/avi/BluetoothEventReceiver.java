package com.sylano.services.avi;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver that detects when the Bluetooth link has been formed or severed
final class BluetoothEventReceiver extends BroadcastReceiver {
	
	final SCCommService service;
	
	BluetoothEventReceiver(SCCommService serviceComponent) {
		service = serviceComponent;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	
		// Broadcast sent once a device has disconnected
		Intent message = new Intent();
		message.setAction("com.sylano.services.avi.action.DEVICE_CHANGED");
		
		// Get the BluetoothDevice object from the Intent.
		String action = intent.getAction();
		BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		
		// Create the device state for a newly connected SC device
		if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			// Only devices whose name starts with "SC AVI" or "SC MVI" get a state; an existing
			// state is kept rather than replaced.
			if (device.getName() != null && (device.getName().startsWith("SC AVI") || device.getName().startsWith("SC MVI"))) {
				if (service.deviceState == null) {
					
					service.deviceState = new SCDeviceState();
				}
			}
		}
		// Reset device state and close the connection streams
		else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			if (device.getName() != null && (device.getName().startsWith("SC AVI") || device.getName().startsWith("SC MVI"))) {
				if (service.deviceState != null) {
					service.deviceState.reset();
				}
				else {
					service.deviceState = new SCDeviceState();
				}
				
				// The closes run in order, so the first one that throws skips the rest; every
				// error is ignored.
				try {
					service.writerThread.input.close();
					service.writerThread.output.close();
					service.socket.close();
				}
				catch (Exception e) {
				}
				
				// Clears the status once the link to an SC device is gone.
				service.showConnectionNotification(false, "");
			}
			// DEVICE_CHANGED goes out on every ACL disconnect, whatever the device's name.
			context.sendBroadcast(message);
		}
	}

}
