/*
 * Routes messages posted to the activity's handler, dropping one message code and passing every
 * other code on.
 */
package com.calnolio.mobile;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {

	final VigilanteMobileActivity activity;

	ActivityHandler(VigilanteMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		// Message code 3834 is consumed without further handling
		case 3834:
			break;
			
		default:
			// Any other code falls through to the base Handler's default handling.
			super.handleMessage(message);
			break;
		}
	}
}
