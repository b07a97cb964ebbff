/*
 * A WebView subclass that only adds a constructor taking a Context.
 */
package com.fenvolio.sharedcontrols;

import android.content.Context;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {
	public AdvancedWebView(Context context) {
		super(context);		
	}
}
