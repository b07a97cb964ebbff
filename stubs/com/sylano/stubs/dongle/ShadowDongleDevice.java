// Stand-in (test class path only): Robolectric BluetoothDevice shadow that reaches the stand-in dongle.
package com.sylano.stubs.dongle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * STAND-IN, host side: Robolectric's shadow of BluetoothDevice, extended so that opening an RFCOMM
 * socket to a bonded address that has a StandInDongle behind it gives the socket that dongle
 * listens on (both the reflective createInsecureRfcommSocket(1) and the SPP-UUID call). An address
 * without a dongle is a device out of range: the socket cannot be created.
 * Register with @Config(shadows = {ShadowDongleDevice.class, ShadowDongleSocket.class}).
 */
@Implements(BluetoothDevice.class)
public class ShadowDongleDevice extends ShadowBluetoothDevice {

	@RealObject
	private BluetoothDevice device;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
		return open();
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		return open();
	}

	private BluetoothSocket open() throws IOException {
		StandInDongle dongle = StandInDongle.at(device.getAddress());
		if (dongle == null) {
			throw new IOException("no device answers at " + device.getAddress());
		}
		return dongle.accept();
	}
}
