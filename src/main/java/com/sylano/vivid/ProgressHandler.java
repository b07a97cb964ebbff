package com.sylano.vivid;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

/** Handles messages relating to hiding and showing the progress dialog */

final class ProgressHandler extends Handler {
	final AVICommSvcBase service;
	ProgressHandler(AVICommSvcBase base) {
		service = base;
	}
    /**
     * Codes: 1 swaps any current dialog for a non-cancelable spinner, 2 goes to onDisconnected, 3
     * to onReset. Other codes are ignored.
     */
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
        	// show progress dialog
            // dismiss any existing dialog
            if (service.progressDialogHolder != null) {
            	// Only one dialog lives in the holder. The old one is closed first so it cannot
            	// stay on screen behind the new one.
            	service.progressDialogHolder.dismiss();
            }
            service.progressDialogHolder = null;
            // create a new progress dialog
            ProgressDialog progressDialog = new ProgressDialog(service);
            progressDialog.setMessage("Please Wait While Connecting");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            service.progressDialogHolder = progressDialog;
            service.progressDialogHolder.show();

        	break;
        case 2:
        	service.onDisconnected();
        	break;
        case 3:
        	// reset
        	service.onReset();
        	break;
        }
    }
}
