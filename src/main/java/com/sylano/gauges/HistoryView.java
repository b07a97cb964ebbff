/*
 * A list view for history rows; the one- and two-argument constructors give it a dark red
 * three-pixel divider and always-visible scrollbars, and setHistoryList wraps the items in a
 * CheckedListAdapter and installs it.
 */
package com.sylano.gauges;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

public class HistoryView extends ListView {
	
	public HistoryView(Context context) {
		super(context);
		applyStyle();
	}

	
	public HistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyStyle();
	}



	public HistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void applyStyle(){
		setDivider(new ColorDrawable(0xFF660000));
		setDividerHeight(3);
		setScrollbarFadingEnabled(false);		
	}
	
	
	public void setHistoryList(List items) {
		CheckedListAdapter adapter = new CheckedListAdapter(this, getContext(), com.fenvolio.sharedcontrols.LayoutIds.perf_history_list_item, items, this);
		// Any exception from clearing child views is swallowed so the new adapter is still
		// installed.
		try{
			this.removeAllViews();
		}catch(Exception ex){
			
		}
		this.setAdapter(adapter);
	}

}
