/*
 * Starts the given web search intent from the AsyncTask's background method; only the first intent
 * passed is used.
 */
package com.calnolio.dtc;

import android.content.Intent;
import android.os.AsyncTask;

final class WebSearchTask extends AsyncTask<Intent,Void,Object> {

	final DtcSpy spy;
	
	WebSearchTask(DtcSpy spy)
	{
		this.spy = spy;
	}
	
	@Override
	protected final Object doInBackground(Intent... intent) {
		spy.startActivity(intent[0]);
		return null;
	}
}
