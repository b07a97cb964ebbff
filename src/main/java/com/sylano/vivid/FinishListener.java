package com.sylano.vivid;

import android.content.DialogInterface;
import android.os.RemoteException;

final class FinishListener implements android.content.DialogInterface.OnClickListener {
	final AVICommSvcBase service;
	FinishListener (AVICommSvcBase base) {
		service = base;
	}
    public final void onClick(DialogInterface dialog, int which) {
    	// Any button reboots the device. The screen closes only if allowBack is set and the call
    	// succeeded.
    	try {
			service.deviceService.rebootDevice();
			if (service.allowBack)
	    		service.finish();
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    }
}
