/*
 * Runs DtcSpy as the wheel opens it, either switched to demo mode, where the service reads the
 * demo ECM, BCM and ABS codes, or connected to a StandInDongle that serves harley_dtc.xml. open
 * builds the screen and waits for its service; openInDemoMode then presses Demo Mode and waits for
 * the code adapter. The helpers find a group by ECU name, collect web searches over a time window,
 * and wait for a fresh "DTCs Cleared" dialog. The timeout timer is stopped after every test.
 */
package com.calnolio.dtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calnolio.mobile.R;
import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.CommCommand;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;
import com.sylano.vivid.Hooks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;

/**
 * The trouble-code screen opened as the wheel opens it, in demo mode (the connect prompt's Demo
 * Mode button: the service reads the demo DTC document, ECM, BCM, ABS) or connected to the stand-in
 * dongle.
 */
@RunWith(RobolectricTestRunner.class)
public class DtcSpyTest {
	/**
	 * Set by open, which each test calls before touching the screen.
	 */
	private DtcSpy spy;

	private void open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DtcSpy.class)
				.putExtra("LAUNCHED_FROM_WHEEL", true);
		spy = Robolectric.buildActivity(DtcSpy.class, intent).setup().get();
		// The screen is usable only once its service is bound; 3 s is the limit.
		assertTrue(Hooks.idleUntil(3000, () -> spy.deviceService != null));
	}

	private void openInDemoMode() throws Exception {
		open();
		Hooks.pressDemoMode(spy);
		// The adapter appears only after the codes have been read.
		assertTrue(Hooks.idleUntil(8000, () -> spy.adapter != null));
	}

	@After
	public void stopTimer() {
		// Runs after every test, pass or fail.
		Hooks.stopTimeout();
	}

	/**
	 * Group order is not asserted, so indexes are looked up by ECU name; an unknown name fails the
	 * test.
	 */
	private int group(String ecu) {
		for (int g = 0; g < spy.adapter.getGroupCount(); g++) {
			if (ecu.equals(spy.adapter.getGroup(g))) {
				return g;
			}
		}
		throw new AssertionError("no group " + ecu);
	}

	/** The web searches the screen started within this time (its search task runs in the background). */
	private List<Intent> webSearches(long millis) throws Exception {
		List<Intent> found = new ArrayList<>();
		long end = System.currentTimeMillis() + millis;
		// The loop runs for the whole window even after a search is found, so a duplicate started
		// late is still counted.
		while (System.currentTimeMillis() < end) {
			// The condition never holds, so each pass waits out its 20 ms before the started
			// activities are drained.
			Hooks.idleUntil(20, () -> false);
			Intent started;
			while ((started = shadowOf(spy).getNextStartedActivity()) != null) {
				if ("android.intent.action.WEB_SEARCH".equals(started.getAction())) {
					found.add(started);
				}
			}
		}
		return found;
	}

	/**
	 * before is the dialog of an earlier clear, or null; only a different dialog with this title
	 * counts, so a stale one cannot satisfy a second clear.
	 */
	private AlertDialog cleared(AlertDialog before) throws Exception {
		assertTrue(Hooks.idleUntil(10000, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && "DTCs Cleared".equals(String.valueOf(shadowOf(d).getTitle()));
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void readListsCodesByEcuAndSearchesTheSelectedOne() throws Exception {
		openInDemoMode();
		// Compared as sets, so the group order does not matter.
		assertEquals(new HashSet<>(Arrays.asList("ECM", "BCM", "ABS")),
				new HashSet<>(Arrays.asList(spy.adapter.groupNames)));
		int ecm = group("ECM");
		// The ECM group is expected to be expanded when the codes load.
		assertTrue(spy.expandableList.isGroupExpanded(ecm));
		assertEquals(2, spy.adapter.getChildrenCount(ecm));
		// A null convert view makes the adapter build a new row.
		View first = spy.adapter.getChildView(ecm, 0, false, null, spy.expandableList);
		assertEquals("P0131", text(first, R.id.dtc_name));
		assertEquals("Front O2 sensor low", text(first, R.id.dtc_msg));
		assertEquals("Current", text(first, R.id.dtc_type));
		assertEquals("P0562", text(spy.adapter.getChildView(ecm, 1, true, null, spy.expandableList), R.id.dtc_name));


		int abs = group("ABS");
		// performItemClick takes a flat list position, so the packed child position of the first
		// ABS code is converted first.
		int flat = spy.expandableList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(abs, 0));
		spy.expandableList.performItemClick(null, flat, 0);
		spy.findViewById(R.id.search_codes).performClick();
		List<Intent> searches = webSearches(2000);
		assertEquals("one search per click", 1, searches.size());
		// The query is the code's system name, the code and "DTC".
		assertEquals("Harley C1014 DTC", searches.get(0).getStringExtra("query"));
	}

	@Test
	public void clearIsConfirmedAndReadDtcReadsAgainDoneCloses() throws Exception {
		openInDemoMode();
		spy.findViewById(R.id.clear_codes).performClick();
		AlertDialog cleared = cleared(null);
		// After a clear the list holds no groups.
		assertEquals(0, spy.expandableList.getExpandableListAdapter().getGroupCount());
		assertEquals("DONE", cleared.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("READ DTC", cleared.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		// READ DTC reads the codes again, bringing back all three ECU groups.
		cleared.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(Hooks.idleUntil(10000, () -> spy.expandableList.getExpandableListAdapter().getGroupCount() == 3));
		// The read's own completion is no clear: no second "DTCs Cleared".
		assertFalse(Hooks.idleUntil(1000, () -> "DTCs Cleared".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))
				&& ShadowAlertDialog.getLatestAlertDialog() != cleared));

		// A second clear must raise a new dialog; its DONE button closes the screen.
		spy.findViewById(R.id.clear_codes).performClick();
		cleared(cleared).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		assertTrue(spy.isFinishing());
		assertEquals(0, spy.expandableList.getExpandableListAdapter().getGroupCount());
	}

	@Test
	@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
	public void aPromptFromTheDeviceDuringTheReadIsAnswered() throws Exception {
		String dtcs;
		// The whole asset is read as one string through the \A delimiter.
		try (Scanner in = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("harley_dtc.xml"), "UTF-8")) {
			dtcs = in.useDelimiter("\\A").next();
		}
		// The dongle answers READ_DTC with the document and first sends the ignition prompt for
		// that command.
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:77")
				.document(CommCommand.READ_DTC, dtcs)
				.prompt(CommCommand.READ_DTC, AddressUtil.OK_TO_CONTINUE, 7, "Turn the Ignition ON Do NOT START Engine");
		// Opened without demo mode, so the screen works through the paired dongle.
		open();
		assertTrue("prompt shown", Hooks.idleUntil(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("Turn the Ignition ON")));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt cannot be dismissed without an answer, and none has reached the dongle yet.
		assertFalse(shadowOf(prompt).isCancelable());
		assertTrue(dongle.promptAnswers().isEmpty());

		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		assertTrue("answered", Hooks.idleUntil(5000, () -> !dongle.promptAnswers().isEmpty()));
		// The positive button sends exactly one answer, 1.
		assertEquals(Arrays.asList(1), dongle.promptAnswers());
		// The read completes only after the answer, with the three ECU groups.
		assertTrue("codes read after the answer", Hooks.idleUntil(10000, () -> spy.adapter != null && spy.adapter.getGroupCount() == 3));
	}
}
