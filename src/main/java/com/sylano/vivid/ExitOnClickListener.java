/*
 * Finishes the service held by the battery receiver on any button press of the dialog it is
 * attached to.
 */
package com.sylano.vivid;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {

	final private BatteryLevelReceiver receiver;

	ExitOnClickListener(BatteryLevelReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.receiver.service.finish();

	}

}
