package com.sylano.services.avi;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Iterator;
import java.util.Set;

/* Handles write, register and connect requests sent to the service */
final class ServiceMessageHandler extends Handler {
	
	final SCCommService service;
	
	ServiceMessageHandler(SCCommService serviceComponent) {
		service = serviceComponent;
	}
	
	@Override
	public final void handleMessage (Message message) {
	
		
		// A ClassCastException from a wrongly typed extra hands the message to the base Handler.
		try {
			Bundle data = message.getData();
			
			// A message to write to the device
			if (data.containsKey("MESSAGE_TO_WRITE")) {
				CommService commService = (CommService) message.getData().getSerializable("MESSAGE_TO_WRITE");
				try {
					service.writeToSocket (commService.bytes);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			else if (data.containsKey("com.sylano.services.avi.EXTRA_MESSENGER")) {
				Messenger messenger = (Messenger)data.getParcelable("com.sylano.services.avi.EXTRA_MESSENGER");
				service.clients.add(messenger);
	        }
			// Handles various connect commands
			else if (data.containsKey("CONNECT")) {
				
				// Retrieve the address from the received intent
				String receivedAddress = data.getString("CONNECT");
				
				// Don't attempt to connect if we're already connecting...
				if (service.connectThread != null && service.connectThread.isAlive()) {
					// A connect request that arrives while a connect thread is alive is dropped,
					// not queued.
					return;
				}
				
				// Reset the connect attempts
				service.retries = 0;
				
				// Reset any connection state...
				service.resetConnection ();
				
				// If a valid address was received, use it as the connect address...
				if (receivedAddress != null && ! receivedAddress.trim().equals("")) {
					service.saveDongleAddress(receivedAddress);
				}
				// Otherwise, the last known connected device is recalled from persistent memory
				else {
					// A null, empty or blank address falls back to the saved address.
					receivedAddress = service.loadDongleAddress();
				}
				
				// If we're currently connected to a device, disconnect before re-connecting
				synchronized (this) {
					
					// Only a link to a different address is interrupted; join waits at most 5000
					// ms for the connected thread to end.
					if (service.bluetoothDevice != null) {
						if (! service.bluetoothDevice.getAddress().trim().equals(receivedAddress.trim())) {
							try {
								if (service.writerThread != null) {
									service.writerThread.interrupt();
									service.writerThread.join(5000);
								}
							} catch (Exception e) {
							}
						}	
					}
				}
				
				// Boolean indicates whether we've been able to find a paired device that matches our connect address
				boolean pairedDeviceFound = false;
								
				// Get a list of all bonded devices (paired devices)
				Set<BluetoothDevice> bondedDevices = service.bluetoothAdapter.getBondedDevices();
				
				// Check if the requested connect address refers to a valid, paired device
				Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
				while (iterator.hasNext()) {
					// Only the bonded address is trimmed, so a requested address with spaces
					// around it finds no match.
					if (iterator.next().getAddress().trim().contentEquals(receivedAddress)) {
						pairedDeviceFound = true;
					}
				}
				
				// If the address isn't a paired device, clear it
				if (pairedDeviceFound == false) {
					// An address that matches no paired device is cleared, which sends the request
					// into the MVI search below.
					receivedAddress = null;
				}
				
				// If a connect address has been requested...
				if (receivedAddress != null && ! receivedAddress.contentEquals("")) {
					
					// Call the connect thread
					service.connectThread = new ConnectThread(service, receivedAddress);
					service.connectThread.start();
					return;
				}
				else {				
					// As a fallback, exactly one paired device with "MVI" in its name is chosen
					// and saved.
					int mviCount = 0;
					// Store the last detected MVI connect address
					String lastFoundMVIScAddr = "";
					// Search for paired devices whose name contains MVI
					for (BluetoothDevice device : bondedDevices) {
				        if (device.getName() != null && device.getName().contains("MVI")) {
				        	++mviCount;
				        	lastFoundMVIScAddr = device.getAddress().trim();
				        }
				    }
					
					// If no MVI device was found...
					if (lastFoundMVIScAddr == null || lastFoundMVIScAddr.contentEquals("")) {

						try {

							// Blocks this handler's thread for 3.9 s before telling clients (code
							// 17) that no paired MVI device exists.
							Thread.sleep(3900);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}


						service.broadcastStatus(17, 0, 0);
						return;
					}

					// If more than one MVI found...
					if (mviCount > 1) {
						try {

							Thread.sleep(3900);

						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Code 18006 reports more than one paired MVI device, so none is chosen.
						service.broadcastStatus(18006, 0, 0);
						return;
					}
					else {
						service.saveDongleAddress(lastFoundMVIScAddr);
						// Call the connect thread
						service.connectThread = new ConnectThread(service, lastFoundMVIScAddr);
						service.connectThread.start();
					}
				}
				
			}
			else {
				super.handleMessage (message);
			}
		}
		catch (ClassCastException e) {
			super.handleMessage(message);
		}
	}
}
