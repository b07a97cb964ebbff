package com.sylano.vivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calnolio.meter.PerfMeter;
import com.sylano.logging.FileLogger;
import com.sylano.services.avi.SCDAQMessage;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.services.avi.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** A DAQ screen in demo mode: its options dialog and its data log. */
@RunWith(RobolectricTestRunner.class)
public class DaqScreenTest {
	private PerfMeter screen;

	@Before
	public void connectInDemoMode() throws Exception {
		// The phone's storage is mounted.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		screen = Robolectric.buildActivity(PerfMeter.class).setup().get();
		Hooks.idleUntil(2000, () -> screen.deviceService != null);
		Hooks.pressDemoMode(screen);
		// Device info, vehicle info, the PIDs, then (the demo device being busy) its DAQ options.
		assertTrue(Hooks.idleUntil(20000, () -> screen.pids != null && screen.getDaqOptions() != null));
	}

	@After
	public void stopTimer() {
		Hooks.stopTimeout();
	}

	@Test
	public void optionsDialogOffersAButtonPerOptionWithSliderOrToggles() throws Exception {
		assertTrue(shadowOf(screen).clickMenuItem(50));
		DaqOptionsDialog dialog = ((DAQBase) screen).optionsDialog;
		assertTrue(dialog.isShowing());
		assertEquals(screen.getDaqOptions().options.size(), dialog.labelViews.size());

		// The first option is a MinMax one: the slider, bounded by its limits, no toggles.
		assertEquals("Engine Rev Limiter", dialog.titleView.getText().toString());
		assertEquals(View.VISIBLE, dialog.seekBar.getVisibility());
		assertEquals(View.GONE, dialog.scrollView.getVisibility());
		assertEquals(6000.0, dialog.seekBar.getValue(), 0.001);
		assertTrue(dialog.setButton.isEnabled());

		// A Select option: one toggle per value, the current one checked, no slider.
		dialog.labelViews.get(2).performClick();
		assertEquals(View.GONE, dialog.seekBar.getVisibility());
		assertEquals(3, dialog.toggleButtons.size());
		assertTrue(dialog.toggleButtons.get(1).isChecked());
		ToggleButton bigger = dialog.toggleButtons.get(2);
		bigger.performClick();
		assertTrue(bigger.isChecked());
		assertFalse(dialog.toggleButtons.get(1).isChecked());
		assertTrue(dialog.setButton.isEnabled());
		dialog.setButton.performClick();
		Hooks.idle();

		// Function complete 8 closes the dialog while it may be dismissed.
		android.os.Message done = android.os.Message.obtain(null, com.sylano.services.avi.MessageType.STATUS.getCode(), 0x55DE, 8);
		Hooks.reply(screen, done);
		assertFalse(dialog.isShowing());
	}

	/** Picks an item of the options menu the screen shows now; false where it shows none such. */
	private boolean pick(int item) throws Exception {
		Hooks.idle();
		Menu menu = Hooks.optionsMenu(screen);
		if (menu.findItem(item) == null) {
			return false;
		}
		assertTrue(menu.performIdentifierAction(item, 0));
		Hooks.idle();
		return true;
	}

	private void recordLog(String name) throws Exception {
		assertTrue(pick(ViewIds.RecordLog));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Enter The Name for the Log", shadowOf(prompt).getMessage().toString());
		((EditText) shadowOf(prompt).getView()).setText(name);
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
	}

	@Test
	public void recordLogWritesTheValuesAsCsvUntilStopAndOverwriteStartsTheFileAnew() throws Exception {
		recordLog("trip1");
		assertTrue(screen.recording);
		// While recording, the menu offers Stop Recording instead.
		assertFalse(pick(ViewIds.RecordLog));

		// Values arrive from the service as DAQ records: a header, then a row per frame.
		SCDAQPid pid = loggedPid();
		// (Frames newer than any a logger of this process saw: the last frame is kept process-wide.)
		broadcast(pid, 5000000, 7);
		broadcast(pid, 5000050, 9);
		assertTrue(pick(ViewIds.StopRecord));
		assertFalse(screen.recording);
		broadcast(pid, 5000100, 11);
		File csv = new File(FileLogger.getFullFolderPath() + "trip1.csv");
		List<String> rows = rowsOf(csv);
		assertEquals(rows.toString(), 3, rows.size());
		assertTrue(rows.get(0), rows.get(0).contains(pid.getName()));
		assertTrue(rows.get(1), rows.get(1).startsWith("0, "));
		assertTrue(rows.get(2), rows.get(2).startsWith("50, "));

		// The same name again asks before overwriting; Yes starts the file anew.
		recordLog("trip1");
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File already exists. Overwrite?", shadowOf(overwrite).getMessage().toString());
		overwrite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		broadcast(pid, 5000200, 7);
		assertTrue(pick(ViewIds.StopRecord));
		rows = rowsOf(csv);
		assertEquals(rows.toString(), 2, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("0, "));
		assertTrue(pick(ViewIds.RecordLog));
	}

	/** The log's column header and the rows below it; fails unless the file has one header. */
	private static List<String> rowsOf(File csv) throws Exception {
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		int header = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("Time (milliseconds), ")) {
				assertEquals(lines.toString(), -1, header);
				header = i;
			}
		}
		return lines.subList(header, lines.size());
	}

	@Test
	public void autoLogStartsAndStopsOnThePreferenceThresholds() throws Exception {
		SCDAQPid pid = loggedPid();
		Preferences prefs = screen.preferences;
		prefs.setFlagB(true);
		prefs.setIndexA(pid.getId());
		prefs.setThresholdA(-1e9);
		prefs.setReverseA(false);
		prefs.setIndexB(pid.getId());
		prefs.setThresholdB(-1e9);
		prefs.setReverseB(true);
		broadcast(pid, 1000, 20);
		assertTrue(screen.recording);
		assertNotNull(screen.recorder);

		// A value below the stop threshold ends the log.
		prefs.setThresholdB(1e9);
		broadcast(pid, 1100, 3);
		assertFalse(screen.recording);

		// With auto-log off nothing starts.
		prefs.setFlagB(false);
		prefs.setThresholdB(-1e9);
		broadcast(pid, 1200, 20);
		assertFalse(screen.recording);
	}

	/** The first loaded PID that has a converter, so its values are decoded and logged. */
	private SCDAQPid loggedPid() {
		for (Object o : screen.pids) {
			SCDAQPid pid = (SCDAQPid) o;
			if (pid.getConverter() != null) {
				return pid;
			}
		}
		throw new AssertionError("no PID with a converter");
	}

	private void broadcast(SCDAQPid pid, int timestamp, int raw) {
		// A 'DA' record: type, data length, timestamp, then the data at the PID's offset.
		byte[] record = new byte[12 + 64];
		record[0] = 'D';
		record[1] = 'A';
		record[2] = (byte) pid.getCategory();
		record[6] = 64;
		record[8] = (byte) (timestamp >> 24);
		record[9] = (byte) (timestamp >> 16);
		record[10] = (byte) (timestamp >> 8);
		record[11] = (byte) timestamp;
		record[12 + pid.getDataOffset()] = (byte) raw;
		Intent intent = new Intent("com.sylano.services.avi.DAQMessage").addCategory("com.sylano.services.avi.DAQCategory")
				.putExtra("com.sylano.services.avi.DAQExtra", new SCDAQMessage(record));
		screen.sendBroadcast(intent);
		Hooks.idle();
	}
}
