/*
 * Hooks the activity to the remote device service. On connect it wraps the binder and passes the
 * service a Bundle holding replyMessenger, so service replies reach the activity. It then marks
 * the connection started and asks for the device state. On disconnect it only clears started.
 */
package com.sylano.vivid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/** Callback class used with the bindService call
 * in order to handle the lifecycle of the AVI service. 
 */

final class AviServiceConnection implements ServiceConnection {
		final AVICommSvcBase service;
		AviServiceConnection(AVICommSvcBase base) {
			service = base;
		}
        public final void onServiceConnected(ComponentName className, IBinder binder) {
        	service.deviceService = com.sylano.services.avi.CommServiceStub.asInterface(binder);
        	Bundle bundle = new Bundle();
        	bundle.putParcelable("com.sylano.services.avi.EXTRA_MESSENGER", service.replyMessenger);
        	try {
        		service.deviceService.applyBundle(bundle);
        		// started is set only if applyBundle returns without throwing; a RemoteException
        		// also skips refreshDeviceState.
        		service.started = true;
				service.refreshDeviceState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        }
        public final void onServiceDisconnected(ComponentName className) {
        	service.started = false;
        }
    }
