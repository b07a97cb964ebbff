/*
 * Ends gear calibration when the completion dialog's button is pressed. It puts the collected
 * calibration data in the result intent under the gears_extr key, sets RESULT_OK and finishes the
 * calibrator, whose caller reads that extra.
 */
package com.calnolio.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import com.calnolio.mobile.R;

final class CalibrationDoneListener implements
		DialogInterface.OnClickListener {
	
	final GearIndicator indicator;

	CalibrationDoneListener(GearIndicator ctx) {
		indicator = ctx;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		// return the calibration data to the caller
		Intent values = new Intent();
		values.putExtra(indicator.getResources().getString(
				R.string.gears_extr),
				(Parcelable) indicator.calibrationData);
		indicator.setResult(Activity.RESULT_OK, values);
		indicator.finish();
	}
}
