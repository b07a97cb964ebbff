/*
 * Shows the ticker's elapsed milliseconds, sent as msg.what, in the meter's time view as seconds,
 * so 2500 shows 2.5.
 */
package com.calnolio.meter;

import android.os.Handler;
import android.os.Message;

final class MeterHandler extends Handler{
	final PerfMeter meter;
	
	MeterHandler(PerfMeter activity){
		meter = activity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		double elapsed = (double) msg.what / (double) 1000;
		meter.timeView.setText(Double.toString(elapsed));
	}
}
