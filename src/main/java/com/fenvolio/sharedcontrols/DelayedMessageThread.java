/*
 * Runs on its own thread and, for each entry in a delay list, waits that many seconds and then
 * sends message 3834 to a Handler, in list order. The delays add up: with delays {0.5, 1.5} the
 * messages go out at about 0.5 s and 2.0 s after start.
 */
package com.fenvolio.sharedcontrols;

import android.os.Handler;

public final class DelayedMessageThread extends Thread {
	private float[] delays;
	private Handler handler;

	public DelayedMessageThread(Handler handler, float[] delays) {
		this.handler = handler;
		this.delays = delays;
	}

	@Override
	public final void run() {
		boolean more = true;
		int index = 0;
		while(more) {
		  try {
			// Seconds become milliseconds: 0.25 gives 250 ms; the fraction below one millisecond
			// is dropped by the long cast.
			Thread.sleep((long) (delays[index] * 1000.0f));
			handler.sendEmptyMessage(3834);
			// The index only moves on after a sleep and send finish without an exception, so an
			// interrupted sleep repeats the same delay.
			index++;
			if (index >= delays.length){
				more = false;
			}
		  } catch (Exception e) {
		  }
		}
	}
}
