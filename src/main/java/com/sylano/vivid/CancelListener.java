/*
 * Any button on the recording dialog clears the recording flag and puts the owner back to
 * listening.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnClickListener {
	final DAQBase owner;
	CancelListener(DAQBase base) {
		owner = base;
	}
	public final void onClick(DialogInterface dialog,
	        int which) {
		owner.recording = false;
		owner.startListening();
	}
}
