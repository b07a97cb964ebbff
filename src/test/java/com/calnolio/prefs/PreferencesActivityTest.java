/*
 * Checks PreferencesActivity as the live-data screens start it. openPreferences() selects the
 * preferences menu item on a DAQBase screen and returns the intent started for result; that intent
 * is used to build PreferencesActivity and later to deliver the result back to the opening screen.
 * Tests edit controls, press Back and read the Preferences parcelable from the result, then check
 * that each screen hands that result to its device service. The gear calibration is driven through
 * GearIndicator by feeding speed and engine speed samples until five ratios are recorded.
 */
package com.calnolio.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnolio.DemoScreens;
import com.calnolio.digitalactivity.DigitalActivity;
import com.calnolio.meter.PerfMeter;
import com.calnolio.mobile.R;
import com.calnolio.perf.PerfActivity;
import com.norvirio.analoggauges.AnalogGauges;
import com.sylano.services.avi.GearRatioCalibrationData;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.DAQBase;
import com.sylano.vivid.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The preferences screen as the live-data screens open it from their menu, its result on Back,
 * the gear calibration it starts, and the result reaching the service.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	/**
	 * Calls the screen's own menu handler with the preferences item, then takes the intent it
	 * started for result with request code 74565; fails unless that intent targets
	 * PreferencesActivity.
	 */
	private static Intent openPreferences(DAQBase screen) {
		screen.onOptionsItemSelected(new RoboMenuItem(ViewIds.menu_preferences));
		Intent intent = DemoScreens.startedForResult(screen, 74565);
		assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void backReturnsTheEditedPreferencesAndTheServiceGetsThem() throws Exception {
		DigitalActivity dashboard = DemoScreens.open(DigitalActivity.class).get();
		Intent request = openPreferences(dashboard);
		// Built from the request intent so that it starts with the Preferences the dashboard sent.
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, request).setup().get();
		List<SCDAQPid> pids = prefs.supportedPids;
		// Positions are one-based because the start spinner has one more entry than there are
		// PIDs: if "Engine Speed" is the third PID, the loop stops at 3, pids.get(2) is that PID
		// and spinner position 3 selects it. A name not in the list runs past the end and throws.
		int position = 1;
		while (!"Engine Speed".contentEquals(pids.get(position - 1).getName())) {
			position++;
		}
		SCDAQPid rpm = pids.get(position - 1);

		Spinner start = prefs.findViewById(R.id.spinner_start);
		assertEquals(pids.size() + 1, start.getAdapter().getCount());
		// Passing false selects without animation; the idle lets the selection be handled before
		// the threshold is typed.
		start.setSelection(position, false);
		DemoScreens.idle();
		EditText threshold = prefs.findViewById(R.id.edit_value_start);
		// A threshold far above any limit: on Done the field must instead show the PID's maximum
		// limit, formatted by Double.toString.
		threshold.setText("1000000");
		threshold.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Double.toString(rpm.getLimit().getMax()), threshold.getText().toString());
		Button equality = prefs.findViewById(R.id.start_less_than);
		String before = equality.getText().toString();
		// The button toggles its label; the result's reverse flag is later compared with whether
		// the label reads the less_than string.
		equality.performClick();
		assertTrue(!before.contentEquals(equality.getText()));
		((SeekBar) prefs.findViewById(R.id.seekBar_brightness_day)).setProgress(80);
		((SeekBar) prefs.findViewById(R.id.seekBar_brightness_night)).setProgress(20);
		((CheckBox) prefs.findViewById(R.id.auto_save)).setChecked(true);

		// Back must finish with RESULT_OK and put the edited Preferences under
		// R.string.prefs_extr.
		prefs.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
		Intent result = shadowOf(prefs).getResultIntent();
		Preferences edited = result.getParcelableExtra(prefs.getString(R.string.prefs_extr));
		assertEquals(rpm.getIndex(), edited.getIndexA());
		assertEquals(rpm.getLimit().getMax(), edited.getThresholdA(), 1e-6);
		assertEquals(prefs.getString(R.string.less_than).contentEquals(equality.getText()), edited.getReverseA());
		// The day brightness slider ends up in valueB, the night slider in valueA and the
		// auto-save box in flagB.
		assertEquals(80, edited.getValueB());
		assertEquals(20, edited.getValueA());
		assertEquals(Boolean.TRUE, edited.getFlagB());

		// The result is delivered to the dashboard on the original request, and its service then
		// holds the new values.
		shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(80, dashboard.deviceService.getPreferences().getValueB());
		assertEquals(rpm.getIndex(), dashboard.deviceService.getPreferences().getIndexA());
	}

	@Test
	public void theOtherScreensHandThePreferencesResultToTheService() throws Exception {
		// The pre-increment gives each screen a new value of 11, 12 and 13, so a value left by the
		// previous screen cannot pass the check for the next one.
		int day = 10;
		for (Class<? extends DAQBase> kind : new Class[] { PerfActivity.class, PerfMeter.class, AnalogGauges.class }) {
			DAQBase screen = DemoScreens.open(kind).get();
			Intent request = openPreferences(screen);
			// The screen's own Preferences from the request are sent back with only valueB
			// changed.
			Preferences edited = request.getParcelableExtra(screen.getString(R.string.prefs_extr));
			edited.setValueB(++day);
			Intent result = new Intent().putExtra(screen.getString(R.string.prefs_extr), (android.os.Parcelable) edited);
			shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
			assertEquals(kind.getSimpleName(), day, screen.deviceService.getPreferences().getValueB());
		}
	}

	/**
	 * The same one-based spinner position lookup as in the Back test, for any PID name.
	 */
	private static int position(PreferencesActivity prefs, String name) {
		int position = 1;
		while (!name.contentEquals(((SCDAQPid) prefs.supportedPids.get(position - 1)).getName())) {
			position++;
		}
		return position;
	}

	@Test
	public void leavingTheGearCalibratorKeepsTheSavedRatios() {
		DigitalActivity dashboard = DemoScreens.open(DigitalActivity.class).get();
		Intent request = openPreferences(dashboard);
		Preferences given = request.getParcelableExtra(dashboard.getString(R.string.prefs_extr));
		// Two ratios are added to the calibration in the request before PreferencesActivity is
		// built from it.
		given.getCalibration().findOrAddRatio(1.0);
		given.getCalibration().findOrAddRatio(2.0);
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, request).setup().get();
		prefs.findViewById(R.id.calibrate_gears).performClick();
		Intent calibrator = shadowOf(prefs).getNextStartedActivityForResult().intent;
		// Back in the calibrator before it is done
		shadowOf(prefs).receiveResult(calibrator, Activity.RESULT_CANCELED, null);
		// Back after the calibrator was cancelled; both ratios given in the request must still be
		// in the result.
		prefs.onBackPressed();
		Preferences saved = shadowOf(prefs).getResultIntent().getParcelableExtra(prefs.getString(R.string.prefs_extr));
		assertEquals(2, saved.getCalibration().getRatios().size());
	}

	@Test
	public void gearCalibrationFromSpeedAndRpmReturnsTheGearRatiosAndKeepsTheEntriesMadeBefore() {
		DigitalActivity dashboard = DemoScreens.open(DigitalActivity.class).get();
		// The controller is kept so the screen can be paused, stopped and restarted around the
		// calibration.
		ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class, openPreferences(dashboard)).setup();
		PreferencesActivity prefs = screen.get();
		Spinner start = prefs.findViewById(R.id.spinner_start);
		Spinner stop = prefs.findViewById(R.id.spinner_stop);
		// Start and stop PIDs, threshold and brightness are all set before calibrating so the
		// round trip can be checked for each of them.
		start.setSelection(position(prefs, "Engine Speed"), false);
		stop.setSelection(position(prefs, "Vehicle Speed"), false);
		DemoScreens.idle();
		EditText threshold = prefs.findViewById(R.id.edit_value_start);
		threshold.setText("7000");
		threshold.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((SeekBar) prefs.findViewById(R.id.seekBar_brightness_day)).setProgress(85);
		((SeekBar) prefs.findViewById(R.id.seekBar_brightness_night)).setProgress(15);
		prefs.findViewById(R.id.calibrate_gears).performClick();
		// The preferences screen goes to the background while the calibrator runs, as when another
		// activity covers it.
		screen.pause().stop();
		Intent request = shadowOf(prefs).getNextStartedActivityForResult().intent;
		GearRatioCalibrationData asked = request.getParcelableExtra(prefs.getString(R.string.gears_extr));
		// The calibrator is asked for five gears.
		assertEquals(5, asked.getCount());

		// GearIndicator is opened with the same request intent, so it works with the calibration
		// data carried in it.
		GearIndicator gears = DemoScreens.open(GearIndicator.class, request).get();
		SCDAQPid speed = DemoScreens.pid(gears, "Vehicle Speed");
		SCDAQPid rpm = DemoScreens.pid(gears, "Engine Speed");
		// One engine speed per gear at a constant speed of 40, falling as the gear rises.
		int[] rpms = { 5000, 4000, 3200, 2600, 2100 };
		int time = 1000;
		for (int gear = 0; gear < rpms.length; gear++) {
			// For each gear, up to 1000 sample pairs are sent 50 ms apart until a new ratio is
			// recorded; time keeps growing across gears, so the first pair goes out at 1050, the
			// next at 1100, and later gears carry on from there.
			for (int i = 0; i < 1000 && gears.calibrationData.getRatios().size() <= gear; i++) {
				DemoScreens.send(speed, 40, time += 50);
				DemoScreens.send(rpm, rpms[gear], time);
			}
			assertEquals(gear + 1, gears.calibrationData.getRatios().size());
			// After each recorded gear the directions text reads "Shift".
			assertEquals("Shift", ((TextView) gears.findViewById(R.id.directions)).getText().toString());
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Calibration is complete", shadowOf(done).getTitle().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DemoScreens.idle();
		assertEquals(Activity.RESULT_OK, shadowOf(gears).getResultCode());
		Intent result = shadowOf(gears).getResultIntent();
		GearRatioCalibrationData ratios = result.getParcelableExtra(prefs.getString(R.string.gears_extr));
		assertEquals(5, ratios.getRatios().size());
		// The expected first ratio uses the same percentage formula with 40 and 5000, and is
		// allowed 5% either way.
		double first = GearRatioCalibrationData.percentage(40, 5000);
		assertEquals(first, ((Number) ratios.getRatios().get(0)).doubleValue(), first * 0.05);

		// Restarted and started, then given the result, and only then resumed, as the result
		// reaches an activity before it resumes.
		screen.restart().start();
		shadowOf(prefs).receiveResult(request, Activity.RESULT_OK, result);
		screen.resume();
		DemoScreens.idle();
		assertEquals("Engine Speed", start.getSelectedItem());
		assertEquals("Vehicle Speed", stop.getSelectedItem());
		// After the round trip the threshold is read from the hint, as "7000.0".
		assertEquals("7000.0", threshold.getHint().toString());
		assertEquals(85, ((SeekBar) prefs.findViewById(R.id.seekBar_brightness_day)).getProgress());
		prefs.onBackPressed();
		Preferences saved = shadowOf(prefs).getResultIntent().getParcelableExtra(prefs.getString(R.string.prefs_extr));
		// The five new ratios come back together with the PIDs, threshold and brightness entered
		// before calibrating.
		assertEquals(5, saved.getCalibration().getRatios().size());
		assertEquals(DemoScreens.pid(dashboard, "Engine Speed").getIndex(), saved.getIndexA());
		assertEquals(DemoScreens.pid(dashboard, "Vehicle Speed").getIndex(), saved.getIndexB());
		assertEquals(7000.0, saved.getThresholdA(), 1e-6);
		assertEquals(85, saved.getValueB());
		assertEquals(15, saved.getValueA());
	}
}
