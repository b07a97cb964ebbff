package com.sylano.services.avi;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.os.RemoteException;

/** Test helper: binds the app's own SCCommService through its manifest action, as the screens do. */
final class BoundService {

	private BoundService() {
	}

	/** Binds the service and registers a messenger on the given handler for its replies. */
	static ICommService bind(Context app, Handler replies) throws RemoteException {
		final IBinder[] bound = new IBinder[1];
		app.bindService(new Intent("com.sylano.services.avi.VIGService").setPackage(app.getPackageName()), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder b) {
				bound[0] = b;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();
		ICommService service = CommServiceStub.asInterface(bound[0]);
		Bundle bundle = new Bundle();
		bundle.putParcelable("com.sylano.services.avi.EXTRA_MESSENGER", new Messenger(replies));
		service.applyBundle(bundle);
		return service;
	}
}
