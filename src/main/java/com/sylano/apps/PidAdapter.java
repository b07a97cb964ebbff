/*
 * Renders SCDAQPid items as list rows with a name and a description text view, both using the
 * owning PidList's title font; blank or missing texts become placeholders.
 */
package com.sylano.apps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylano.services.avi.SCDAQPid;

import java.util.List;

public final class PidAdapter extends ArrayAdapter {
	int descriptionViewId = -1;
	int layoutResource = -1;
	int nameViewId = -1;

	final PidList pidList;

	public PidAdapter(PidList pl, Context context, int resource,
			int textViewResourceId, int descriptionViewId, List mPids) {
		super(context, resource, textViewResourceId, mPids);
		pidList = pl;
		this.descriptionViewId = descriptionViewId;
		this.nameViewId = textViewResourceId;
		this.layoutResource = resource;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// The parent inflates or reuses the row from the layout resource, so both view ids must
		// exist in that layout for the typeface calls below to find their views.
		View row = super.getView(position, convertView, parent);
		TextView nameText = (TextView) row.findViewById(nameViewId);
		TextView descText = (TextView) row.findViewById(descriptionViewId);
		nameText.setTypeface(pidList.titleFont);
		descText.setTypeface(pidList.titleFont);
		SCDAQPid pid = (SCDAQPid) getItem(position);
		String name = pid.getName();
		String description = pid.getDescription();
		// Whitespace-only counts as blank: a name of "  " shows as NO NAME.
		if (name == null || name.trim().equals(""))
			name = "NO NAME";
		if (description == null || description.trim().equals(""))
			description = "NO DESCRIPTION";
		nameText.setText(name);
		descText.setText(description);
		return row;
	}
}
