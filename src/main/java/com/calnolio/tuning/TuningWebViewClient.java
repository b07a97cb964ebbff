/*
 * Keeps link navigation inside the same WebView and closes the loading dialog when a page
 * finishes.
 */
package com.calnolio.tuning;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class TuningWebViewClient extends WebViewClient
{
	final VigTuning tuning;

	TuningWebViewClient(final VigTuning tuning)
	{
		this.tuning = tuning;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url)
	{
		this.tuning.webProgressDialog.dismiss();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view, final String url)
	{
		view.loadUrl(url);
		// Returning true stops the system from handling the URL itself.
		return true;
	}
}
