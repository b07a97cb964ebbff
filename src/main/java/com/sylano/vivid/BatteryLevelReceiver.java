/*
 * Shows low-battery warnings from battery-status broadcasts, using the service's single
 * alertDialog slot so at most one new dialog is opened per broadcast. Each broadcast converts the
 * reported level to a percentage and, only while running on battery (plugged is 0), picks the
 * under-15% or the under-30% warning. The stricter warning's OK button finishes the service
 * through ExitOnClickListener, while the milder one just closes.
 */
package com.sylano.vivid;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

final class BatteryLevelReceiver extends BroadcastReceiver {

	/**
	 * Package-visible so ExitOnClickListener can reach the service to finish it.
	 */
	final AVICommSvcBase service;

	BatteryLevelReceiver(AVICommSvcBase service) {
		this.service = service;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {

		// A missing extra reads as -1. Since -1 is not 0, no warning is shown when the plugged
		// state is unknown.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Stays -1 when the level or scale is missing. While unplugged, -1 falls into the
		// under-15% branch.
		int level = -1;
		if (rawlevel >= 0 && scale > 0) {
			// Integer division truncates, for example rawlevel 29 with scale 200 gives 2900 / 200
			// = 14.
			level = (rawlevel * 100) / scale;
		}
		// The under-15% test comes first, so the else branch only covers levels 15 to 29.
		if (level < 15 && plugged == 0) {
			// A new dialog is built only if none exists or the previous one is no longer showing.
			// Without this, repeated broadcasts would stack dialogs.
			if (this.service.alertDialog == null
					|| ((this.service.alertDialog != null) && !this.service.alertDialog
							.isShowing())) {
				this.service.alertDialog = new AlertDialog.Builder(
						this.service.activityRef)
						.setTitle("Warning Power Low")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								"Power has Dipped Below 15% Please Connect to a Power Source")
						.setPositiveButton("OK", new ExitOnClickListener(this))
						.setCancelable(false).show();
			}
		} else if (level < 30 && plugged == 0) {
			if (this.service.alertDialog == null
					|| ((this.service.alertDialog != null) && !this.service.alertDialog
							.isShowing())) {
				// A null listener still closes the dialog on OK, and setCancelable(false) leaves
				// OK as the only way out.
				this.service.alertDialog = new AlertDialog.Builder(
						this.service.activityRef)
						.setTitle("Warning Power Low")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(
								"Power has Dipped Below 30% Please Connect to a Power Source")
						.setPositiveButton("OK", null).setCancelable(false)
						.show();
			}
		}

	}

}
