/*
 * Responds to a long press on a gauge by opening the pid picker, or, when the gauge's pid has a
 * static option, a menu whose choices GaugeMenuClickListener handles. The pressed gauge's id is
 * stored in the activity first, so the menu and the picker result know which gauge to change.
 */
package com.calnolio.perf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.sylano.apps.PidList;
import com.sylano.services.avi.SCDAQPid;
import com.calnolio.mobile.R;

import java.util.ArrayList;

final class GaugeLongClickListener implements View.OnLongClickListener {

	private Object dialog;
	final PerfActivity activity;
	
	GaugeLongClickListener(PerfActivity a) {
		activity = a;
	}

	@Override
	public final boolean onLongClick(View v) {
		final Intent pidListIntent = new Intent(activity,
				PidList.class);
		activity.setLaunchingExternal(true);
		pidListIntent.putExtra("LAUNCHED_FROM_WHEEL", true);
		pidListIntent.putParcelableArrayListExtra("SupportedPids",
				(ArrayList<SCDAQPid>) activity.pids);
		activity.replacingGaugeId = v.getId();
		try {
			SCDAQPid pid = activity.findPidById(activity.pidSelection
					.getValue(activity.replacingGaugeId));
			// A pid with no static option, or any exception from the lookup, goes straight to the
			// picker.
			if ((pid.getStaticOption() == null)) {
				activity.startActivityForResult(pidListIntent,
						52959624);
				return false;
			}
		} catch (Exception e) {
			activity.startActivityForResult(pidListIntent, 52959624);
			return false;
		}
		dialog = new AlertDialog.Builder(activity)
				.setItems(R.array.static_gauge_options,
						new GaugeMenuClickListener(this, pidListIntent))
				.show();
		return false;
	}
}
