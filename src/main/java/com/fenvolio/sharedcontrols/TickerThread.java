/*
 * Sends empty message 0 to a Handler about every 20 ms on its own thread, until running is set to
 * false.
 */
package com.fenvolio.sharedcontrols;

import android.os.Handler;

public final class TickerThread extends Thread {

	Handler handler = null;

	/**
	 * Volatile so that a false written from another thread is seen by the loop, which then stops
	 * after its current sleep.
	 */
	public volatile boolean running = true;

	public TickerThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public final void run() {
		while (running) {
			try {
				sleep(20);   // 50 times per second
				handler.sendEmptyMessage(0);
			}
			catch (InterruptedException exc) {
				// An interrupt is only printed; the loop goes on while running is still true.
				exc.printStackTrace();
			}			
		}
	}

}
