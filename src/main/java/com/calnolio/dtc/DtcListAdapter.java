/*
 * Adapts a map of group name to DTC list for an ExpandableListView. The constructor copies the map
 * into an array of group names and a parallel list of child lists, sorting each child list by
 * code, and the view methods inflate rows and fill their text views. A view id of -1 means that
 * text view is skipped. Rows use the owning DtcSpy's typeface and selection, and binding the
 * selected child also stores it back as the spy's selectedDtc.
 */
package com.calnolio.dtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.sylano.services.xml.SCDTC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expandable list adapter showing DTCs grouped by name, with code, message
 * and type text views per list item.
 * 
 */
public final class DtcListAdapter extends BaseExpandableListAdapter {
	/**
	 * Child lists by group position; entry i belongs to groupNames[i].
	 */
	ArrayList childLists;
	Context context;

	String[] groupNames;

	LayoutInflater inflater;
	int childLayoutId = -1;
	int codeViewId = -1;
	int messageViewId = -1;
	int groupLayoutId = -1;
	int groupNameViewId = -1;
	private int typeViewId = -1;

	final DtcSpy spy;
	
	public DtcListAdapter(DtcSpy spy, Context context, int childLayoutId,
			int codeViewId, int messageViewId, int typeViewId,
			int groupLayoutId, int groupNameViewId, Map masterMap) {
		super();
		
		this.spy = spy;
		this.context = context;

		this.codeViewId = codeViewId;
		this.childLayoutId = childLayoutId;
		this.messageViewId = messageViewId;
		this.groupNameViewId = groupNameViewId;
		this.groupLayoutId = groupLayoutId;
		this.typeViewId = typeViewId;

		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		populateGroups(masterMap);

	}

	/**
	 * Groups follow the map's entry iteration order. A null map gives zero groups, which DtcSpy
	 * uses to empty the list after clearing.
	 */
	private void populateGroups(Map masterMap) {

		if (masterMap == null) {
			groupNames = new String[0];
			childLists = new ArrayList();
		} else {
			Set<Map.Entry> entrySet = masterMap.entrySet();
			groupNames = new String[entrySet.size()];
			childLists = new ArrayList(entrySet.size());

			int count = 0;
			for (Map.Entry e : entrySet) {
				if (e != null) {
					groupNames[count] = (String) e.getKey();
					// Collections.sort sorts in place, so the list held in the caller's map takes
					// the new order too.
					List val = (List) e.getValue();
					// sort entries
					Collections.sort(val, new DtcCodeComparator(spy));

					childLists.add(count, val);
				}
				count++;
			}
		}

	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return ((List) childLists.get(groupPosition)).get(childPosition);
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView codeTv = null;
		TextView nameTv = null;
		TextView typeTv = null;
		// A recycled row is reused as it is; only a null convertView is inflated from
		// childLayoutId.
		if (convertView == null) {
			convertView = inflater.inflate(childLayoutId, null);
		}
		// Each text view is looked up only when its id was given, so the same adapter works with
		// layouts that lack a code, message or type field.
		if (codeViewId != -1) {
			codeTv = (TextView) convertView.findViewById(codeViewId);
			codeTv.setTypeface(spy.typeface);
		}
		if (messageViewId != -1) {
			nameTv = (TextView) convertView.findViewById(messageViewId);
			nameTv.setTypeface(spy.typeface);
		}
		if (typeViewId != -1) {
			typeTv = (TextView) convertView.findViewById(typeViewId);
			typeTv.setTypeface(spy.typeface);
		}

		SCDTC child = (SCDTC) getChild(groupPosition, childPosition);
		String code = child.getCode();
		// Blank or whitespace-only codes and messages are shown as placeholder text instead of an
		// empty field.
		if (code == null || code.trim().equals(""))
			code = "No Code";

		String name = child.getMessage();
		if (name == null || name.trim().equals(""))
			name = "No Message";

		if (typeTv != null)
			typeTv.setText(child.getType());
		if (codeTv != null)
			codeTv.setText(code);
		if (nameTv != null)
			nameTv.setText(name);

		// This check runs on every bind, so after onChildClick calls notifyDataSetChanged the
		// chosen row is repainted with the highlight and the others with the plain background. It
		// also records the bound child as the spy's selected DTC.
		if (spy.selectedChild == childPosition && spy.selectedGroup == groupPosition) {
			spy.selectedDtc = child;
			convertView.setBackgroundColor(0xff112211);
		} else
			convertView.setBackgroundColor(0xff000000);

		return convertView;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {

		return ((List) childLists.get(groupPosition)).size();
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return groupNames[groupPosition];
	}

	@Override
	public final int getGroupCount() {

		return groupNames.length;
	}

	@Override
	public final long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(groupLayoutId, null);
		}

		// A missing name view is tolerated; blank names show a placeholder.
		TextView gTv = (TextView) convertView.findViewById(groupNameViewId);
		if (gTv != null) {
			String text = (String) getGroup(groupPosition);
			if (text == null || text.trim().equals(""))
				text = "No Group Name";
			gTv.setText(text);
			gTv.setTypeface(spy.typeface);
		}
		return convertView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
