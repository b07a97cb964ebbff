/*
 * Click handler that flips a TextView between a collapsed "+title" line and an expanded "-title"
 * line followed by the body; each click alternates the two.
 */
package com.calnolio.mobile;

import android.view.View;
import android.widget.TextView;

final class SectionToggleListener implements View.OnClickListener{
	final About about;
	String title;
	String body;
	/**
	 * Starts collapsed, so the first click shows the body.
	 */
	boolean collapsed = true;
	TextView view;
	
	SectionToggleListener(About parentAbout, String title, String body, TextView view){
		about = parentAbout;
		this.title = title;
		this.body = body;
		this.collapsed = true;
		this.view = view;
	}
	
	@Override
	public final void onClick(View v) {
		if (collapsed){
			collapsed = false;
			view.setText("-"+title+"\n"+body);
		}else{
			collapsed = true;
			view.setText("+"+title);
		}
		
	}
}
