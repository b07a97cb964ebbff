/*
 * Timer callback that hands the splash ending to the UI thread, where view changes must happen.
 */
package com.calnolio.mobile;

import java.util.TimerTask;

final class SplashTask extends TimerTask{
	final VigilanteMobileActivity activity;

	SplashTask(VigilanteMobileActivity parentActivity){
		super();
		activity = parentActivity;
		}
	
	@Override
	public final void run() {
		activity.runOnUiThread(new SplashFinishRunnable(this));
		
	}
}
