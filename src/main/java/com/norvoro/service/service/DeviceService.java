/*
 * An Android service whose onBind returns null, so binding clients get no interface.
 */
package com.norvoro.service.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DeviceService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
