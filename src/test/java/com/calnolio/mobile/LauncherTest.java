package com.calnolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnolio.digitalactivity.DigitalActivity;
import com.calnolio.dtc.DtcSpy;
import com.calnolio.meter.PerfMeter;
import com.calnolio.perf.PerfActivity;
import com.calnolio.prefs.PreferencesActivity;
import com.calnolio.tuning.VigTuning;
import com.fenvolio.sharedcontrols.WheelButtons;
import com.norvirio.analoggauges.AnalogGauges;
import com.sylano.apps.DeviceListActivity;
import com.sylano.services.avi.Preferences;
import com.sylano.stubs.dongle.StandInDongle;
import com.sylano.vivid.Hooks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The launcher: splash, the wheel, the connect prompt with demo mode, and the menu. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/**
	 * Lifecycle controller for the launcher; tests use it to pause, resume, stop and restart the
	 * same activity instance.
	 */
	private ActivityController<VigilanteMobileActivity> controller;
	private VigilanteMobileActivity activity;

	/**
	 * Captured right after create(), because passing the splash removes this view and findViewById
	 * then returns null.
	 */
	private ImageView splashy;

	/**
	 * Order matters here: the dongle is bonded before the activity is built so the launcher sees
	 * it, and the warm-up runs before create() so the splash timer starts only once the framework
	 * classes are loaded.
	 */
	@Before
	public void launch() throws Exception {
		// The phone: Bluetooth on, permission granted, one dongle paired (not in reach).
		StandInDongle.bond("MVI 0001", "00:11:22:33:44:55");
		// The splash timer must not run out while a cold JVM loads the framework's classes.
		Hooks.warmUp();
		controller = Robolectric.buildActivity(VigilanteMobileActivity.class).create();
		activity = controller.get();
		splashy = (ImageView) activity.findViewById(R.id.splashy);
		// The remaining lifecycle steps run only after the splash view has been captured;
		// visible() attaches the window so clicks and dialogs behave as they would on screen.
		controller.start().postCreate(null).resume().visible();
		// Idles for up to 2 seconds until the device service is bound; later reads of
		// activity.deviceService depend on this wait.
		Hooks.idleUntil(2000, () -> activity.deviceService != null);
	}

	@After
	public void stopTimer() {
		// Runs after every test, including the ones that never passed the splash.
		Hooks.stopTimeout();
		// A splash the test did not pass would otherwise finish during a later test.
		activity.splashTask.cancel();
	}

	private void passSplash() {
		// Cancelling first keeps the scheduled run from firing a second time after this direct
		// run, which ends the splash now instead of after its delay.
		activity.splashTask.cancel();
		activity.splashTask.run();
		// Idling lets the wheel and the connecting dialog that the tests check next be set up.
		Hooks.idle();
	}

	/**
	 * Depth-first walk that appends each WheelButtons found under v; a WheelButtons is added
	 * without looking at its children, and views that are neither kind are skipped.
	 */
	private static void collect(View v, List<WheelButtons> out) {
		if (v instanceof WheelButtons) {
			out.add((WheelButtons) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private Intent nextStarted(ShadowActivity shadow) throws InterruptedException {
		// Three seconds is the default wait for a screen to start.
		return nextStarted(shadow, 3000);
	}

	/**
	 * Idles for up to millis while polling for the next started intent; the one-element array lets
	 * the lambda keep the intent it took off the queue. Returns null if nothing started in time,
	 * which callers use to assert that no screen opened.
	 */
	private Intent nextStarted(ShadowActivity shadow, long millis) throws InterruptedException {
		final Intent[] next = new Intent[1];
		Hooks.idleUntil(millis, () -> (next[0] = shadow.getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void splashGivesWayToTheWheelWhoseButtonsEachStartTheirScreenOncePerVisit() throws Exception {
		// While the splash is up, the splash view shows a two-frame animation.
		assertTrue(splashy.getDrawable() instanceof AnimationDrawable);
		assertEquals(2, ((AnimationDrawable) splashy.getDrawable()).getNumberOfFrames());

		passSplash();
		// Once the splash has passed, its view is gone and a connecting progress dialog is
		// showing.
		assertNull(activity.findViewById(R.id.splashy));
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());

		List<WheelButtons> buttons = new ArrayList<WheelButtons>();
		collect(activity.getWindow().getDecorView(), buttons);
		// Six wheel buttons; the map below pairs each button's intent name with the screen class
		// it has to start.
		assertEquals(6, buttons.size());
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("digital", DigitalActivity.class);
		screens.put("datamonitor", PerfActivity.class);
		screens.put("tuning", VigTuning.class);
		screens.put("dtcs", DtcSpy.class);
		screens.put("gauges", AnalogGauges.class);
		screens.put("perf", PerfMeter.class);

		ShadowActivity shadow = shadowOf(activity);
		for (WheelButtons button : buttons) {
			// Removing the entry means a duplicate or unknown intent name yields null and fails
			// the next assertion.
			Class<?> screen = screens.remove(button.getIntentName());
			assertNotNull(button.getIntentName(), screen);
			button.performClick();
			Intent started = nextStarted(shadow);
			// Screens are matched by the class name in the started intent's component.
			assertEquals(screen.getName(), started.getComponent().getClassName());
			// A second press before the screen returns starts nothing.
			button.performClick();
			// Half a second is enough for this check, which only has to show that nothing starts
			// at all.
			assertNull(nextStarted(shadow, 500));
			// The screen returns: the wheel pauses and resumes.
			controller.pause().resume();
			// Idling after the pause and resume lets the next button be pressed from a settled
			// wheel.
			Hooks.idle();
		}
		// An empty map shows that every screen was reached by exactly one button.
		assertTrue(screens.isEmpty());
	}

	@Test
	public void leftAndResumedDuringTheSplashItEndsOnceWithTheWheel() throws Exception {
		// About is chosen while the splash is still showing; the stop and restart then stand for
		// About covering the launcher and returning.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
		controller.pause().stop();
		// Back from About before the splash ends.
		controller.restart().resume();
		// Waits up to 8 seconds for the splash's own timer to end it; passSplash() is never called
		// in this test.
		assertTrue(Hooks.idleUntil(8000, () -> !Hooks.splashActive(activity)));
		List<WheelButtons> buttons = new ArrayList<WheelButtons>();
		collect(activity.getWindow().getDecorView(), buttons);
		// Exactly six buttons, not twelve, shows the wheel was built only once after the splash
		// ended.
		assertEquals(6, buttons.size());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void timeoutPromptOffersRetryDemoModeCloseAndDemoModeConnects() throws Exception {
		// The bonded dongle is out of reach, so the connect attempt that starts after the splash
		// cannot succeed.
		passSplash();
		// The connect attempt times out after about 12 s.
		assertTrue(Hooks.idleUntil(30000, () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("Looking for MVI Failed", shadowOf(prompt).getTitle().toString());
		// Retry is the positive button, Close the negative and Demo Mode the neutral.
		assertEquals("Retry", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Close", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Demo Mode", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Status, then device info come back from the service's demo data; then the dialog is gone.
		assertTrue(Hooks.idleUntil(8000, () -> activity.connectedState));
		// Both the activity's demo flag and the service's simulation mode must be set by the Demo
		// Mode choice.
		assertTrue(Hooks.demoMode(activity));
		assertTrue(activity.deviceService.isSimulationMode());
		assertFalse(prompt.isShowing());
		Dialog latest = ShadowDialog.getLatestDialog();
		// Either the prompt is still the latest dialog and is now hidden, or a later dialog was
		// shown and has been dismissed, so no dialog is left on screen.
		assertTrue(latest == prompt || !latest.isShowing());
	}

	@Test
	public void menuOpensAboutDeviceListAndPreferencesWhoseResultGoesToTheService() throws Exception {
		passSplash();
		ShadowActivity shadow = shadowOf(activity);

		assertTrue(shadow.clickMenuItem(R.id.about));
		assertEquals(About.class.getName(), nextStarted(shadow).getComponent().getClassName());

		// The device list item is chosen by its id value; its intent names an action rather than a
		// component, so the package manager resolve below checks which activity the action
		// reaches.
		assertTrue(shadow.clickMenuItem(-65535));
		Intent deviceList = nextStarted(shadow);
		assertEquals("com.sylano.services.avi.action.DEVICE_LIST", deviceList.getAction());
		ResolveInfo target = activity.getPackageManager().resolveActivity(deviceList, 0);
		assertEquals(DeviceListActivity.class.getName(), target.activityInfo.name);

		assertTrue(shadow.clickMenuItem(R.id.menu_preferences));
		// One-element array for the lambda; the wait takes for-result starts off the queue until
		// one carries request code 74565.
		final ShadowActivity.IntentForResult[] forResult = new ShadowActivity.IntentForResult[1];
		Hooks.idleUntil(3000, () -> (forResult[0] = shadow.getNextStartedActivityForResult()) != null
				&& forResult[0].requestCode == 74565);
		assertEquals(74565, forResult[0].requestCode);
		assertEquals(PreferencesActivity.class.getName(), forResult[0].intent.getComponent().getClassName());
		// The outgoing intent carries the current Preferences under the key from
		// R.string.prefs_extr.
		Preferences sent = (Preferences) forResult[0].intent.getParcelableExtra(activity.getString(R.string.prefs_extr));
		assertNotNull(sent);

		// Values 42 and 7 go back as a RESULT_OK result on the same request intent, and the
		// service's Preferences must then report them.
		Preferences edited = new Preferences();
		edited.setValueB(42);
		edited.setIndexA(7);
		Intent result = new Intent().putExtra(activity.getString(R.string.prefs_extr), (android.os.Parcelable) edited);
		shadow.receiveResult(forResult[0].intent, Activity.RESULT_OK, result);
		// Idling lets the activity hand the result to its service before the test reads it.
		Hooks.idle();
		Preferences held = activity.deviceService.getPreferences();
		assertEquals(42, held.getValueB());
		assertEquals(7, held.getIndexA());
	}
}
