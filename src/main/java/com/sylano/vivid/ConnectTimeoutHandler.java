/*
 * Forwards messages whose arg1 is at least 0x3C to the shared connect thread's timeout check, when
 * that thread exists.
 */
package com.sylano.vivid;

import android.os.Handler;
import android.os.Message;

final class ConnectTimeoutHandler extends Handler {
	@Override
	public final void handleMessage(Message 
			message) {
		if (message.arg1 >= 0x3C) {
			if (AVICommSvcBase.connectThread != null) {
				AVICommSvcBase.connectThread.checkTimeout();
			}
		}
	}
}
