/*
 * OK handler for the reset dialog: asks the device service to reboot, then, whether or not the
 * call failed, marks the activity ready and disconnected.
 */
package com.calnolio.mobile;

import android.content.DialogInterface;
import android.os.RemoteException;

final class ResetDialogListener implements DialogInterface.OnClickListener{
	final VigilanteMobileActivity activity;
	ResetDialogListener(VigilanteMobileActivity parentActivity){
		activity = parentActivity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		try {
			activity.deviceService.rebootDevice();
	    } catch (RemoteException e) {
	    	e.printStackTrace();
    	}finally{
    		activity.markReady();
    		activity.markDisconnected();
    	}
	}
	
}
