/*
 * Handles a long press on a gauge by opening the PID list screen for a result. Before that it
 * records which gauge was pressed and which PID it shows, so the activity's result handler can
 * swap that gauge's mapping.
 */
package com.calnolio.digitalactivity;

import android.content.Intent;
import android.view.View;

import com.sylano.apps.PidList;

import java.util.ArrayList;

/**
 * LongClick listener for the gauge elements; launches the PID Chooser screen.
 * 
 */
final class GaugeLongClickListener implements View.OnLongClickListener {

	final DigitalActivity activity;

	GaugeLongClickListener(DigitalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(final View v) {
		// A fling sets gestureHandled, so a long press that is part of a swipe does nothing and
		// returns false.
		if(!activity.gestureHandled)
		{
			activity.selectedGaugeId = v.getId();
	
			Intent intent = new Intent(activity, PidList.class);
			// Reverse lookup from gauge id to PID id in the current screen's map; if no entry
			// matches, previousPidId keeps its earlier value.
			for(Object key : activity.gaugeMaps[activity.screenFlipper.indexOfChild(activity.currentScreen)].keySet())
			{
				if((activity.gaugeMaps[activity.screenFlipper.indexOfChild(activity.currentScreen)].get(key)).equals(activity.selectedGaugeId)){
					activity.previousPidId = (Integer)key;
					break;
				}
			}
			activity.setLaunchingExternal(true);
			intent.putExtra("LAUNCHED_FROM_WHEEL", true);
			intent.putParcelableArrayListExtra("SupportedPids", (ArrayList) activity.pids);
			activity.startActivityForResult(intent, 52959624);
			return true;
		}
		return false;

	}

}
