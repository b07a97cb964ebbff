/*
 * Replays a PidStream as broadcasts. Each pass reads the pending changes, sleeps for the stream's
 * time delta, then sends one Intent per change whose number matches a PID known to the service, so
 * the values go out spaced as the stream sets them. The loop runs until the running flag is false
 * or a read throws IOException.
 */
package com.sylano.services.avi;

import android.content.Intent;

import com.sylano.pids.PidEntry;
import com.sylano.pids.PidStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is the thread used to start updating the PID values that are being changed.
 */
public final class PidBroadcastThread extends Thread {
	final SCCommService service;
	
	private PidStream samples = null;
	AtomicBoolean running = new AtomicBoolean(true);
	
	PidBroadcastThread(SCCommService service, PidStream stream) {
		this.service = service;
		this.samples = stream;
	}
	
	public void setRunning(boolean r){
		this.running = new AtomicBoolean(r);
	}
	
	public void run() {
		try {
			// Joining its own live thread only times out, so this delays the first read by about
			// 100 ms.
			this.join(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		while(running.get() == true){
			try {
				ArrayList<PidEntry> changes = this.samples.readChanges();
				int sleepTime = this.samples.getTimeDelta();
				
				// A zero or negative delta sends the batch at once.
				if (sleepTime > 0) {
					this.sleep(sleepTime);
				}
				
				for (PidEntry entry : changes) {
					SCDAQPid pid = (SCDAQPid) this.service.pidMap.get(Integer.valueOf(entry.number));	
					// PIDs not yet in the active map are looked up among the pending ones, and
					// changes matching neither are dropped.
					if( pid == null ) {
					    pid = (SCDAQPid) this.service.pendingPidMap.get(Integer.valueOf(entry.number));
					}
					if (pid != null) {
						pid.setTimestamp(entry.timestamp);
						
						Intent i = new Intent("com.sylano.services.avi.DAQDEMO").addCategory("com.sylano.services.avi.DAQCategory");

						i.putExtra("SCpidy", pid);
						i.putExtra("SCValue", entry.value);
						service.sendBroadcast(i);
					}
				}
			} catch (IOException ex) {
				// A failed stream ends the replay, as stopDaq does; a new applyConfig starts another.
				ex.printStackTrace();
				this.service.streamingAllowed = false;
				break;
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
	}
}
