/*
 * Retries connecting to one device in the background: run sets the shared running flag, then calls
 * connectDevice on address up to 25 times, two seconds apart, and stops once the flag is cleared
 * elsewhere. Connect and sleep failures are swallowed, so the loop continues.
 */
package com.sylano.vivid;

import com.sylano.services.avi.ICommService;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConnectThread extends Thread {
	
	public ICommService connector;
	public AtomicBoolean running;
	public String address;
	
	@Override
	public final void run(){
		this.running.set(true);
	
		for(int c=0;c<25;c++){
			if(this.running.get() == false)
				break;
			
			try {
				this.connector.connectDevice(this.address);
			} catch (Exception e) {
			}
			
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				
			}
		}
		
	
	}
}
