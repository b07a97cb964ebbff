/*
 * Shows live vehicle values on gauges spread over the pages of a ViewFlipper, with one pid table
 * per page for up to four pages. On each horizontal fling, loadPids collects the gauge view ids on
 * the new page into pidSelection and loads that page's id and label arrays. setupScreen then
 * resolves those entries against the available pids, falling back through the candidate pid
 * groups, and builds a fresh config that sendConfig hands to the device service. Incoming values
 * reach onPidValue, which maps a pid id back to its gauge view through pidSelection.
 * onActivityResult swaps the pid of the gauge named by replacingGaugeId and copies the table back
 * into the per-page arrays; saveLayout writes those arrays to a private file and onCreate reads
 * them back.
 */
package com.calnolio.perf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sylano.gauges.GaugeBase;
import com.sylano.gauges.MultiLineGraphGauge;
import com.sylano.gauges.NewBarGauge;
import com.sylano.gauges.NewBoxGauge;
import com.sylano.gauges.NewRoundGauge;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQConfigPid;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.ActivityLauncherTask;
import com.sylano.vivid.DAQBase;
import com.calnolio.mobile.R;
import com.calnolio.prefs.PreferencesActivity;
import com.fenvolio.sharedcontrols.MultiScreenIndicator;
import com.fenvolio.sharedcontrols.TickerThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * currentScreen indexes both the flipper page and the per-page arrays below. Only pages 0 to 3
 * have tables, so loadPids and setupScreen pick no case for any higher page.
 */
public class PerfActivity extends DAQBase implements GestureDetector.OnGestureListener {

	public boolean dirty = false;

	int counter = 0;

	/**
	 * Handler that each TickerThread started by loadPids for pages 2 and 3 drives.
	 */
	private Handler refreshHandler = new GaugeRefreshHandler(this);
	/**
	 * Only the most recent ticker is kept. loadPids sets its running flag to false before any page
	 * change, so at most one ticker the activity started keeps running.
	 */
	private TickerThread pidPoller;

	int slotCounter = 0;

	/**
	 * onFling sets touchConsumed; dispatchTouchEvent clears it before each event and reads it
	 * after the detector has run.
	 */
	protected boolean touchConsumed = false, flinging = false;

	/**
	 * Upper-cased OEM name. setupScreen sets it from the device info, onCreate reads it from the
	 * layout file and saveLayout writes it; every harley* versus plain-array choice depends on it.
	 */
	private String vehicleType = "";

	/**
	 * View id of the gauge whose pid onActivityResult replaces; it is matched against
	 * pidSelection's ids.
	 */
	int replacingGaugeId = 0;

	Button button = null;

	ViewGroup screenView = null;

	int currentScreen = 0;

	ViewFlipper screenFlipper;

	// candidate pid groups searched for a replacement when a gauge's pid is not available
	long[][] primaryPidGroups = {
			{ 4447L },
			{ 4387L, 15L },
			{ 4880L, 92L },
			{ 4409L, 5L },
			{ 5185L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ pidKey(109, 40) },
			{ 132L },
			{ 70L } };

	/**
	 * Second and third fallback for page 1 in setupScreen. findAvailablePid tries the groups in
	 * order and the members of each group in order.
	 */
	long[][] harleyPidGroups = { { 11L },
			{ 5109L },
			{ 10L },
			{ 4447L },
			{ pidKey(109, 24), 89L, 34L, 35L },
			{ 4545L, 13L },
			{ 4453L, 12L },
			{ 17L, 71L, 72L, 73L, 74L, 75L, 69L, 90L },
			{ 5185L },
			{ 2508L, 93L, 14L },
			{ 4L, 67L },
			{ 98L, 99L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ 16L },
			{ 5137L },
			{ 5138L },
			{ pidKey(110, 8), pidKey(110, 24) },
			{ 94L },
			{ 47L },
			{ 66L },
			{ pidKey(6, 0), pidKey(6, 8), pidKey(8, 0), pidKey(8, 8) },
			{ pidKey(7, 0), pidKey(7, 8), pidKey(9, 0), pidKey(9, 8) },
			{ 51L },
	};

	/**
	 * First choice for page 2 and last fallback for page 3 in setupScreen.
	 */
	long[][] shortPidGroups = { { 11L },
			{ 5109L },
			{ 10L },
			{ 4447L },
			{ pidKey(109, 24), 89L, 34L, 35L } };

	/**
	 * Second and third fallback for page 2 in setupScreen.
	 */
	long[][] extendedPidGroups = { { 4447L },
			{ 4387L, 15L },
			{ 4880L, 92L },
			{ 4409L, 5L },
			{ 5185L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ pidKey(109, 40) },
			{ 132L },
			{ 70L },
			{ 4545L, 13L },
			{ 4453L, 12L },
			{ 17L, 71L, 72L, 73L, 74L, 75L, 69L, 90L },
			{ 5185L },
			{ 2508L, 93L, 14L },
			{ 4L, 67L },
			{ 98L, 99L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ 16L },
			{ 5137L },
			{ 5138L },
			{ pidKey(110, 8), pidKey(110, 24) },
			{ 94L },
			{ 47L },
			{ 66L },
			{ pidKey(6, 0), pidKey(6, 8), pidKey(8, 0), pidKey(8, 8) },
			{ pidKey(7, 0), pidKey(7, 8), pidKey(9, 0), pidKey(9, 8) },
			{ 51L },
	};

	/**
	 * First choice for pages 0 and 3 in setupScreen.
	 */
	long[][] screenPidGroups = { { 4545L, 13L },
			{ 4453L, 12L },
			{ 17L, 71L, 72L, 73L, 74L, 75L, 69L, 90L },
			{ 5185L },
			{ 2508L, 93L, 14L },
			{ 4L, 67L },
			{ 98L, 99L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ 16L },
			{ 5137L },
			{ 5138L },
			{ pidKey(110, 8), pidKey(110, 24) },
			{ 94L },
			{ 47L },
			{ 66L },
			{ pidKey(6, 0), pidKey(6, 8), pidKey(8, 0), pidKey(8, 8) },
			{ pidKey(7, 0), pidKey(7, 8), pidKey(9, 0), pidKey(9, 8) } };

	/**
	 * Second and third fallback for page 0 in setupScreen.
	 */
	long[][] alternatePidGroups = { { 11L },
			{ 5109L },
			{ 10L },
			{ 4447L },
			{ pidKey(109, 24), 89L, 34L, 35L },
			{ 4447L },
			{ 4387L, 15L },
			{ 4880L, 92L },
			{ 4409L, 5L },
			{ 5185L },
			{ pidKey(116, 8), pidKey(116, 24) },
			{ pidKey(109, 40) },
			{ 132L },
			{ 70L },
			{ 51L },
	};

	/**
	 * updateGauge indexes this by gauge position for bar shaders, and setupScreen cycles through
	 * it with colorIndex for graph lines. Five entries cover the five-gauge pages.
	 */
	int[] shaderColors = { 0xFF00CD00, Color.BLUE, Color.RED,
			Color.YELLOW, 0xFFE23500 };
	/**
	 * Next graph line colour. It wraps to 0 after the last colour, and loadPids resets it when
	 * pages 1 and 2 are entered.
	 */
	int colorIndex = 0;
	// labels are populated with the descriptions
	String[] primaryLabels = { "Vehicle Speed", "Throttle Position", "RPM",
			"Load", "MAF" };
	/**
	 * Parallel to primaryLabels; entry i belongs to the i-th gauge in collectGauges order. An
	 * entry may hold either a pid id or a pid number, because setupScreen accepts a match on getId
	 * or on getPidNumber.
	 */
	int[] primaryIds = { 13, 17, 12, 4, 16 };
	String[] secondaryLabels = { "Timing", "Intake Temperature",
			"Coolant Temperature", "Manifold ABS Pres.", "Fuel Pressure" };
	int[] secondaryIds = { 14, 15, 5, 11, 10 };

	String[] tertiaryLabels = { "Fuel Pres.", "Load", "Engine Gas Temp.",
			"Catalyst", "Boost" };
	int[] tertiaryIds = { 10, 4, 78, 60, 112 };

	/**
	 * Page 3 has four entries, one fewer than the other pages.
	 */
	int[] quaternaryIds = { 17, 11, 12, 4, };
	String[] quaternaryLabels = { "Throttle Position", "Manifold ABS Pres",
			"RPM", "Load" };

	/**
	 * Per-page checked flags for each gauge slot. onCreate restores them from the layout file, and
	 * setupScreen applies them to the matching pids with setChecked.
	 */
	boolean[] harleyChecked0 = { false, false, false, false, false };
	boolean[] harleyChecked1 = { false, false, false, false, false };
	boolean[] harleyChecked2 = { false, false, false, false, false };
	boolean[] harleyChecked3 = { false, false, false, false, false };

	boolean firstRun = true;

	/**
	 * On the OEM branch, setupScreen finds pids by exact name match against these labels, so each
	 * label must equal a pid's getName text.
	 */
	String[] harleyLabels0 = { "Vehicle Speed",
			"Manifold Absolute Pressure", "Engine Speed",
			"Desired Air Fuel", "Engine Temperature" };
	String[] harleyLabels1 = { "Manifold Absolute Pressure", "Engine Speed",
			"Spark Advance Front", "Spark Knock Retard Front",
			"Intake Air Temperature" };
	String[] harleyLabels2 = { "Desired Air Fuel", "Spark Advance Rear",
			"Spark Advance Front", "Manifold Absolute Pressure" };
	String[] harleyLabels3 = { "Desired Air Fuel", "Spark Advance Rear",
			"Spark Advance Front", "Manifold Absolute Pressure" };

	//Table of the gauge view ids with the pid ids and labels shown on them
	PidTable pidSelection = null;

	/**
	 * Number of flipper pages; onFling wraps currentScreen within 0 to screenCount - 1.
	 */
	int screenCount = 0;
	MultiScreenIndicator screenIndicator = null;
	/**
	 * Line graph on the current page, if collectGauges found one. It has no slot in pidSelection's
	 * ids and is cleared when page 1 is entered.
	 */
	MultiLineGraphGauge graph;

	/**
	 * The order here matters: ids must be set before setupScreen, because updateGauge reads
	 * getIds()[i], and setupScreen must run before sendConfig, because it builds the config that
	 * is sent.
	 */
	private void loadPids() {
		if (ViewGroup.class.isInstance(screenFlipper.getChildAt(currentScreen))) {
			screenView = (ViewGroup) screenFlipper.getChildAt(currentScreen);
		} else {
			screenView = null;
		}
		
		// The gauge ids come out in depth-first layout order, and that order fixes which table
		// position drives which gauge.
		ArrayList<Integer> temp = new ArrayList<Integer>();
		collectGauges(screenView, temp);
		screenIndicator.setCurrentScreen(currentScreen);
		int[] c = new int[temp.size()];

		for (int i = 0; i < temp.size(); i++) {

			c[i] = temp.get(i).intValue();

		}

		pidSelection.setIds(c.clone());
		// The ticker of the screen being left stops; screens 2 and 3 start their own below.
		if (pidPoller != null) {
			pidPoller.running = false;
		}

		switch (currentScreen) {
		case 0:

			pidSelection.setTable(primaryIds, primaryLabels);
			break;
		case 1:
			colorIndex = 0;
			// This runs after collectGauges, so even if page 1 holds a graph, page 1 never feeds
			// one.
			graph = null;
			pidSelection.setTable(secondaryIds, secondaryLabels);
			break;
		case 2:
			colorIndex = 0;
			pidSelection.setTable(tertiaryIds, tertiaryLabels);
			// Screens 2 and 3 start a fresh TickerThread driving refreshHandler on every visit.
			pidPoller = new TickerThread(refreshHandler);
			pidPoller.start();
			break;
		case 3:
			pidSelection.setTable(quaternaryIds, quaternaryLabels);
			pidPoller = new TickerThread(refreshHandler);
			pidPoller.start();
			break;
		}

		setupScreen(currentScreen);

		// send the new config to the service
		sendConfig();
	}

	/**
	 * Returns the id of the first pid, taken group by group, that findPid resolves and that
	 * currentIds does not already hold, or -1 if there is none. Example: for {{4545L, 13L}, ...},
	 * if findPid(4545L) gives a pid already in currentIds and findPid(13L) gives an unused pid
	 * with id 7, the result is 7 and no later group is examined.
	 */
	private int findAvailablePid(long[][] groups, int[] currentIds) {
		int pid = -1;
		first: for (int i = 0; i < groups.length; i++) {
			// for each group try to find a unique pid by iterating over the group
			// and select first one that is unused

			for (int j = 0; j < groups[i].length; j++) {
				// get the pid represented by this group
				// and see if it is being used by the table

				SCDAQPid tempPid = findPid(groups[i][j]);

				// A group member that findPid cannot resolve is skipped rather than ending the
				// search.
				if (tempPid != null) {

					if (!containsPid(tempPid, currentIds)) {
						// if it's not in use break out of both loops and return
						// the pid added to the gauge

						pid = tempPid.getId();
						// The labelled break leaves both loops, so the first free match wins.
						break first;
					}
				}
			}

		}
		return pid;
	}

	/**
	 * i is the gauge's position in pidSelection's ids, so setIds must already have run for the
	 * current page. A gauge id that findViewById does not resolve is skipped.
	 */
	private void updateGauge(int i, SCDAQPid pid) {
		// copy limits, labels, units and format of the pid to the gauge
		GaugeBase gb = (GaugeBase) findViewById(pidSelection.getIds()[i]);

		if (gb != null) {

			gb.setLimits(
					(Float.valueOf(pid.getLimit().getMin())).floatValue(),
					(Float.valueOf(pid.getLimit().getMax())).floatValue());
			gb.setLabels(pid.getName(), pid.getShortName());
			gb.setUnits(pid.getUnits());
			// Vehicle Speed always shows no decimals, whatever format string the pid carries.
			if (pid.getName().contentEquals("Vehicle Speed")) {
				gb.setFormatString("%2.0f");
			} else {
				gb.setFormatString(pid.getFormatString());

			}
			// On page 2, each box gauge also adds a graph series for its pid, drawn in the gauge's
			// own text colour.
			if (currentScreen == 2) {
				if (NewBoxGauge.class.isInstance(gb)) {
					NewBoxGauge boxGauge = (NewBoxGauge) gb;
					if ((currentScreen == 2) && (graph != null)) {
						int index = graph.addSeries(pid.getName(),
								Float.valueOf(pid.getLimit().getMin()).doubleValue(),
								Float.valueOf(pid.getLimit().getMax()).doubleValue());
						graph.setLineColor(index, boxGauge.getTextColor());

						if (colorIndex >= shaderColors.length) {
							colorIndex = 0;
						}
					}
				}
			}

			// For gauges that are not bar gauges the cast fails, and their shader is left as it
			// is.
			try {
				// this will fail for non gauges like the plot
				NewBarGauge bar = NewBarGauge.class
				.cast(gb);
				bar.setShader(shaderColors[i]);
			} catch (ClassCastException e) {

			}

		}
	}

	/**
	 * Runs its body only while pidSelection is null, building page 0's table from the default
	 * primary arrays and the screenView found by onCreate. Later calls do nothing, and loadPids
	 * takes over page changes.
	 */
	@Override
	protected final void buildGaugeMap() {
		if (pidSelection == null) {
			pidSelection = new PidTable();
			pidSelection.setTable(primaryIds, primaryLabels);

			ArrayList<Integer> temp = new ArrayList<Integer>();
			collectGauges(screenView, temp);
			int[] c = new int[temp.size()];

			for (int i = 0; i < temp.size(); i++) {

				c[i] = temp.get(i).intValue();

			}

			pidSelection.setIds(c);
			currentScreen = 0;
			setupScreen(currentScreen);

		}
	}

	/**
	 * Any failure to reach the service is swallowed, so the config built by setupScreen is simply
	 * not applied.
	 */
	@Override
	protected final void sendConfig() {
		try {
			deviceService.applyConfig(config);
		} catch (Exception e) {
		}
	}

	/**
	 * Gets its result by a linear search of pidSelection.values for the pid's id, then uses the
	 * view id at the same index. If no entry matches, position stays 0 and the lookup uses view id
	 * 0.
	 */
	@Override
	protected final void onPidValue(SCDAQPid pid, double value) {
		// update the value in the gauge
		try {
			GaugeBase gb = null;
			int position = 0;
			PidTable pidTable = pidSelection;
			int tpid = pid.getId();

			for (int i = 0; i < pidTable.ids.length; i++) {
				if (pidTable.values[i] == tpid) {
					position = pidTable.ids[i];
					break;
				}
			}

			gb = (GaugeBase) findViewById(position);

			if (gb != null) {
				gb.setCurrentValue(value);

				// On page 2 the value is also plotted under the pid's name, so the graph series
				// names must match the pid names.
				if ((currentScreen == 2) && (graph != null)) {

					graph.addValue(pid.getName(), value,
							pid.getTimestamp());

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Walks the view tree depth first in child order, appending gauge ids and recursing into
	 * nested groups. Bar and round gauges always get the long-click listener; box gauges get it
	 * too, and so does any gauge at all while on page 2, including the graph.
	 */
	private void collectGauges(ViewGroup container, ArrayList<Integer> temp) {

		for (int i = 0; i < container.getChildCount(); i++) {

			if (GaugeBase.class.isInstance(container.getChildAt(i))) {

				if (NewBarGauge.class.isInstance(container.getChildAt(i))
						|| NewRoundGauge.class.isInstance(container.getChildAt(i))) {
					container.getChildAt(i).setOnLongClickListener(
							longClickListener);
				} else if (NewBoxGauge.class.isInstance(container.getChildAt(i))
						|| currentScreen == 2) {
					container.getChildAt(i).setOnLongClickListener(
							longClickListener);
				}
				// The graph is remembered but left out of temp, so the table positions count only
				// value gauges.
				if (MultiLineGraphGauge.class.isInstance(container.getChildAt(i))) {
					graph = (MultiLineGraphGauge) container.getChildAt(i);
				} else {
					temp.add(Integer.valueOf(container.getChildAt(i).getId()));
				}
			} else if (ViewGroup.class.isInstance(container.getChildAt(i))) {
				collectGauges((ViewGroup) container.getChildAt(i), temp);
			}
		}

	}

	/**
	 * Returns false for a null pid, so an unknown id counts as not in use.
	 */
	private static boolean containsPid(SCDAQPid pid, int[] currentIds) {
		// check whether the id of the pid is already in the given ids
		boolean contains = false;
		if (pid != null) {
			for (int i = 0; i < currentIds.length; i++) {
				if (pid.getId() == currentIds[i]) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}

	/**
	 * Rebuilds config from scratch, which drops every pid that an earlier page asked for. It then
	 * resolves this page's table and refreshes each gauge. The table ends up holding the resolved
	 * pid ids and their names.
	 */
	private void setupScreen(int screen) {
		boolean[] harleyChecked = null;
		try {
			// With no device info the call chain throws NullPointerException, and the OEM branch
			// is taken by default.
			vehicleType = getDeviceInfo().getOem().toUpperCase();
		} catch (NullPointerException e) {

			vehicleType = "HARLEY";
		}
		config = new SCDAQConfig();
		int[] newIds;
		String[] newLabels;

		// OEM branch: pids are looked up by name from the harley* labels, not by the stored ids.
		if (vehicleType.contentEquals("HARLEY")) {
			String[] harleyLabels = null;
			switch (currentScreen) {
			case 0:
				harleyLabels = harleyLabels0;
				harleyChecked = harleyChecked0;
				break;
			case 1:
				harleyLabels = harleyLabels1;
				harleyChecked = harleyChecked1;
				break;
			case 2:
				harleyLabels = harleyLabels2;
				harleyChecked = harleyChecked2;
				break;
			case 3:
				harleyLabels = harleyLabels3;
				harleyChecked = harleyChecked3;
				break;
			}
			int[] tempIds = new int[harleyLabels.length];
			for (int i = 0; i < harleyLabels.length; i++) {
				// There is no break here, so when several pids share a name the last one in pids
				// wins. A label that matches no pid leaves id 0 at that position.
				for (SCDAQPid p : (List<SCDAQPid>) pids) {
					if (p.getName().contentEquals(harleyLabels[i])) {
						p.setChecked(harleyChecked[i]);
						tempIds[i] = p.getId();
					}
				}
			}

			newIds = tempIds;
			newLabels = new String[harleyLabels.length];
			for (int i = 0; i < newLabels.length; i++) {
				SCDAQPid p;
				// Each position is set up on its own; a failure is printed and the remaining
				// gauges are still configured.
				try {
					p = findPidById(newIds[i]);
					newLabels[i] = p.getName();
					updateGauge(i, p);
					config.addPids(p.getConfigPids());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			// The entries of c are rewritten in place as they are resolved.
			int[] c = pidSelection.getValues();

			for (int j = 0; j < c.length; j++) { // iterate over all values in the table

				boolean found = false;
				// A value equal to some pid's getPidNumber is turned into that pid's getId. For
				// example, if a table value of 13 matches a pid's getPidNumber(), it becomes that
				// pid's id.
				for (SCDAQPid p : (List<SCDAQPid>) pids) {

					if (p.getId() == c[j]) {
						found = true;
					} else if (p.getPidNumber() == c[j]) {
						found = true;
						c[j] = p.getId();
					}
				}
				if (!found) {
					// The snapshot still holds the unresolved value, so a pid with that same id
					// would not be picked as the replacement.
					int[] tempCurrentIds = c.clone();
					long[][] pidGroups1 = null;
					long[][] pidGroups2 = null;
					long[][] pidGroups3 = null;
					// if it reaches this point then a new id must be found
					switch (screen) {
					case 0:
						pidGroups1 = screenPidGroups;
						pidGroups2 = alternatePidGroups;
						pidGroups3 = alternatePidGroups;
						break;
					case 1:
						pidGroups1 = primaryPidGroups;
						pidGroups2 = harleyPidGroups;
						pidGroups3 = harleyPidGroups;
						break;
					case 2:
						pidGroups1 = shortPidGroups;

						pidGroups2 = extendedPidGroups;
						pidGroups3 = extendedPidGroups;
						break;
					case 3:
						pidGroups1 = screenPidGroups;
						pidGroups2 = primaryPidGroups;
						pidGroups3 = shortPidGroups;
						break;

					}
					int temp = findAvailablePid(pidGroups1, tempCurrentIds);
					if (temp == -1) {
						temp = findAvailablePid(pidGroups2, tempCurrentIds);
						if (temp == -1) {
							temp = findAvailablePid(pidGroups3, tempCurrentIds);
						}
					}
					// If all three searches fail, the slot holds -1, and the setup loop below then
					// fails for it and prints the exception.
					c[j] = temp;

				}
			}
			newIds = c;
			newLabels = new String[c.length];
			for (int i = 0; i < newLabels.length; i++) {
				SCDAQPid p;
				try {
					p = findPidById(newIds[i]);
					newLabels[i] = p.getName();
					updateGauge(i, p);
					config.addPids(p.getConfigPids());

					// Each page-2 pid gets a graph line. Colours are taken in order with
					// wrap-around: starting from colorIndex 0, five pids use colours 0 to 4 and
					// the next one uses 0 again.
					if ((screen == 2) && (graph != null)) {
						int index = graph.addSeries(p.getName(), Float.valueOf(p.getLimit().getMin()).doubleValue(), Float.valueOf(p.getLimit().getMax()).doubleValue());
						graph.setLineColor(index, shaderColors[colorIndex]);
						colorIndex++;
						if (colorIndex >= shaderColors.length) {
							colorIndex = 0;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		pidSelection.setTable(newIds, newLabels);
	}

	// the gesture detector sees every touch first; a fling it consumed is not passed on to the views
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returns false without dispatching while gestureDetector is still null, which holds until
		// onCreate creates it.
		boolean result = false;
		if (gestureDetector != null) {
			// Clearing the flag first means a fling handled during an earlier event cannot swallow
			// later touches.
			if (touchConsumed) {
				touchConsumed = false;
			}
			gestureDetector.onTouchEvent(event);
			result = touchConsumed ? true : super.dispatchTouchEvent(event);
		}
		return result;
	}

	/**
	 * Two request codes are handled. For 52959624, resultCode carries the chosen pid id rather
	 * than an activity result; for 74565, data carries the edited preferences.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 52959624) {
			if (resultCode >= 0) {
				firstRun = false;
				//search the table to find if this pid is already in use
				boolean found = false;
				// findPidById of an unknown id gives null, and containsPid treats that as not in
				// use. If the loop below then finds no pid with that id, the method falls through
				// to the final return without changing anything.
				found = containsPid(findPidById(resultCode), pidSelection.values);
				if (!found) {

					for (SCDAQPid pid : (List<SCDAQPid>) pids) {
						if (pid.getId() == resultCode) {
							int gid = replacingGaugeId;
							int index = 0;
							int[] temp = pidSelection.getIds();
							// The old pid id is read before values[i] is overwritten, because the
							// graph series and config removal below need it.
							int oldPidId = pidSelection.getValue(gid);
							for (int i = 0; i < temp.length; i++) {
								if (gid == temp[i]) {
									GaugeBase gb = (GaugeBase) findViewById(gid);

									int oldIndex = 0;
									// On page 2 the old pid's series is replaced by one for the
									// new pid, and the new line keeps the old series' colour.
									if (currentScreen == 2) {
										oldIndex = graph.getSeriesColor(findPidById(oldPidId).getName());
										graph.removeSeries(findPidById(oldPidId).getName());
										index = graph.addSeries(pid.getName(), Float.valueOf(pid.getLimit().getMin()).doubleValue(), Float.valueOf(pid.getLimit().getMax()).doubleValue());
										graph.setLineColor(index, oldIndex);
									}

									pidSelection.values[i] = pid.getId();
									pidSelection.labels[i] = pid.getName();


									gb.setLabels(pid.getName(), pid.getShortName());
									gb.setFormatString(pid.getFormatString());
									gb.setUnits(pid.getUnits());
									gb.setLimits(
											(Float.valueOf(pid
													.getLimit().getMin()))
													.floatValue(),
													(Float.valueOf(pid
															.getLimit().getMax()))
															.floatValue());
									try {
										// Until the first real value arrives, the gauge shows the
										// new pid's minimum.
										gb.setCurrentValue(pid.getLimit().getMin());
									} catch (Exception e) {
										e.printStackTrace();
									}

									// update config
									config.removePid(oldPidId);
									//add pid to config
									config.addPid((SCDAQConfigPid) pid.getConfigPids().get(0));
									break;
								}

							}

							// The edited table is copied back into the per-page arrays, so the
							// change survives the next flip and is what saveLayout writes. On the
							// OEM branch the labels go to the harley* arrays while the ids go to
							// the plain id arrays.
							if (vehicleType.contentEquals("HARLEY")) {
								switch (currentScreen) {
								case 0:
									harleyLabels0 = pidSelection.labels
									.clone();
									primaryIds = pidSelection.values.clone();
									break;
								case 1:
									harleyLabels1 = pidSelection.labels
									.clone();
									secondaryIds = pidSelection.values
									.clone();
									break;
								case 2:
									harleyLabels2 = pidSelection.labels
									.clone();
									tertiaryIds = pidSelection.values
									.clone();
									break;
								case 3:
									harleyLabels3 = pidSelection.labels
									.clone();

									quaternaryIds = pidSelection.values
									.clone();
									break;
								}
							} else {
								switch (currentScreen) {
								case 0:
									primaryLabels = pidSelection.labels
									.clone();
									primaryIds = pidSelection.values.clone();
									break;
								case 1:
									secondaryLabels = pidSelection.labels
									.clone();
									secondaryIds = pidSelection.values
									.clone();
									break;
								case 2:
									tertiaryLabels = pidSelection.labels
									.clone();
									tertiaryIds = pidSelection.values
									.clone();
									break;
								case 3:
									quaternaryLabels = pidSelection.labels
									.clone();
									quaternaryIds = pidSelection.values
									.clone();
									break;
								}
							}

							return;

						}
					}
				} else {
					Toast.makeText(this,
							"This PID is already selected please select another",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "Pid ID : " + resultCode + " is not valid",
						Toast.LENGTH_SHORT).show();
			}
			return;
		} else if ((resultCode == Activity.RESULT_OK) && (requestCode == 74565)) {
			try {
				// If there is no result intent or extra, the NullPointerException is ignored and
				// the preferences stay unchanged.
				this.preferences = (Preferences) data.getParcelableExtra(getResources().getString(R.string.prefs_extr));
				this.deviceService.savePreferences(preferences);
			} catch (NullPointerException e) {

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * The gesture detector is created last, so dispatchTouchEvent only starts routing touches once
	 * setup is complete.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newnewperf);
		screenFlipper = findViewById(R.id.viewFlipper1);
		this.useExtraPids = true;


		// getCurrentView is the flipper's first page at this point; a page that is not a
		// LinearLayout leaves screenView null.
		if (View.class.isInstance(screenFlipper.getCurrentView()) &&
				LinearLayout.class.isInstance(screenFlipper.getCurrentView())) {
			screenView = (LinearLayout) screenFlipper.getCurrentView();
		} else {
			screenView = null;
		}
		// The layout file holds the vehicle type on one line, then four sections, one per screen.
		// Each section is an int count followed by that many entries of pid id (int), checked flag
		// (boolean) and label (line). This must stay in step with saveLayout. Any
		// failure, including a missing file, is ignored and the built-in defaults stay. A count
		// above the array length (5, or 4 for the last screen) throws midway and leaves the arrays
		// partly overwritten.
		try {
			FileInputStream fis = this.openFileInput(layoutFileName);
			if (fis != null) {
				DataInputStream dis = new DataInputStream(fis);

				vehicleType = dis.readLine();
				int[] tempIds = primaryIds;

				for (int i = 0; i < 4; i++) {
					int q = dis.readInt();
					for (int j = 0; j < q; j++) {
						int pidId = dis.readInt();
						boolean checked = dis.readBoolean();
						String label = dis.readLine();

						switch (i) {
						case 0:
							primaryIds[j] = pidId;
							primaryLabels[j] = label;
							harleyChecked0[j] = checked;
							// Saved labels go into the harley* arrays only when the file's vehicle
							// type selects them; the plain label arrays are always overwritten.
							if (vehicleType.contentEquals("HARLEY")) {
								harleyLabels0[j] = label;
							}
							break;
						case 1:
							secondaryIds[j] = pidId;
							harleyChecked1[j] = checked;
							secondaryLabels[j] = label;
							if (vehicleType.contentEquals("HARLEY")) {
								harleyLabels1[j] = label;
							}
							break;
						case 2:
							tertiaryIds[j] = pidId;
							harleyChecked2[j] = checked;
							tertiaryLabels[j] = label;
							if (vehicleType.contentEquals("HARLEY")) {
								harleyLabels2[j] = label;
							}
							break;
						case 3:
							quaternaryIds[j] = pidId;
							harleyChecked3[j] = checked;
							quaternaryLabels[j] = label;
							if (vehicleType.contentEquals("HARLEY")) {
								harleyLabels3[j] = label;
							}
							break;
						default:

						}
					}

				}
			}
			fis.close();
		} catch (Exception e) {

		}
		screenCount = screenFlipper.getChildCount();
		currentScreen = 0;

		screenIndicator = findViewById(R.id.screen_display_DAQ);
		screenIndicator.setNumberOfScreens(screenCount);
		screenIndicator.setCurrentScreen(currentScreen);
		gestureDetector = new GestureDetector(this);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Every fling marks the touch as consumed. A mostly vertical fling (less than 50 px across,
	 * more than 300 px down or up) sets brightness from the preferences: an upward swipe uses
	 * getValueB and a downward swipe uses getValueA, each a percentage scaled to a 0 to 1
	 * fraction, so 80 becomes 0.8. A horizontal drift of more than 250 px changes page.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean result = false;
		this.touchConsumed = true;
		if (Math.abs(e1.getX() - e2.getX()) < 50) {
			if (Math.abs(e1.getY() - e2.getY()) > 300) {
				if (e2.getY() < e1.getY()) {
					this.setScreenBrightness(preferences.getValueB() / 100.0f);

				} else {
					this.setScreenBrightness(preferences.getValueA() / 100.0f);

				}
			}
		} else {

			// A drift between 50 and 250 px does nothing but still returns true.
			if (Math.abs(e1.getX() - e2.getX()) > 250) {
				if (velocityX < 0) {

					screenFlipper.showNext();
					// The index wraps to follow the flipper, which cycles on its own: with four
					// pages, moving forward from page 3 gives 4 and then 0.
					currentScreen++;
					if (currentScreen >= screenCount) {
						currentScreen = 0;
					} else {
						if (currentScreen < 0) {
							currentScreen = screenCount - 1;
						}

					}
					loadPids();

					result = true;
					return result;
				} else if (velocityX > 0) {
					screenFlipper.showPrevious();
					// Moving back from page 0 gives -1, which wraps to screenCount - 1.
					currentScreen--;

					if (currentScreen >= screenCount) {

						currentScreen = 0;

					} else if (currentScreen < 0) {

						currentScreen = screenCount - 1;
					}
					loadPids();
					result = true;
					return result;
				}
			}
			result = true;
		}
		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Field initializers run during construction, so the listener exists before collectGauges
	 * first hands it out.
	 */
	private View.OnLongClickListener longClickListener = new GaugeLongClickListener(this);

	/**
	 * Name of the file in the app's private storage that saveLayout writes and onCreate reads.
	 */
	private static String layoutFileName = "PID_LAYOUT_FILE";

	/**
	 * Does nothing until pids is known. Besides the layout file, it stores the current page in the
	 * default SharedPreferences under "CurrentScreen". Any I/O failure is swallowed.
	 */
	@Override
	protected final void saveLayout() {
		// Save the current screen and the gauge layout of every screen
		if (pids != null) {
			int[] tempIds = primaryIds;

			try {

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				Editor editor = prefs.edit();
				editor.putInt("CurrentScreen", currentScreen);
				editor.commit();

				FileOutputStream fos = this.openFileOutput(layoutFileName, MODE_PRIVATE);
				DataOutputStream dos = new DataOutputStream(fos);
				// Each line ends with a newline, so DataInputStream.readLine in onCreate reads it
				// back.
				dos.writeBytes(vehicleType + "\n");

				String[] tempHarleyLabels = harleyLabels0;
				if (vehicleType.contains("HARLEY")) {
					tempHarleyLabels = harleyLabels0;
				} else {
					tempHarleyLabels = primaryLabels;
				}

				boolean found = false;
				for (int i = 0; i < 4; i++) {
					// The entry count is the length of the label array, so page 3's section holds
					// four entries.
					dos.writeInt(tempHarleyLabels.length);
					for (int j = 0; j < tempHarleyLabels.length; j++) {
						dos.writeInt(tempIds[j]);
						found = false;
						// The checked flag comes from the first pid whose name equals the label,
						// and is false if no pid matches.
						for (SCDAQPid p : (List<SCDAQPid>) pids) {
							if (p.getName().contentEquals(tempHarleyLabels[j])) {
								found = p.isChecked();
								break;

							}
						}

						dos.writeBoolean(found);
						dos.writeBytes(tempHarleyLabels[j] + "\n");
					}

					// After each section, the arrays are switched to those of the next page.
					if (i == 0) {
						if (vehicleType.contains("HARLEY")) {
							tempHarleyLabels = harleyLabels1;
						} else {
							tempIds = secondaryIds;
							tempHarleyLabels = secondaryLabels;

						}
					} else if (i == 1) {
						if (vehicleType.contains("HARLEY")) {
							tempHarleyLabels = harleyLabels2;
						} else {
							tempIds = tertiaryIds;
							tempHarleyLabels = tertiaryLabels;
						}

					} else if (i == 2) {
						if (vehicleType.contains("HARLEY")) {
							tempHarleyLabels = harleyLabels3;
						} else {
							tempIds = quaternaryIds;
							tempHarleyLabels = quaternaryLabels;
						}

					}
				}
				fos.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Passes the pid list and current preferences to PreferencesActivity. The launch uses request
	 * code 74565, so the edited preferences come back through onActivityResult. launchingExternal
	 * is set before the launch.
	 */
	@Override
	protected final void showPreferences() {
		launchingExternal = true;
		Intent settingsActivity = new Intent(this, PreferencesActivity.class);
		settingsActivity.putParcelableArrayListExtra(getString(R.string.pids_extr), (java.util.ArrayList<? extends Parcelable>) pids);
		settingsActivity.putExtra(getString(R.string.prefs_extr), (Parcelable) preferences);
		new ActivityLauncherTask(this).execute(settingsActivity, Integer.valueOf(74565));
	}

}
