package com.sylano.apps;

import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

final class DisconnectClickListener implements View.OnClickListener {
	final DeviceListActivity activity;
	
	DisconnectClickListener(DeviceListActivity owner){
		activity = owner;
	}

	@Override
	public final void onClick(View v) {
		try{
			// Sends the request only while the service is bound. If it is not bound, or the remote call
			// fails, the user is told to retry.
			boolean result = activity.isServiceBound();
			if(result)
				activity.deviceService.readOptionSettingsAdv();
			else
				Toast.makeText(activity.getApplicationContext(), "Could not disconnect. Try again in a few seconds", Toast.LENGTH_LONG).show();
		}catch(RemoteException ex){
			ex.printStackTrace();
			Toast.makeText(activity.getApplicationContext(), "Could not disconnect. Try again in a few seconds", Toast.LENGTH_LONG).show();
		}		
	}
}
