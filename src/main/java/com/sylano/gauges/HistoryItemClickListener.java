package com.sylano.gauges;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a history row checks it and shows that reading's details.
 */
final class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	final MeterGaugeBaseNew owner;

	HistoryItemClickListener(MeterGaugeBaseNew owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		owner.historyView.setItemChecked(position, true);
		owner.showDetails((GaugeReading) owner.history.get(position));
	}
}
