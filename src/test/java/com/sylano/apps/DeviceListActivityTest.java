package com.sylano.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.CommCommand;
import com.sylano.services.avi.DeviceExtras;
import com.sylano.services.avi.ViewIds;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;
import com.sylano.vivid.Hooks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The device list: paired and discovered dongles, connecting to one, disconnecting. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class DeviceListActivityTest {
	// The default adapter, set in the setup method. It must be set before device() is called,
	// because device() asks it for remote devices.
	private BluetoothAdapter adapter;

	// Builds a shadowed remote device whose name and bond state a discovery broadcast will carry.
	private BluetoothDevice device(String address, String name, int bond) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(bond);
		return device;
	}

	@Before
	public void pairOneDongle() {
		// One paired dongle, in reach (the stand-in).
		StandInDongle.pair("SC MVI 1", "00:11:22:33:44:55");
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	// Stops the timeout timer left running by a test, so it cannot fire into the next one.
	@After
	public void stopTimer() {
		Hooks.stopTimeout();
	}

	// Robolectric does not lay out list rows by itself. Populating the items makes getChildAt and
	// performItemClick work.
	private static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		shadowOf(list).populateItems();
		return list;
	}

	@Test
	public void listsPairedAndDiscoveredDonglesAndTappingOneConnectsAndReturnsIt() throws Exception {
		final DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent("com.sylano.services.avi.action.DEVICE_LIST")).setup().get();
		// Waits up to 2000 ms for the service binding before reading lists that depend on it.
		Hooks.idleUntil(2000, () -> devices.deviceService != null);
		ListView paired = list(devices, ViewIds.paired_devices);
		assertEquals(1, paired.getAdapter().getCount());
		assertEquals("SC MVI 1\n00:11:22:33:44:55", paired.getItemAtPosition(0));
		// The service connects to the paired dongle; the list shows it as connected.
		final TextView connected = (TextView) devices.findViewById(ViewIds.connected_name);
		// Connecting can take several retries, so this polls for up to 15 s until the
		// connected-name view shows the dongle.
		assertTrue(Hooks.idleUntil(15000, () -> "SC MVI 1".contentEquals(connected.getText())));
		assertEquals("00:11:22:33:44:55",
				((TextView) devices.findViewById(ViewIds.connected_address)).getText().toString());

		// Discovery reports a dongle and a headset; only the dongle is listed.
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("00:AA:BB:CC:DD:EE", "SC MVI 77", BluetoothDevice.BOND_NONE)));
		devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				device("00:AA:BB:CC:DD:01", "Headset", BluetoothDevice.BOND_NONE)));
		// The found list is built only once discovery finishes, and the idle call lets that
		// broadcast's handler run.
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Hooks.idle();
		ListView found = list(devices, ViewIds.new_devices);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("SC MVI 77\n00:AA:BB:CC:DD:EE", found.getItemAtPosition(0));
		assertEquals("Select Device", devices.getTitle().toString());

		// Tapping a discovered row sets the result at once and starts a connect thread behind a
		// progress dialog. The activity does not finish here.
		shadowOf(found).performItemClick(0);
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(connecting instanceof ProgressDialog && connecting.isShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(devices).getResultCode());
		Intent result = shadowOf(devices).getResultIntent();
		assertEquals("00:AA:BB:CC:DD:EE", result.getStringExtra(DeviceExtras.deviceAddressKey));
		assertEquals("SC MVI 77", result.getStringExtra(DeviceExtras.deviceNameKey));
		// The thread must still be alive while the dialog is showing, so that cancelling has
		// something to stop.
		assertTrue(devices.deviceConnectThread.isAlive());

		// Cancelling the dialog stops the connect attempts.
		connecting.cancel();
		Hooks.idle();
		// Joins for at most 5 s. A thread that ignores the cancel stays alive and fails the next
		// check.
		devices.deviceConnectThread.join(5000);
		assertTrue(!devices.deviceConnectThread.isAlive());
	}

	@Test
	public void pairedListKeepsToNamedDonglesAndPlaceholderRowsAndRestartsDoNoHarm() throws Exception {
		// Bonds a device named Headset beside the paired dongle. The default paired list must
		// still show only the one dongle.
		StandInDongle.bond("Headset", "00:AA:BB:CC:DD:02");
		ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent("com.sylano.services.avi.action.DEVICE_LIST")).setup();
		DeviceListActivity devices = controller.get();
		ListView paired = list(devices, ViewIds.paired_devices);
		assertEquals(1, paired.getAdapter().getCount());
		assertEquals("SC MVI 1\n00:11:22:33:44:55", paired.getItemAtPosition(0));

		// Discovery finds nothing; its placeholder row starts no connection when tapped.
		devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		Hooks.idle();
		ListView found = list(devices, ViewIds.new_devices);
		assertEquals("No Devices Found", found.getItemAtPosition(0));
		// The "No Devices Found" row is not a device, so tapping it leaves the connect thread
		// null.
		shadowOf(found).performItemClick(0);
		assertNull(devices.deviceConnectThread);

		// Left, back, and left again.
		controller.pause().stop().restart().start().resume().pause().stop();

		// Recreated with the filter cleared, every named paired device is listed.
		Bundle state = new Bundle();
		// Recreating the activity with this saved filter value lists both bonded devices, the
		// headset included.
		state.putString("SEARCH_FILTER_KEY", "");
		DeviceListActivity unfiltered = Robolectric.buildActivity(DeviceListActivity.class).create(state).get();
		assertEquals(2, list(unfiltered, ViewIds.paired_devices).getAdapter().getCount());
	}

	// Checks that onConnectSuccess does not wait for the connect thread's 3 s gap between sends.
	@Test
	public void connectedWhileTheConnectThreadWaitsTheScreenGoesOnWithinASecond() throws Exception {
		final DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent("com.sylano.services.avi.action.DEVICE_LIST")).setup().get();
		final TextView connected = (TextView) devices.findViewById(ViewIds.connected_name);
		assertTrue(Hooks.idleUntil(15000, () -> "SC MVI 1".contentEquals(connected.getText())));
		// Tapping the already connected dongle starts a connect attempt.
		shadowOf(list(devices, ViewIds.paired_devices)).performItemClick(0);
		// the attempt's first send is out; the thread now waits 3 s before the next
		Thread.sleep(200);
		long start = System.nanoTime();
		devices.onConnectSuccess();
		// Elapsed nanoseconds are divided by 1,000,000 to give milliseconds. The 2000 ms limit is
		// below the 3 s gap, so a call that waited the gap out would fail.
		assertTrue((System.nanoTime() - start) / 1000000 < 2000);
		assertEquals("SC MVI 1", connected.getText().toString());
	}

	@Test
	public void disconnectGoesToTheDeviceAndItsPromptIsAnswered() throws Exception {
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:55")
				.prompt(CommCommand.READ_OPTION_SETTINGS_ADV, AddressUtil.YES_NO, 0x21, "Release the vehicle?");
		final DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class,
				new Intent("com.sylano.services.avi.action.DEVICE_LIST")).setup().get();
		final TextView connected = (TextView) devices.findViewById(ViewIds.connected_name);
		assertTrue(Hooks.idleUntil(15000, () -> "SC MVI 1".contentEquals(connected.getText())));

		devices.findViewById(ViewIds.button_disconnect).performClick();
		// Disconnecting goes through the dongle, so this waits up to 10 s for the alert showing
		// the prompt text.
		assertTrue(Hooks.idleUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Release the vehicle?".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
		assertTrue(dongle.requests().contains(CommCommand.READ_OPTION_SETTINGS_ADV));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing the positive button should send answer 1 back to the dongle, which the next
		// line waits for.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Hooks.idleUntil(5000, () -> dongle.promptAnswers().contains(1)));
	}

	@Test
	public void disconnectNeedsTheBoundService() {
		// Only create() runs, so the service is never bound and the disconnect click shows the
		// retry toast.
		DeviceListActivity unbound = Robolectric.buildActivity(DeviceListActivity.class).create().get();
		unbound.findViewById(ViewIds.button_disconnect).performClick();
		assertEquals("Could not disconnect. Try again in a few seconds", ShadowToast.getTextOfLatestToast());
	}
}
