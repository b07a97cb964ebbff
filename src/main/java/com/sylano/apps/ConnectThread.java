/*
 * Background thread that repeatedly asks the communication service to connect to one address,
 * pausing three seconds between tries and ignoring every failure.
 */
package com.sylano.apps;

import android.content.Context;

import com.sylano.services.avi.ICommService;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectThread extends Thread {
	final DeviceListActivity activity;
	public ICommService connection;
	/**
	 * Set true when run starts; clearing it ends the loop at the next check, which comes after the
	 * current sleep.
	 */
	public AtomicBoolean running = new AtomicBoolean(false);
	public String address = null;
	public Context context = null;
	
	public ConnectThread(DeviceListActivity owner, ICommService wireless){
		activity = owner;
		connection = wireless;
	}
	@Override
	public final void run() {
		running.set(true);
		for(int attempt = 0; attempt < 15 && running.get(); attempt++){	
			try{
				String message = "Attemptint to connect " + attempt;
				connection.connectDevice(address);
			}catch(Exception wait){}
			try{
				sleep(3000);
			}catch(Exception ignore){}
		}
	}	
}
