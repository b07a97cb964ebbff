/*
 * Applies the item picked from the static gauge options menu to the gauge whose id
 * GaugeLongClickListener stored in replacingGaugeId. Item 0 reopens the pid picker with the same
 * intent and request code. Items 1 and 2 mark the pid static or dynamic and push its limits,
 * labels, units and format back onto the gauge.
 */
package com.calnolio.perf;

import android.content.DialogInterface;
import android.content.Intent;

import com.sylano.gauges.GaugeBase;
import com.sylano.services.avi.SCDAQPid;

final class GaugeMenuClickListener implements
		DialogInterface.OnClickListener {
	
	GaugeBase gauge;
	SCDAQPid pid;
	final GaugeLongClickListener listener;
	private final Intent pidListIntent;
	
	GaugeMenuClickListener(GaugeLongClickListener ctx, Intent i) {
		listener = ctx;
		pidListIntent = i;
		gauge=null;
		pid=null;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface,
			int i) {
		// i is the position of the chosen entry in the options array; any other position does
		// nothing.
		switch(i) {
		
		case 0:
			// change pid
			listener.activity.startActivityForResult(pidListIntent, 52959624);
			break;
		
		case 1:
			// make static
			listener.activity.pidSelection.setFlag(
					listener.activity.replacingGaugeId, true);
			// The gauge is refreshed after setStatic, so it takes limits and labels read from the
			// pid once its mode has changed.
			gauge = (GaugeBase) listener.activity
					.findViewById(listener.activity.replacingGaugeId);
			pid = listener.activity.findPidById(listener.activity.pidSelection
					.getValue(listener.activity.replacingGaugeId));
			pid.setStatic(true);
			gauge.setLimits(pid.getLimit()
					.getMin(), pid.getLimit().getMax());
			gauge.setLabels(pid.getName(),
					pid.getShortName());
			gauge.setUnits(pid.getUnits());
			gauge.setFormatString(pid.getFormatString());
			break;
			
		case 2:
			// make dynamic
			listener.activity.pidSelection.setFlag(
					listener.activity.replacingGaugeId, false);
			gauge = (GaugeBase) listener.activity
					.findViewById(listener.activity.replacingGaugeId);
			pid = listener.activity.findPidById(listener.activity.pidSelection
					.getValue(listener.activity.replacingGaugeId));
			pid.setStatic(false);
			gauge.setLimits(pid.getLimit()
					.getMin(), pid.getLimit().getMax());
			gauge.setLabels(pid.getName(),
					pid.getShortName());
			gauge.setUnits(pid.getUnits());
			gauge.setFormatString(pid.getFormatString());
			break;
		
		default:
			break;
		}
	}
}
