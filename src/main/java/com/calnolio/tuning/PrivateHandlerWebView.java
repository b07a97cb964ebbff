/*
 * Swaps WebView's private message handler for one that forwards to a newly built copy of it. A
 * throwaway WebView supplies the class for reflection. The inner class is found by name and built
 * with this view as its argument. This view's field is then pointed at a WebViewMessageHandler
 * that passes each message to that copy.
 */
package com.calnolio.tuning;

import android.content.Context;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

final class PrivateHandlerWebView extends WebView
{

	final VigTuning tuning;
	/**
	 * Built reflectively in the constructor, and stays null if that step throws.
	 */
	Object privateHandler;

	public PrivateHandlerWebView(VigTuning Tuning, Context context)
	{
		super(context);
		this.tuning = Tuning;
		try {
			WebView webView = new WebView(context);
			Field field = webView.getClass().getDeclaredField("mPrivateHandler");
			Class[] innerClasses = webView.getClass().getDeclaredClasses();
			Class<?> superClassOfPrivateHandler = null;
			for  (Class<?> clazz : innerClasses)
			{
				if (clazz.getName().contains("PrivateHandler"))
				{
					superClassOfPrivateHandler = clazz;
					break;
				}
			}

			try
			{
				Constructor<?>[] privateHandlerClassConsturctors = superClassOfPrivateHandler.getDeclaredConstructors();
				privateHandlerClassConsturctors[0].setAccessible(true);
				this.privateHandler = privateHandlerClassConsturctors[0].newInstance(this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			field.setAccessible(true);
			field.set(this, new  WebViewMessageHandler(this));
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
}
