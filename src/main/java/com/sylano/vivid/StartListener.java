/*
 * Answers the start dialog. Positive sets connectAttempt, then shows the login dialog. Negative
 * closes the activity, and any other button does nothing.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

/** Defines the action taken upon return from the start dialog */
final class StartListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	StartListener(AVICommSvcBase base) {
		service = base;
	}
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case android.content.DialogInterface.BUTTON_POSITIVE:
			service.connectAttempt = true;
			service.showLoginDialog();
			break;
		case android.content.DialogInterface.BUTTON_NEGATIVE:
			service.finish();
			break;
		}
	}
}
