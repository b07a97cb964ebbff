package com.sylano.services.avi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.norvoro.protocol.SerialCommImpl;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * ConnectThread
 * This thread attempts to open a BluetoothSocket for use with the 
 * SCCommService.
 */
public final class ConnectThread extends Thread {
	final SCCommService service;
	private String address;
	private AtomicBoolean running = new AtomicBoolean(false);

	public ConnectThread(SCCommService parent, String addr) {
		this.service = parent;
		// A null, empty or blank address falls back to the service's default address.
		if (addr == null || addr.trim().equals("")) {
			addr = this.service.loadDongleAddress();
		}
		this.address = addr;
		this.setName("ConnectThread");
	}

	public synchronized String getAddress() {
		return this.address;
	}
	
	public void run() {
		this.running.set(true);

		try {
			// Close any socket left from an earlier connection, and tell the service, before
			// trying again; every failure here is ignored so the attempt still runs.
			if (this.service.socket != null) {
				try {
					this.service.socket.getInputStream().close();
					this.service.socket.getOutputStream().close();
				} catch (Exception ignored) {}
				this.service.socket.close();
				this.service.resetConnection();
			}
		} catch (Exception ignored) {}
		
		int attemptCount = 0;
		int maxAttempts = 30;
		// once the socket is being opened, a failed attempt resumes counting from attempt 3
		boolean openingSocket = false;
		// Only failures before socket work begins (bad address, no device, adapter wait) use up
		// the 30 attempts. Later failures set the count back to 3, so those retries end only on
		// success, interrupt, or running being cleared.
		while (attemptCount < maxAttempts && this.running.get()) {
			attemptCount++;
			openingSocket = false;
			try {
				if (Thread.interrupted()) { throw new InterruptedException(); } // check for interrupt
				// The address never changes inside the loop, so an invalid one spends all 30
				// attempts here.
				if (!BluetoothAdapter.checkBluetoothAddress(this.address)) { //check if the address to attempt is a valid BlueTooth address
					continue;
				}
				
				// try and get a BT device
				if (this.service.bluetoothDevice == null || !this.service.bluetoothDevice.getAddress().trim().equals(this.address.trim())) { 
					// The device is fetched again only when the stored one is missing or its
					// trimmed address differs.
					this.service.bluetoothDevice = this.service.bluetoothAdapter.getRemoteDevice(this.address); // device has changed or is unassigned, reassign
				}
				
				if (this.service.bluetoothDevice == null) { continue; }
				if (Thread.interrupted()) { throw new InterruptedException(); } // check for interrupt
				
				// wait until BlueTooth is turned on, give up this attempt on interrupt
				try {
					// This spins without sleeping until the adapter is on. An interrupt only
					// abandons this attempt; Thread.interrupted() has cleared the flag, so the
					// loop goes on.
					while (this.service.bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
						if (Thread.interrupted()) { throw new InterruptedException(); }
					}
				} catch (Exception e) {
					continue;
				}
	
				// connect to BT device
				if (this.service.socket != null) {
					try { this.service.socket.getInputStream().close(); } 	catch (Exception ignored){}
					try { this.service.socket.getOutputStream().close(); } 	catch (Exception ignored){}
					if (this.service.socket != null) {
						this.service.socket.close();
					}
					this.service.socket = null;
				}
				openingSocket = true;
				// Discovery is cancelled before connecting, because an active scan slows RFCOMM
				// connections.
				this.service.bluetoothAdapter.cancelDiscovery();
				
				try {
					// Reflection requests an insecure RFCOMM socket on channel 1. Any failure
					// leaves the socket null, so the UUID-based call below is tried instead.
					Method m = this.service.bluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[] { int.class });
					this.service.socket = (BluetoothSocket) m.invoke(this.service.bluetoothDevice, Integer.valueOf(1));
				} catch (Exception ignored) {
					this.service.socket = null;
				}
				
				// If createInsecureRfcommSocket function doesn't exist or fails try this!
				if (this.service.socket == null) {
					this.service.socket = this.service.bluetoothDevice.createRfcommSocketToServiceRecord(SCCommService.SERIAL_PORT_UUID);
				}
				
				if (this.service.socket == null) { attemptCount = 3; continue; }
				
				// Cancel discovery if it is still running
				if (this.service.bluetoothAdapter.isDiscovering()) {
					this.service.bluetoothAdapter.cancelDiscovery();
				}
				if (Thread.interrupted()) { throw new InterruptedException(); } // check for interrupt
				
				if (this.running.get()) {
					try {
						// A failed connect closes the socket and starts the next attempt.
						this.service.socket.connect();
					} catch (Exception ex) {
						if (this.service.socket != null) {
							this.service.socket.close();
						}
						attemptCount = 3;
						continue;
					}
				} else { attemptCount = 3; continue; }
				
				// A listener is started only if none is alive; otherwise this attempt counts as
				// failed.
				if (this.service.writerThread == null || !this.service.writerThread.isAlive()) {
					synchronized (this) {
						this.service.connectThread = null;
					}
					this.service.writerThread = new DongleListenerThread(this.service, this.service.socket);
		    		this.service.writerThread.setPriority(Thread.MAX_PRIORITY);
		    		this.service.writerThread.start();
		    		
		    		boolean didSucceed = false;
		    		try {
		    			new SerialCommImpl(this.service.writerThread).sendCommand();
		    			didSucceed = true;
		    		} catch (Exception ex) {
		    		}
		    		
		    		// Only a completed handshake ends the loop early.
		    		if (didSucceed) { break; }
	            }
				attemptCount = 3;
				continue;
			} catch (java.lang.InterruptedException e) {
				// An interrupt reaching here ends all attempts, not just this one.
				break;
			} catch (java.io.IOException e) {
				if (openingSocket) { attemptCount = 3; }
			} catch (Exception e) {
				if (openingSocket) { attemptCount = 3; }
				e.printStackTrace();
				continue;
			}
		}

		this.running.set(false);
	}
}
