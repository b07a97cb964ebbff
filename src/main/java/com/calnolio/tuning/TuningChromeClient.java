/*
 * Web chrome client that swallows page console messages and forwards page load progress to the
 * activity's progress bar.
 */
package com.calnolio.tuning;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class TuningChromeClient extends WebChromeClient
{
	final VigTuning tuning;
	private final Activity activity;

	TuningChromeClient(final VigTuning tuning, final Activity activity)
	{
		this.tuning = tuning;
		this.activity = activity;
	}

	@Override
	public final boolean onConsoleMessage(final ConsoleMessage cMsg)
	{
		// the console text is built but not used
		new StringBuilder().append(cMsg.message()).append(" -- From line ").append(cMsg.lineNumber()).append(" of ").append(cMsg.sourceId()).toString();
		return true;
	}

	@Override
	public final void onProgressChanged(final WebView view, final int progress)
	{
		// WebView reports 0 to 100 while activity progress runs to 10000, so a progress of 50
		// becomes 5000.
		this.activity.setProgress(progress * 100);
	}

}
