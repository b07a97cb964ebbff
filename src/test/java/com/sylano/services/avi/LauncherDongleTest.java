package com.sylano.services.avi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;
import com.sylano.vivid.AVICommSvcBase;
import com.sylano.vivid.Hooks;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher, started as usual, connects through its bound service to the paired stand-in
 * dongle: status, then device info, and the connecting dialog closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class LauncherDongleTest {

	@After
	public void stopTimer() {
		Hooks.stopTimeout();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// asset as one token; an empty asset makes next() throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void launcherConnectsToThePairedDongleAndReadsStatusThenDeviceInfo() throws Exception {
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:55")
				.document(CommCommand.READ_STATUS, asset("harley_status.xml"))
				.document(CommCommand.READ_INFO, asset("harley_device_info.xml"));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the launch intent's component rather than being named
		// here, and it must be an Activity; the cast to AVICommSvcBase below fails if the launcher
		// is not one.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		AVICommSvcBase activity = (AVICommSvcBase) Robolectric.buildActivity(launcher, launch).setup().get();

		boolean done = false;
		// Polls for up to 30 seconds, 50 ms at a time; idling the main looper each round runs
		// posted work such as service replies and dialog dismissal.
		long end = System.currentTimeMillis() + 30000;
		while (!done && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The splash is waited out too, so its timer does not fire in a later test.
			done = dongle.requests().contains(CommCommand.READ_INFO) && (dialog == null || !dialog.isShowing())
					&& !Hooks.splashActive(activity);
		}

		List<CommCommand> requests = dongle.requests();
		// done stays false if the deadline passed first, so a timeout is reported here before the
		// order check runs.
		assertTrue("device info read", done);
		// indexOf gives first occurrences: READ_STATUS must appear, and its first request must
		// come before the first READ_INFO.
		assertTrue("status before device info", requests.indexOf(CommCommand.READ_STATUS) >= 0
				&& requests.indexOf(CommCommand.READ_STATUS) < requests.indexOf(CommCommand.READ_INFO));
		assertFalse(dongle.frames().isEmpty());
	}
}
