/*
 * Handler put in the WebView's private handler field; it passes every message to the handler built
 * by PrivateHandlerWebView and prints any exception.
 */
package com.calnolio.tuning;

import android.os.Handler;
import android.os.Message;

final class WebViewMessageHandler extends Handler
{
	final PrivateHandlerWebView webView;

	WebViewMessageHandler(final PrivateHandlerWebView webView)
	{
		this.webView = webView;
	}

	@Override
	public void handleMessage(Message msg)
	{
		try
		{
			((Handler)this.webView.privateHandler).handleMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
