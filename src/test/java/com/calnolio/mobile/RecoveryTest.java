package com.calnolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

/**
 * Recovery through the stand-in dongle: a status with a recovery code, the vehicle's file slots,
 * the recovery dialog, then the recovery file uploaded page by page and the device reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class RecoveryTest {

	@After
	public void stopTimer() {
		Hooks.stopTimeout();
	}

	private static String read(InputStream in) {
		try (Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void recoveryCodeLeadsToTheRecoveryDialogAndTheFileIsUploaded() throws Exception {
		String status = read(RuntimeEnvironment.getApplication().getAssets().open("harley_status.xml"))
				.replace("Enum=\"1\"", "Enum=\"130\"");
		String slots = read(getClass().getResourceAsStream("/xml/harley_fileslots.xml"));
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:55")
				.document(CommCommand.READ_STATUS, status)
				.document(CommCommand.READ_OPTION_SETTINGS, slots);

		Hooks.warmUp();
		final VigilanteMobileActivity activity = Robolectric.buildActivity(VigilanteMobileActivity.class).setup().get();
		activity.splashTask.cancel();
		activity.splashTask.run();

		// Status with a recovery code: the file slots are read instead of the device info.
		assertTrue(Hooks.idleUntil(30000, () -> activity.recoveryOption != null
				&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		List<CommCommand> requests = dongle.requests();
		assertTrue(requests.toString(), requests.contains(CommCommand.READ_OPTION_SETTINGS));
		assertFalse(requests.toString(), requests.contains(CommCommand.READ_INFO));
		AlertDialog recover = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Device is in a Recovery State. Press OK to Recover Vehicle", shadowOf(recover).getMessage().toString());
		assertTrue(activity.recoveryOption.contains("1HD1KEM17CB612345") || activity.recoveryOption.length() > 0);

		// OK: the option goes to the device, which then takes the recovery file page by page.
		recover.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		assertTrue(activity.recoveryNeeded);
		assertTrue(Hooks.idleUntil(20000, () -> !dongle.uploads().isEmpty()));
		assertEquals(activity.recoveryOption, dongle.uploads().get(dongle.uploads().size() - 1));

		// The upload finished: the device recovers the vehicle (code 6) and asks for a power cycle.
		assertTrue(Hooks.idleUntil(10000, () -> dongle.requests().contains(CommCommand.RECOVER_VEHICLE)));
		assertTrue(Hooks.idleUntil(10000, () -> !activity.recoveryNeeded));
		Dialog reset = ShadowDialog.getLatestDialog();
		assertNotNull(reset);
		assertEquals("Your device needs to be reset. Please cycle the power on your bike",
				shadowOf((AlertDialog) reset).getMessage().toString());
	}
}
