/*
 * Calls startActivityForResult on the owning AVICommSvcBase from the task's background work;
 * args[0] must be the Intent and args[1] the Integer request code.
 */
package com.sylano.vivid;

import android.content.Intent;
import android.os.AsyncTask;

public final class ActivityLauncherTask extends AsyncTask<Object, Void, Void> {
	final AVICommSvcBase service;
	public ActivityLauncherTask(AVICommSvcBase base) {
		service = base;
	}

	protected final Void doInBackground(Object... args) {
		service.startActivityForResult((Intent)args[0], (Integer)args[1]);
		return null;
	}

}
