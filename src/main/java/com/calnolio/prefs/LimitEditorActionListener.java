/*
 * Clamps a typed threshold to the limits of the pid chosen in the matching spinner, or clears the
 * field when that spinner shows None.
 */
package com.calnolio.prefs;

import android.view.KeyEvent;
import android.widget.TextView;

import com.sylano.services.avi.SCDAQLimit;
import com.sylano.services.avi.SCDAQPid;
import com.calnolio.mobile.R;

final class LimitEditorActionListener implements
		TextView.OnEditorActionListener {
	
	final PreferencesActivity activity;
	
	LimitEditorActionListener(PreferencesActivity a) {
		activity = a;
	}
	
	@Override
	public final boolean onEditorAction(TextView textView, int action, KeyEvent key) {
			double value = 0.0;
			try {
				// Text that isn't a number leaves value at 0.0, which the clamp below raises to
				// the pid's minimum if 0.0 is below it.
				value = Double.parseDouble(textView.getText().toString());
			} catch (NumberFormatException e) {}
			int index = 0;
			switch (textView.getId()) {
			case R.id.edit_value_start:
				index = activity.startSpinner
						.getSelectedItemPosition();
				break;
			case R.id.edit_value_stop:
				index = activity.stopSpinner
						.getSelectedItemPosition();
				break;
			}
			if (index != 0) { // a pid is selected, not "None"
				// Spinner row 0 is None, so row n maps to supportedPids index n-1; e.g. limits 0
				// to 8000 turn a typed 9000 into 8000.0.
				SCDAQLimit limit = ((SCDAQPid) activity.supportedPids.get(index - 1))
						.getLimit();
				if (value < limit.getMin())
					value = limit.getMin();
				else if (value > limit.getMax())
					value = limit.getMax();
				textView.setText(Double.toString(value));
			} else {
				textView.setText("");
			}
		return false;
	}
}
