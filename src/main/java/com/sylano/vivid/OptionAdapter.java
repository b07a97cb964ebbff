/*
 * Lists SCOption items by name, in rows built from the option list item layout, each with the same
 * engine icon. The public constructor fixes the layout and view ids. getView lets ArrayAdapter
 * create or reuse and fill the row, then overwrites the name text and the icon. Every item must be
 * an SCOption, or the cast in getView fails.
 */
package com.sylano.vivid;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylano.services.xml.SCOption;

import java.util.List;

public final class OptionAdapter extends ArrayAdapter {
	Context context;
	int itemLayout;
	int nameViewId;
	int iconViewId;

	private OptionAdapter(Context context, int itemLayout, int nameViewId, int iconViewId, List list) {	
		super(context, itemLayout, nameViewId, list);
		this.context = context;
		this.itemLayout = itemLayout;
		this.nameViewId = nameViewId;
		this.iconViewId = iconViewId;
	}
	
	public OptionAdapter(Context context, List options) {
		this(context, LayoutIds.lst_item_option, ViewIds.lst_item_option_name, ViewIds.lst_item_option_icon, options);
	}
	
	@Override
	public final View getView(int index, View reuse, ViewGroup parent) {
		View view = super.getView(index, reuse, parent);
		TextView name = (TextView) view.findViewById(this.nameViewId);
		ImageView icon = (ImageView)view.findViewById(this.iconViewId);
		
		SCOption option = (SCOption)getItem(index);
		name.setText(option.getName());
		option.getName();
		Resources r = this.context.getResources();
		
		icon.setImageDrawable(r.getDrawable(Drawables.engine));
		
		return view;
	}

}
