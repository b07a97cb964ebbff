/*
 * Runs DigitalActivity as the wheel opens it in demo mode, through DemoScreens, and checks its box
 * gauges. Each test feeds values with DemoScreens.send and reads a gauge's label and current value
 * through the reflective helpers. A long press starts the PID chooser for result, and the test
 * answers it with the chosen PID's id as the result code. The layout is written to
 * DIGITAL_LAYOUT_FILE_SCREEN_0 on pause and read back by the next open.
 */
package com.calnolio.digitalactivity;

import static com.calnolio.DemoScreens.label;
import static com.calnolio.DemoScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.calnolio.DemoScreens;
import com.calnolio.mobile.R;
import com.sylano.apps.PidList;
import com.sylano.gauges.NewBoxGauge;
import com.sylano.services.avi.SCDAQPid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Scanner;

/** The digital dashboard opened from the wheel in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class DigitalActivityTest {

	@Test
	public void gaugesShowValuesAndLongPressRebindsAGauge() throws Exception {
		// open returns only after the demo replay is stopped, so the gauges see nothing but the
		// values sent here.
		DigitalActivity screen = DemoScreens.open(DigitalActivity.class).get();
		List<SCDAQPid> pids = screen.pids;
		NewBoxGauge first = screen.findViewById(R.id.boxgaugeone);
		NewBoxGauge second = screen.findViewById(R.id.NewBoxGaugeTwo);
		// The first two gauges are expected to show the first two PIDs of the screen's list.
		assertEquals(pids.get(0).getName(), label(first));
		assertEquals(pids.get(1).getName(), label(second));
		// send idles the main looper, so the value can be read back at once.
		DemoScreens.send(pids.get(1), 42.5, 1000);
		assertEquals(42.5, value(second), 1e-6);

		first.performLongClick();
		// Waits for the start with this request code, passing over other starts such as the
		// Bluetooth enable request.
		Intent chooser = DemoScreens.startedForResult(screen, 52959624);
		assertEquals(PidList.class.getName(), chooser.getComponent().getClassName());
		// The chooser is given every PID of the screen, not just the unbound ones.
		assertEquals(pids.size(), chooser.getParcelableArrayListExtra("SupportedPids").size());
		SCDAQPid chosen = pids.get(pids.size() - 1);
		// The chosen PID's id travels as the result code; no data intent is needed.
		shadowOf(screen).receiveResult(chooser, chosen.getId(), null);
		assertEquals(chosen.getName(), label(first));
		// The timestamp is later than the earlier send's.
		DemoScreens.send(chosen, 7, 1100);
		assertEquals(7, value(first), 1e-6);
	}

	@Test
	public void swipesChangePageAndBrightness() throws Exception {
		DigitalActivity screen = DemoScreens.open(DigitalActivity.class).get();
		// A vertical fling upward (y 900 to 200) sets the window brightness to preference B over
		// 100, for example 80 gives 0.8f; the downward fling uses preference A.
		DemoScreens.swipe(screen, 300, 900, 300, 200);
		assertEquals(screen.deviceService.getPreferences().getValueB() / 100f,
				screen.getWindow().getAttributes().screenBrightness, 1e-6f);
		DemoScreens.swipe(screen, 300, 200, 300, 900);
		assertEquals(screen.deviceService.getPreferences().getValueA() / 100f,
				screen.getWindow().getAttributes().screenBrightness, 1e-6f);

		// A right-to-left fling (x 600 to 100) moves the flipper to page 1; the reverse fling at
		// the end goes back to page 0.
		DemoScreens.swipe(screen, 600, 400, 100, 400);
		assertEquals(1, screen.screenFlipper.getDisplayedChild());
		NewBoxGauge onSecondPage = screen.findViewById(R.id.boxgaugesixoneone);
		SCDAQPid pid = (SCDAQPid) screen.pids.get(0);
		assertEquals(pid.getName(), label(onSecondPage));
		DemoScreens.send(pid, 12, 1000);
		assertEquals(12, value(onSecondPage), 1e-6);
		DemoScreens.swipe(screen, 100, 400, 600, 400);
		assertEquals(0, screen.screenFlipper.getDisplayedChild());
	}

	@Test
	public void layoutIsSavedOnPauseAndRestoredOnNextOpen() {
		// The controller is kept so the same activity can be paused.
		ActivityController<DigitalActivity> controller = DemoScreens.open(DigitalActivity.class);
		DigitalActivity screen = controller.get();
		NewBoxGauge first = screen.findViewById(R.id.boxgaugeone);
		first.performLongClick();
		Intent chooser = DemoScreens.startedForResult(screen, 52959624);
		SCDAQPid chosen = (SCDAQPid) screen.pids.get(screen.pids.size() - 1);
		shadowOf(screen).receiveResult(chooser, chosen.getId(), null);
		// The pause is what writes the layout file.
		controller.pause();
		assertTrue(screen.getFileStreamPath("DIGITAL_LAYOUT_FILE_SCREEN_0").exists());

		// The second open reads the saved file, so gauge one shows the chosen PID rather than the
		// first one.
		DigitalActivity reopened = DemoScreens.open(DigitalActivity.class).get();
		assertEquals(chosen.getName(), label((NewBoxGauge) reopened.findViewById(R.id.boxgaugeone)));
	}

	@Test
	public void aRebindOverASavedLayoutOutlastsLaterStatusUpdates() throws Exception {
		// Opening and pausing once leaves a saved layout for the next open to start from.
		DemoScreens.open(DigitalActivity.class).pause();
		DigitalActivity screen = DemoScreens.open(DigitalActivity.class).get();
		NewBoxGauge first = screen.findViewById(R.id.boxgaugeone);
		// The PID the gauge showed before the rebind, looked up by its label.
		SCDAQPid old = DemoScreens.pid(screen, label(first));
		first.performLongClick();
		Intent chooser = DemoScreens.startedForResult(screen, 52959624);
		SCDAQPid chosen = (SCDAQPid) screen.pids.get(screen.pids.size() - 1);
		shadowOf(screen).receiveResult(chooser, chosen.getId(), null);

		// The whole asset is read as one string (the \A delimiter) and put under the key
		// readDeviceStatus reads.
		Message status = Message.obtain();
		try (Scanner s = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("harley_status.xml"), "UTF-8")) {
			status.getData().putString("com.sylano.services.xml.ExtraXmlObject", s.useDelimiter("\\A").next());
		}
		// Two status updates follow the rebind; the old PID's later value of 9 must not reach
		// gauge one, which keeps the chosen PID's 5.
		screen.readDeviceStatus(status);
		screen.readDeviceStatus(status);
		DemoScreens.send(chosen, 5, 1000);
		DemoScreens.send(old, 9, 1100);
		assertEquals(5, value(first), 1e-6);
	}

	@Test
	public void dashboardLeftBeforeItsPidsLoadedReopensOnAPage() {
		// Built without LAUNCHED_FROM_WHEEL or demo mode and paused before any PIDs load, so the
		// next open must still land on page 0 with gauge one on the first PID.
		Robolectric.buildActivity(DigitalActivity.class).setup().pause();
		DigitalActivity screen = DemoScreens.open(DigitalActivity.class).get();
		NewBoxGauge first = screen.findViewById(R.id.boxgaugeone);
		assertEquals(0, screen.screenFlipper.getDisplayedChild());
		SCDAQPid pid = (SCDAQPid) screen.pids.get(0);
		assertEquals(pid.getName(), label(first));
		DemoScreens.send(pid, 3, 1000);
		assertEquals(3, value(first), 1e-6);
	}
}
