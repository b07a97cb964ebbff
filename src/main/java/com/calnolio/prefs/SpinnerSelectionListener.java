/*
 * Tracks which pid each threshold spinner selects, storing row minus one so None at row 0 becomes
 * -1. It also clears the matching value field, so a threshold typed for the old pid isn't kept for
 * the new one.
 */
package com.calnolio.prefs;

import android.view.View;
import android.widget.AdapterView;

import com.calnolio.mobile.R;

final class SpinnerSelectionListener implements
		AdapterView.OnItemSelectedListener {

	final PreferencesActivity activity;
	
	SpinnerSelectionListener(PreferencesActivity a) {
		activity = a;
	}
	
	@Override
	public final void onItemSelected(AdapterView adapterView,
			View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.spinner_start:
			activity.startValueEdit.setText("");
			activity.startIndex = position - 1;
			break;
		case R.id.spinner_stop:
			activity.stopValueEdit.setText("");
			activity.stopIndex = position - 1;
			break;
		}
		
	}
	@Override
	public final void onNothingSelected(AdapterView adapterView) {}
}
