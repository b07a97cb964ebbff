/*
 * Starts a fresh DTC read when the completion dialog's READ DTC button is pressed.
 */
package com.calnolio.dtc;

import android.content.DialogInterface;

final class ReadDtcOnClickListener implements DialogInterface.OnClickListener {

	final DtcSpy spy;
	
	ReadDtcOnClickListener(DtcSpy spy){
		this.spy = spy;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		spy.onConnectSuccess();
		
	}
	
}
