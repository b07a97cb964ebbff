/*
 * Checks the About screen reached from the launcher in demo mode. The launcher is started, its
 * connect prompt's neutral button selects Demo Mode, and About is then built from the intent its
 * menu action started. The test checks that About fills its version from the service without a
 * prompt of its own, and that each section heading toggles between a collapsed "+" title and an
 * expanded "-" body.
 */
package com.calnolio.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.sylano.vivid.Hooks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * About, opened from the launcher's menu once the launcher runs in demo mode: status, device info
 * and vehicle info from the service, each section toggled.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Runs after every test, pass or fail.
	 */
	@After
	public void stopTimer() {
		Hooks.stopTimeout();
	}

	@Test
	public void fillsItsSectionsInDemoModeWithoutAPromptOfItsOwn() throws Exception {
		Hooks.warmUp();
		// Built with no extras, so the launcher goes through its own splash and connect prompt.
		final VigilanteMobileActivity launcher = Robolectric.buildActivity(VigilanteMobileActivity.class).setup().get();
		// No MVI is paired: the launcher's prompt offers Demo Mode, and the user takes it.
		assertTrue(Hooks.idleUntil(30000, () -> !Hooks.splashActive(launcher)
				&& ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// connectedState turns true only once demo mode has connected.
		assertTrue(Hooks.idleUntil(8000, () -> launcher.connectedState));

		assertTrue(Hooks.optionsMenu(launcher).performIdentifierAction(R.id.about, 0));
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		// About gets the very intent the menu started, so it opens as the launcher opened it.
		final About about = Robolectric.buildActivity(About.class, opened).setup().get();
		final TextView version = (TextView) about.findViewById(R.id.textViewMajorVersion);
		// The version is filled from the service later, so the test waits for any text first.
		assertTrue(Hooks.idleUntil(10000, () -> version.getText().length() > 0));
		assertEquals("Version: 1.0", version.getText().toString());
		// The latest dialog is still the launcher's, now closed, showing that About opened none.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		TextView vehicle = (TextView) about.findViewById(R.id.aboutStuffAPKVersions);
		TextView status = (TextView) about.findViewById(R.id.aboutStuffStatus);
		TextView device = (TextView) about.findViewById(R.id.aboutStuffInfo);
		TextView databases = (TextView) about.findViewById(R.id.aboutStuffDatabases);
		// Every section starts collapsed, marked with "+".
		assertEquals("+Vehicle Info", vehicle.getText().toString());
		assertEquals("+Device Status", status.getText().toString());
		assertEquals("+Device Information", device.getText().toString());
		assertEquals("+Databases", databases.getText().toString());

		// A click expands the section, switching its title to "-" and appending its contents.
		device.performClick();
		String info = device.getText().toString();
		assertTrue(info, info.startsWith("-Device Information\n"));
		assertTrue(info, info.contains("Credits Available:"));
		assertTrue(info, info.contains("Credits Used:"));
		vehicle.performClick();
		assertTrue(vehicle.getText().toString(), vehicle.getText().toString().contains("VIN:"));
		status.performClick();
		assertTrue(status.getText().toString().contains("Vehicles:"));
		databases.performClick();
		assertTrue(databases.getText().toString().startsWith("-Device Databases\n"));

		// A second click collapses it back to the "+" heading.
		device.performClick();
		assertEquals("+Device Information", device.getText().toString());
	}
}
