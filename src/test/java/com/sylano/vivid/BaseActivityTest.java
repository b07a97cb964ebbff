/*
 * Drives an About screen under Robolectric to check the base activity's service side: battery
 * broadcasts and their low-power dialogs, service replies that put up message, prompt and error
 * dialogs, and connect failures that offer Bluetooth settings or a choice of paired devices. Each
 * test starts from a fresh launch that waits for the service, and each ends by stopping the shared
 * connect threads. Dialogs are checked through the latest alert dialog Robolectric recorded, so an
 * unchanged instance means no new dialog was shown.
 */
package com.sylano.vivid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.calnolio.mobile.About;
import com.sylano.services.avi.AddressUtil;
import com.sylano.services.avi.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The base activity's service side, through the About screen: battery warnings, the connect prompts,
 * and the service's message, prompt and error dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	private About activity;

	@Before
	public void launch() throws Exception {
		activity = Robolectric.buildActivity(About.class).setup().get();
		// Turns the main looper for up to 2000 ms of real time until deviceService is non-null;
		// the tests depend on it being set.
		Hooks.idleUntil(2000, () -> activity.deviceService != null);
	}

	@After
	public void stopTimer() {
		// Cancels the shared connect thread and interrupts any live connect threads, so none run
		// on into the next test.
		Hooks.stopTimeout();
	}

	private void battery(int level, int plugged) {
		// Scale is fixed at 100, so level is the percentage itself, e.g. level 25 is 25%.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		Hooks.idle();
	}

	private static Message message(MessageType type, int arg1, int arg2, String text) {
		Message msg = Message.obtain(null, type.getCode(), arg1, arg2);
		Bundle data = new Bundle();
		// The text is keyed by the enum constant's name, and arg1 and arg2 travel in the message
		// itself.
		data.putString(type.name(), text);
		msg.setData(data);
		return msg;
	}

	@Test
	public void lowBatteryWarnsAndBelowFifteenPercentOkCloses() {
		battery(80, 0);
		// Plugged in (1) at 25%: no low-power warning may be the latest dialog.
		battery(25, 1);
		// The null check keeps the assertion from failing when no dialog was ever shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Warning Power Low".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		battery(25, 0);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning Power Low", shadowOf(warning).getTitle().toString());
		// At 25% the warning names the 30% threshold.
		assertTrue(shadowOf(warning).getMessage().toString().contains("30%"));
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		// OK on the 30% warning only dismisses it; the activity keeps running.
		assertFalse(activity.isFinishing());

		battery(10, 0);
		warning = ShadowAlertDialog.getLatestAlertDialog();
		// At 10% the warning names the 15% threshold instead, and its OK ends the activity.
		assertTrue(shadowOf(warning).getMessage().toString().contains("15%"));
		// A second report while the warning shows adds no dialog.
		battery(9, 0);
		assertSame(warning, ShadowAlertDialog.getLatestAlertDialog());
		warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serviceMessagesPromptsAndErrorsShowTheirDialogs() throws Exception {
		Hooks.pressDemoMode(activity);
		// Demo mode may take up to 12 s of real time to report connectedState.
		assertTrue(Hooks.idleUntil(12000, () -> activity.connectedState));

		Hooks.reply(activity, message(MessageType.MESSAGE, 0, 0, "Turn the ignition on"));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Turn the ignition on", shadowOf(info).getMessage().toString());

		// arg1 selects the button set: YES_NO gives Yes and No buttons.
		Hooks.reply(activity, message(MessageType.PROMPT, AddressUtil.YES_NO.getValue(), 0, "Clear the codes?"));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The new prompt takes the place of the message dialog rather than stacking on it.
		assertFalse(info.isShowing());
		assertEquals("Clear the codes?", shadowOf(prompt).getMessage().toString());
		assertEquals("Yes", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();

		// ACCEPT_DECLINE gives Accept and Decline buttons, under the title Error.
		Hooks.reply(activity, message(MessageType.ERROR, AddressUtil.ACCEPT_DECLINE.getValue(), 0, "Engine is running"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(error).getTitle().toString());
		assertEquals("Accept", error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Decline", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Hooks.idle();

		// In demo mode a repeated (arg2 == 1) error is dropped.
		Hooks.reply(activity, message(MessageType.ERROR, AddressUtil.NONE.getValue(), 1, "Again"));
		// The same instance means no dialog was shown for the repeated error.
		assertSame(error, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noPairedDonglePromptOffersBluetoothSettingsAndSeveralOfferAChoice() throws Exception {
		// Connecting again comes before the failure reply, so the prompt has a connecting dialog
		// to replace.
		activity.restartConnectThread();
		Hooks.reply(activity, Message.obtain(null, 17));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("BlueTooth Settings", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Demo Mode", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		// The positive button starts the system Bluetooth settings screen.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Only the connecting (progress) dialog is replaced: a further failure adds no prompt.
		Hooks.reply(activity, Message.obtain(null, 17));
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		// Several paired dongles: a spinner of those named MVI, Connect / Demo Mode / Close; a
		// device without a name is left out.
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		// A LinkedHashSet keeps insertion order, so the spinner's order follows the table below.
		java.util.Set<android.bluetooth.BluetoothDevice> bonded = new java.util.LinkedHashSet<android.bluetooth.BluetoothDevice>();
		for (String[] d : new String[][] { { "00:11:22:33:44:01", "MVI one" }, { "00:11:22:33:44:02", "Headset" },
				{ "00:11:22:33:44:03", "MVI two" }, { "00:11:22:33:44:04", null } }) {
			android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice(d[0]);
			shadowOf(device).setName(d[1]);
			bonded.add(device);
		}
		// Of the four bonded devices, Headset and the one with a null name do not qualify.
		shadowOf(adapter).setBondedDevices(bonded);
		activity.restartConnectThread();
		Hooks.reply(activity, Message.obtain(null, 18006));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Connect", choice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Two remain: MVI one at index 0 and MVI two at index 1.
		assertEquals(2, ((AVICommSvcBase) activity).spinner.getAdapter().getCount());
		assertEquals("MVI two", ((AVICommSvcBase) activity).spinner.getAdapter().getItem(1));
		// spinnerItems runs in step with the spinner, so index 1 holds the device at the ...03
		// address.
		assertEquals("00:11:22:33:44:03", ((AVICommSvcBase) activity).spinnerItems.get(1).getAddress());
	}
}
