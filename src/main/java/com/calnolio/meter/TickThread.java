/*
 * Background loop that posts the elapsed milliseconds, starting at 0, to the handler every 100 ms
 * until setRunning(false), then resets the count.
 */
package com.calnolio.meter;

import android.os.Handler;

public final class TickThread extends Thread{
	int elapsed = 0;
	public volatile boolean running = true;
	int interval = 100;
	Handler handler;
	
	public TickThread(Handler handler){
		this.handler = handler;
		this.interval = 100;
	}
	
	public final void setRunning(boolean running){
		this.running = running;
	}
	
	@Override
	public final void run() {
		while (running){
			handler.sendEmptyMessage(elapsed);
			try {
				Thread.sleep(interval);
				elapsed = elapsed + interval;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		elapsed = 0;
	}
}
