/*
 * Closes the DTC screen when the completion dialog's DONE button is pressed.
 */
package com.calnolio.dtc;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

	final DtcSpy spy;
	
	FinishOnClickListener(DtcSpy spy){
		this.spy = spy;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		spy.finish();
		
	}
	
}
