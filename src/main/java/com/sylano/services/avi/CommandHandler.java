/*
 * Maps message codes 1 to 4 onto the service's connected, reconnect, connection-failed and
 * connection-lost callbacks, which run on the looper thread this handler is bound to; any other
 * code goes to the base Handler.
 */
package com.sylano.services.avi;

import android.os.Handler;
import android.os.Message;

// Dispatches the service's internal events by message code
final class CommandHandler extends Handler {
	
	final SCCommService service;
	
	CommandHandler(SCCommService serviceComponent) {
		service = serviceComponent;
	}

	@Override
	public final void handleMessage(Message message) {
		
		switch (message.what) {
			case (1): {
				service.onConnected();
				break;
			}
			case (2): {
				service.onReconnect();
				break;
			}
			case (3): {
				service.onConnectionFailed();
				break;
			}
			case (4): {
				service.onConnectionLost();
				break;
			}
			// Default
			default: {
				// Codes outside 1 to 4 get the base Handler's handling rather than a service
				// callback.
				super.handleMessage(message);
				break;
			}
		}
	}
}
