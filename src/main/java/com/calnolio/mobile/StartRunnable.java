/*
 * Starts the activity's splash animation when run, so the start can be deferred by posting this
 * runnable.
 */
package com.calnolio.mobile;

final class StartRunnable implements Runnable {

	final VigilanteMobileActivity activity;

	StartRunnable(VigilanteMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.splashAnimation.start();
	}

}
