/*
 * On the UI thread, replaces the splash layout with the main one, clears the splash flag, calls
 * restartConnectThread and releases the animation.
 */
package com.calnolio.mobile;

final class SplashFinishRunnable implements Runnable{
	final SplashTask splashTask;
	SplashFinishRunnable(SplashTask splashTask){
		this.splashTask = splashTask;
	}
	@Override
	public final void run() {
		splashTask.activity.setContentView(R.layout.main_vigmobile);
		splashTask.activity.clearSplashFlag();
		splashTask.activity.restartConnectThread();
		splashTask.activity.splashAnimation = null;
		System.gc();
	}
	
}
