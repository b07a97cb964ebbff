/*
 * Redraws the activity's graph when a message with what 0 arrives while currentScreen is 2 and the
 * graph exists; other messages go to the default Handler.
 */
package com.calnolio.perf;

import android.os.Handler;
import android.os.Message;

final class GaugeRefreshHandler extends Handler {
	
	final PerfActivity activity;
	
	GaugeRefreshHandler(PerfActivity a) {
		activity = a;
	}

	@Override
	public final void handleMessage (Message msg){
		if (msg.what == 0 && activity.currentScreen == 2
				&& activity.graph != null) {
			activity.graph.invalidate();
		} else super.handleMessage(msg);
	}
}
