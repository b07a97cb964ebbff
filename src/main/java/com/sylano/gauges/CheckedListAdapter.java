/*
 * Array adapter that fills the list's checked row with translucent yellow and every other row with
 * opaque black, on top of the row views the base adapter builds.
 */
package com.sylano.gauges;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public final class CheckedListAdapter extends ArrayAdapter {
	final HistoryView history;
	
    /**
     * history is stored as given. getView reads the checked position only from listView, which
     * must be non-null before the first row is drawn.
     */
    public CheckedListAdapter(HistoryView history, Context context, int resource, List objects, HistoryView listView) {
		super(context, resource, objects);
		this.history = history;
		this.listView=listView;
	}

	private HistoryView listView=null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = super.getView(position, convertView, parent);

        if (listView.getCheckedItemPosition() == position) {
        	view.setBackgroundColor(0x55FFFF00);
        	
        } else {
        	// Row views are recycled, so an unchecked row must have its background reset here, or
        	// it would keep an earlier highlight.
        	view.setBackgroundColor(0xFF000000);
        }	
        	return view;
    	
    }
}
