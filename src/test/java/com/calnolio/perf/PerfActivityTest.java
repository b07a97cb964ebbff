/*
 * Opens PerfActivity through DemoScreens with demo data and drives its four swipeable gauge
 * screens. A swipe from x 600 to x 100 moves forward one screen and wraps from 3 back to 0, while
 * DemoScreens.send() feeds a PID sample that the bound gauge then shows. A long press on a gauge
 * opens a three-item menu. The map from gauge to PID lives in pidSelection: a chooser started for
 * result changes it, it survives leaving a screen and coming back, and pausing writes it to
 * PID_LAYOUT_FILE.
 */
package com.calnolio.perf;

import static com.calnolio.DemoScreens.label;
import static com.calnolio.DemoScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.calnolio.DemoScreens;
import com.calnolio.mobile.R;
import com.sylano.gauges.GaugeBase;
import com.sylano.gauges.MultiLineGraphGauge;
import com.fenvolio.sharedcontrols.TickerThread;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.services.xml.SCDeviceInfo;
import com.sylano.vivid.AVICommSvcBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The data monitor opened from the wheel in demo mode (a Harley demo vehicle). */
@RunWith(RobolectricTestRunner.class)
public class PerfActivityTest {

	@Test
	public void fourScreensOfGaugesShowTheirPidsValues() {
		PerfActivity screen = DemoScreens.open(PerfActivity.class).get();
		GaugeBase speedBar = screen.findViewById(R.id.horiz_one);
		assertEquals("Vehicle Speed", label(speedBar));
		// The sample carries value 55 at timestamp 1000; the bar must then show exactly 55.
		DemoScreens.send(DemoScreens.pid(screen, "Vehicle Speed"), 55, 1000);
		assertEquals(55, value(speedBar), 1e-6);

		// A swipe from x 600 to x 100 at the same height advances one screen.
		DemoScreens.swipe(screen, 600, 400, 100, 400);
		assertEquals(1, screen.currentScreen);
		GaugeBase rpmBar = screen.findViewById(R.id.vert_two);
		assertEquals("Engine Speed", label(rpmBar));
		DemoScreens.send(DemoScreens.pid(screen, "Engine Speed"), 3000, 1100);
		assertEquals(3000, value(rpmBar), 1e-6);

		DemoScreens.swipe(screen, 600, 400, 100, 400);
		assertEquals(2, screen.currentScreen);
		MultiLineGraphGauge graph = screen.findViewById(R.id.multiLineGraphGauge1);
		assertTrue(graph == screen.graph);
		assertTrue(graph.getSeriesColor("Desired Air Fuel") != -1);
		SCDAQPid air = DemoScreens.pid(screen, "Desired Air Fuel");
		// Nine samples 100 ms apart, from 2000 to 2800, give screen 2 a run of the same value for
		// both its graph series and its box gauge.
		for (int i = 0; i < 9; i++) {
			DemoScreens.send(air, 14.7, 2000 + i * 100);
		}
		assertEquals(14.7, value(screen.findViewById(R.id.NewBoxGaugethreetwo)), 1e-4);

		DemoScreens.swipe(screen, 600, 400, 100, 400);
		// Two more swipes go from screen 2 to 3 and then wrap to 0, and the flipper shows child 0
		// again.
		DemoScreens.swipe(screen, 600, 400, 100, 400);
		assertEquals(0, screen.currentScreen);
		assertEquals(0, screen.screenFlipper.getDisplayedChild());
	}

	@Test
	public void gaugeMenuMakesStaticOrDynamicAndChangesPid() throws Exception {
		ActivityController<PerfActivity> controller = DemoScreens.open(PerfActivity.class);
		PerfActivity screen = controller.get();
		GaugeBase gauge = screen.findViewById(R.id.horiz_two);
		// pidSelection maps a gauge view id to the id of the PID it shows; findPidById turns that
		// id back into the SCDAQPid whose static option the menu changes.
		SCDAQPid shown = screen.findPidById(screen.pidSelection.getValue(R.id.horiz_two));

		// Menu item 1 makes the gauge static, which sets flags[1] and the PID's static option;
		// item 2 makes it dynamic again; item 0 opens the PID chooser.
		longPressAndChoose(screen, gauge, 1);
		assertTrue(screen.pidSelection.flags[1]);
		assertEquals(Boolean.TRUE, shown.getStaticOption());
		longPressAndChoose(screen, gauge, 2);
		assertEquals(false, screen.pidSelection.flags[1]);

		longPressAndChoose(screen, gauge, 0);
		// The chooser is started for result with request code 52959624; the chosen PID's id comes
		// back as the result code, not as RESULT_OK, and there is no data intent.
		Intent chooser = DemoScreens.startedForResult(screen, 52959624);
		SCDAQPid chosen = DemoScreens.pid(screen, "Spark Advance Front");
		shadowOf(screen).receiveResult(chooser, chosen.getId(), null);
		assertEquals(chosen.getId(), screen.pidSelection.getValue(R.id.horiz_two));
		assertEquals(chosen.getName(), label(gauge));
		DemoScreens.send(chosen, 99, 1000);
		assertEquals(99, value(gauge), 1e-6);

		// a PID already on the screen is refused
		screen.onActivityResult(52959624, screen.pidSelection.getValue(R.id.horiz_one), null);
		// Handing back the id the first gauge already shows leaves the second gauge on the PID
		// chosen before.
		assertEquals(chosen.getId(), screen.pidSelection.getValue(R.id.horiz_two));

		// Pausing writes the layout; the file is read back as a header line, an entry count, and
		// for each entry an int PID id, a boolean and a line.
		controller.pause();
		DataInputStream saved = new DataInputStream(screen.openFileInput("PID_LAYOUT_FILE"));
		assertEquals("HARLEY", saved.readLine());
		int count = saved.readInt();
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = saved.readInt();
			saved.readBoolean();
			saved.readLine();
		}
		// Entry 1 is expected to hold the PID chosen for horiz_two.
		assertTrue(Arrays.toString(ids), ids[1] == chosen.getId());
	}

	@Test
	public void screenThreeKeepsItsOwnPidsAndOneTickerRunsAtATime() throws Exception {
		PerfActivity screen = DemoScreens.open(PerfActivity.class).get();
		// A vehicle other than a Harley (the demo device reports one): the screens use their id tables.
		Field info = AVICommSvcBase.class.getDeclaredField("deviceInfo");
		// The field is private to AVICommSvcBase, so reflection is needed to reach the device info
		// and change its OEM.
		info.setAccessible(true);
		((SCDeviceInfo) info.get(screen)).setOem("DODGE");
		// Live tickers are counted before the swipes, because TickerThreads from earlier work may
		// still be alive in the JVM.
		int tickers = tickers();
		for (int i = 0; i < 3; i++) {
			DemoScreens.swipe(screen, 600, 400, 100, 400);
		}
		assertEquals(3, screen.currentScreen);
		// The first id in pidSelection's list is a gauge view on screen 3.
		GaugeBase gauge = screen.findViewById(screen.pidSelection.getIds()[0]);
		gauge.performLongClick();
		Intent chooser = DemoScreens.startedForResult(screen, 52959624);
		SCDAQPid chosen = DemoScreens.pid(screen, "Spark Knock Retard Front");
		shadowOf(screen).receiveResult(chooser, chosen.getId(), null);
		assertEquals(chosen.getName(), label(gauge));

		// on to screen 0 and back to 3: the choice is still there
		DemoScreens.swipe(screen, 600, 400, 100, 400);
		// The reverse swipe, from x 100 to x 600, goes back one screen, from 0 to 3.
		DemoScreens.swipe(screen, 100, 400, 600, 400);
		assertEquals(3, screen.currentScreen);
		assertEquals(chosen.getId(), screen.pidSelection.getValue(gauge.getId()));
		assertEquals(chosen.getName(), label(gauge));
		// The 200 ms sleep gives tickers ended by the screen changes time to finish, so exactly
		// one ticker more than the earlier count is left running.
		Thread.sleep(200);
		assertEquals(tickers + 1, tickers());
	}

	/**
	 * Counts live TickerThread instances among all JVM threads, using the key set of
	 * getAllStackTraces().
	 */
	private static int tickers() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TickerThread && thread.isAlive()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Long-presses the gauge, checks that its menu has three items and clicks the one at index
	 * item, idling after each step so the dialog and the choice take effect.
	 */
	private static void longPressAndChoose(PerfActivity screen, GaugeBase gauge, int item) {
		gauge.performLongClick();
		DemoScreens.idle();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = menu.getListView();
		assertEquals(3, items.getAdapter().getCount());
		shadowOf(menu).clickOnItem(item);
		DemoScreens.idle();
	}
}
