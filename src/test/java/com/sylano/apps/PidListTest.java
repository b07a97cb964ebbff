/*
 * Tests the PID chooser activity, which is started from the wheel with a list of parcelable PIDs.
 * Favourites, recents and the current tab live in the "PidSelectorPreferences" store. The tests
 * fill that store or read it back, open tabs by clicking their views, and long-press rows to get
 * the manage dialog. Tapping a row finishes the chooser with the PID's id as the result code. A
 * missing or empty PID list finishes it at once.
 */
package com.sylano.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.sylano.services.avi.SCDAQPid;
import com.sylano.services.avi.ViewIds;
import com.sylano.vivid.Hooks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The PID chooser: tabs, favourites kept in its preferences, the chosen PID's id as result. */
@RunWith(RobolectricTestRunner.class)
public class PidListTest {

	/**
	 * The third constructor argument is always 0 here. The description is set so that rows have
	 * text to bind.
	 */
	private static SCDAQPid pid(int id, int number, String name) {
		SCDAQPid pid = new SCDAQPid(id, number, 0);
		pid.setName(name);
		pid.setDescription(name + " of the engine");
		return pid;
	}

	/**
	 * A null list leaves the "SupportedPids" extra out altogether, which is a different case from
	 * an empty list.
	 */
	private static Intent chooser(ArrayList<SCDAQPid> pids) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PidList.class);
		if (pids != null) {
			intent.putParcelableArrayListExtra("SupportedPids", pids);
		}
		return intent.putExtra("LAUNCHED_FROM_WHEEL", true);
	}

	/**
	 * Of these five PIDs, the all tab lists only Engine Speed (id 12) and Vehicle Speed (id 7).
	 * Raw Battery, Reserved and the duplicate-marked Throttle are not shown.
	 */
	private static ArrayList<SCDAQPid> pids() {
		ArrayList<SCDAQPid> pids = new ArrayList<SCDAQPid>();
		pids.add(pid(7, 2, "Vehicle Speed"));
		pids.add(pid(12, 1, "Engine Speed"));
		pids.add(pid(30, 3, "Raw Battery"));
		pids.add(pid(40, 20292, "Reserved"));
		SCDAQPid twin = pid(41, 4, "Throttle");
		twin.markDuplicate();
		pids.add(twin);
		return pids;
	}

	private static ListView list(PidList chooser) {
		ListView list = (ListView) chooser.findViewById(ViewIds.lstPids);
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Calls the long-click listener directly, without touch events. The row position is passed as
	 * the id as well.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	private static String title(PidList chooser) {
		return ((TextView) chooser.findViewById(ViewIds.pid_title)).getText().toString();
	}

	@Test
	public void tabsFavouritesAndTapReturnTheChosenPidId() {
		PidList chooser = Robolectric.buildActivity(PidList.class, chooser(pids())).setup().get();
		// Lets the start-up toast post before it is read.
		Hooks.idle();
		// No favourites yet: the all tab shows the selectable PIDs, sorted by name.
		assertEquals("No Favorite PIDs", ShadowToast.getTextOfLatestToast());
		assertEquals("All PIDs", title(chooser));
		ListView list = list(chooser);
		// Sorted by name, Engine Speed is at position 0 and Vehicle Speed at 1, so the long-press
		// below targets id 7.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Engine Speed", ((SCDAQPid) list.getItemAtPosition(0)).getName());

		// Long-press adds Vehicle Speed to the favourites.
		longPress(list, 1);
		AlertDialog manage = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Add to Favorites", shadowOf(manage).getItems()[0].toString());
		shadowOf(manage).clickOnItem(0);
		assertTrue(ShadowToast.showedToast("Added"));
		chooser.findViewById(ViewIds.favoritePids).performClick();
		assertEquals("Favorite PIDs", title(chooser));
		assertEquals(1, list(chooser).getAdapter().getCount());

		// Tapping a PID returns its id as the result code and remembers it.
		shadowOf(list(chooser)).performItemClick(0);
		assertTrue(chooser.isFinishing());
		// The result code is the id of the PID tapped, 7 for Vehicle Speed, not its number of 2.
		assertEquals(7, shadowOf(chooser).getResultCode());
		android.content.SharedPreferences prefs = chooser.getSharedPreferences("PidSelectorPreferences", Context.MODE_PRIVATE);
		// Ids are stored space-terminated, so one favourite is "7 ". Tapping it also makes it the
		// only recent.
		assertEquals("7 ", prefs.getString("favorites", null));
		assertEquals("7 ", prefs.getString("recents", null));
	}

	/**
	 * Uses real touch events rather than the listener. Holding past the long-press timeout opens
	 * the menu, and the lift that follows must not count as a tap.
	 */
	@Test
	public void fingerHeldOnAPidOpensTheMenuAndLiftingItChoosesNothing() {
		PidList chooser = Robolectric.buildActivity(PidList.class, chooser(pids())).setup().get();
		ListView list = list(chooser);
		View row = list.getChildAt(1);
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper by the long-press timeout plus 300 ms so the pending long-press
		// fires before the finger is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 300));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Hooks.idle();
		assertEquals("Manage PIDs", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(chooser.isFinishing());
	}

	@Test
	public void keptFavouritesOpenTheirTabAndCanBeRemoved() {
		RuntimeEnvironment.getApplication().getSharedPreferences("PidSelectorPreferences", Context.MODE_PRIVATE).edit()
				.putString("favorites", "12 ").putString("recents", "7 12 ").putInt("currentTab", 0).commit();
		PidList chooser = Robolectric.buildActivity(PidList.class, chooser(pids())).setup().get();
		assertEquals("Favorite PIDs", title(chooser));
		assertEquals("Engine Speed", ((SCDAQPid) list(chooser).getItemAtPosition(0)).getName());
		chooser.findViewById(ViewIds.recentPids).performClick();
		assertEquals("Recent PIDs", title(chooser));
		// Two entries in "7 12 " give two rows on the recent tab.
		assertEquals(2, list(chooser).getAdapter().getCount());

		chooser.findViewById(ViewIds.favoritePids).performClick();
		longPress(list(chooser), 0);
		AlertDialog manage = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Pid", shadowOf(manage).getItems()[0].toString());
		shadowOf(manage).clickOnItem(0);
		assertTrue(ShadowToast.showedToast("Removed"));
		// With no favourite left the list falls back to all PIDs.
		assertEquals("All PIDs", title(chooser));
	}

	@Test
	public void noPidsFinishesTheChooser() {
		// Only create() runs. A missing extra makes the chooser finish during creation.
		ActivityController<PidList> none = Robolectric.buildActivity(PidList.class, chooser(null)).create();
		assertTrue(none.get().isFinishing());

		// An empty list gets through creation and shows a toast before finishing.
		PidList empty = Robolectric.buildActivity(PidList.class, chooser(new ArrayList<SCDAQPid>())).setup().get();
		assertEquals("No Supported PIDs", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());
	}
}
