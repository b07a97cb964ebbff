package com.calnolio.tuning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolio.mobile.R;
import com.norvoro.portal.StandInPortal;
import com.sylano.services.avi.CommCommand;
import com.sylano.services.xml.FileSlot;
import com.sylano.services.xml.FileSlotXmlBuilder;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;
import com.sylano.vivid.Hooks;
import com.sylano.vivid.ViewIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Scanner;

/**
 * The tuning screen opened as the wheel opens it, connected to the stand-in dongle (device info,
 * vehicle info and the FileSlotOptions document it is given), with the stand-in portal behind the
 * WebView and the cloud transfers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class VigTuningTest {
	private static final String ADDRESS = "00:11:22:33:44:66";
	private StandInPortal portal;
	private StandInDongle dongle;
	private VigTuning tuning;
	private ActivityController<VigTuning> controller;

	// Each test starts from an empty portal holding one user, the one login() enters.
	@Before
	public void portal() {
		portal = StandInPortal.get();
		portal.reset();
		portal.addUser("rider", "secret");
	}

	@After
	public void stopTimer() {
		Hooks.stopTimeout();
		// The countdown thread is stopped only if a test started it; otherwise it would keep
		// running after the test.
		if (tuning != null && tuning.countdownThread != null) {
			tuning.countdownThread.setRunning(false);
		}
	}

	// The \A delimiter matches only at the start of the input, so next() returns the whole stream
	// as one string; an empty stream makes next() throw.
	private static String text(InputStream in) throws Exception {
		try (Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static String asset(String name) throws Exception {
		return text(RuntimeEnvironment.getApplication().getAssets().open(name));
	}

	private static String slots() throws Exception {
		return text(VigTuningTest.class.getResourceAsStream("/xml/harley_fileslots.xml"));
	}

	// Flips the Locked entry from FALSE to TRUE; if that exact text is absent, the string comes
	// back unchanged.
	private static String locked(String vehicleInfo) {
		return vehicleInfo.replace("Type=\"Locked\" Text=\"FALSE\"", "Type=\"Locked\" Text=\"TRUE\"");
	}

	/** Pairs the dongle with these documents and opens the screen until its slots are read. */
	private void open(String vehicleInfo, String fileSlots, int credits) throws Exception {
		dongle = StandInDongle.pair("SC MVI 1", ADDRESS)
				.document(CommCommand.READ_STATUS, asset("harley_status.xml"))
				.document(CommCommand.READ_INFO, asset("harley_device_info.xml"))
				.document(CommCommand.READ_VEHICLE_INFO, vehicleInfo)
				.document(CommCommand.READ_OPTION_SETTINGS, fileSlots)
				.credits(credits);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VigTuning.class)
				.putExtra("LAUNCHED_FROM_WHEEL", true);
		controller = Robolectric.buildActivity(VigTuning.class, intent).setup();
		tuning = controller.get();
		// Fails with "slots read" if fileOptions is still null after 15 seconds of idling.
		assertTrue("slots read", Hooks.idleUntil(15000, () -> tuning.fileOptions != null));
	}

	private int image(int id) {
		// The resource id the ImageView's drawable was created from, as recorded by Robolectric.
		return shadowOf(((ImageView) tuning.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int alpha(int id) {
		// The selected slot is expected at alpha 255 and the others at 105.
		return ((ImageView) tuning.findViewById(id)).getImageAlpha();
	}

	private String shown(int id) {
		return ((TextView) tuning.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		tuning.findViewById(id).performClick();
		// Idling after the click lets the work it posts finish before the test reads the screen.
		Hooks.idle();
	}

	private AlertDialog dialogTitled(String title) throws Exception {
		// Polls for up to 15 seconds until the latest alert dialog has exactly this title;
		// String.valueOf turns a missing title into "null" instead of throwing.
		assertTrue(title, Hooks.idleUntil(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The portal's login dialog: user and password, then "Login". */
	private void login() throws Exception {
		AlertDialog dialog = dialogTitled("Login");
		((EditText) dialog.findViewById(ViewIds.UserName)).setText("rider");
		((EditText) dialog.findViewById(ViewIds.Password)).setText("secret");
		// The "Login" action sits on the negative button.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Hooks.idle();
	}

	private FileSlot slot(int index) {
		// Matches on FileSlot.getIndex(), not on list position; an index that is not there fails
		// with an AssertionError.
		for (Object o : tuning.calibrationFiles) {
			if (((FileSlot) o).getIndex() == index) {
				return (FileSlot) o;
			}
		}
		throw new AssertionError("no slot " + index);
	}

	@Test
	public void slotsOfTheVehicleFillTheScreenAndASlotIsChosen() throws Exception {
		// slot 1 holds the calibration the vehicle runs (its ECU's Calibration part number)
		open(asset("harley_info.xml"), slots().replace("Name=\"Stage 1 103\"", "Name=\"32535-12\""), 0);
		// The stock slot and slot 1 show file images, while slots 2 and 3 show an empty folder.
		assertEquals(R.drawable.mvi_i, image(R.id.stock_file));
		assertEquals(R.drawable.moto_2, image(R.id.one_file));
		assertEquals(R.drawable.empty_folder, image(R.id.two_file));
		assertEquals(R.drawable.empty_folder, image(R.id.three_file));
		assertEquals(255, alpha(R.id.one_file));
		assertEquals(105, alpha(R.id.stock_file));
		assertEquals("\tStreet Glide File - 1", shown(R.id.vehicle_name));
		assertEquals("32535-12", shown(R.id.file_name));
		assertEquals("Stage 1 tune", shown(R.id.text_file_description));

		// An empty slot can be selected, but its description asks for a search and programming it
		// is refused with a toast.
		click(R.id.two_file);
		assertEquals(255, alpha(R.id.two_file));
		assertEquals(105, alpha(R.id.one_file));
		assertEquals(" No file downloaded. Search Calibrations to find new tune files", shown(R.id.text_file_description));
		click(R.id.program);
		assertEquals("Invalid selection please select a different file", ShadowToast.getTextOfLatestToast());

		// The stock slot shows the factory calibration and turns off the search button.
		click(R.id.stock_file);
		assertEquals("\tStreet Glide File - STOCK", shown(R.id.vehicle_name));
		assertEquals("Stock", shown(R.id.file_name));
		assertTrue(shown(R.id.text_file_description).startsWith("Factory calibration"));
		assertFalse("no search for the stock slot", tuning.findViewById(R.id.search).isClickable());
	}

	@Test
	public void twoVehiclesWithoutAMatchAskWhichToReplace() throws Exception {
		// With the vehicle's identifier changed, the screen finds no matching files and asks which
		// of the two loaded vehicles to replace.
		open(asset("harley_info.xml").replace("1HD1KEM17CB612345", "1HX3QFT83IN952970"), slots(), 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(choose).getMessage().toString().startsWith("Files related to this motorcycle are not currently loaded"));
		// The two vehicle names are on the positive and negative buttons, and EXIT is on the
		// neutral button.
		assertEquals("Street Glide", choose.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Fat Boy", choose.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("EXIT", choose.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		// Choosing the vehicle on the negative button sets its tag and index 2; its slot 1 is
		// empty and the screen stays open.
		choose.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Hooks.idle();
		assertEquals("Fat Boy", tuning.calibrationTag);
		assertEquals(2, tuning.vehicleIndex);
		assertEquals("\tFat Boy File - 1", shown(R.id.vehicle_name));
		assertEquals(R.drawable.mvi_i, image(R.id.stock_file));
		assertEquals(R.drawable.empty_folder, image(R.id.one_file));
		assertFalse(tuning.isFinishing());
	}

	@Test
	public void exitInTheVehicleChoiceClosesTheScreenWithoutChoosing() throws Exception {
		open(locked(asset("harley_info.xml").replace("1HD1KEM17CB612345", "1HX3QFT83IN952970")), slots(), 0);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		choose.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Hooks.idle();
		// EXIT finishes the screen without setting calibrationTag, and assertSame shows that no
		// further dialog appeared.
		assertTrue(tuning.isFinishing());
		assertNull(tuning.calibrationTag);
		assertSame(choose, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void searchNeedsANetworkOpensThePortalAndACalibrationChosenThereIsDownloaded() throws Exception {
		open(asset("harley_info.xml"), slots(), 0);
		ConnectivityManager cm = (ConnectivityManager) tuning.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network stands for no connection: the search must show the toast and never
		// create the WebView.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.search);
		assertEquals("Unable to access the internet. Please connect your device to the internet and try again",
				ShadowToast.getTextOfLatestToast());
		assertNull(tuning.webview);

		// A connected Wi-Fi network lets the search go ahead.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		click(R.id.search);
		String url = shadowOf(tuning.webview).getLastLoadedUrl();
		// The query value after XML= is the vehicle XML, first Base64-encoded and then
		// URL-encoded.
		String page = portal.url() + "/Selection/Customizations/?XML=";
		assertTrue(url, url.startsWith(page));
		// encoded once: one decoding gives the Base64 text back
		String vehicleXml = new String(Base64.decode(URLDecoder.decode(url.substring(page.length()),
				"UTF-8"), Base64.DEFAULT), "UTF-8");
		// The decoded XML must contain the Vin element taken from the vehicle info.
		assertTrue(vehicleXml, vehicleXml.contains("<Vin Text=\"1HD1KEM17CB612345\"/>"));
		// The progress dialog stays up until the page finishes; the test calls onPageFinished
		// itself to stand for that.
		assertTrue(tuning.webProgressDialog.isShowing());
		// the page has loaded
		shadowOf(tuning.webview).getWebViewClient().onPageFinished(tuning.webview, url);
		assertFalse(tuning.webProgressDialog.isShowing());

		// the page picks a calibration through its JavaScript interface
		byte[] calibration = new byte[3000];
		// 3000 bytes in a repeating pattern from i*7 cast to byte, so i = 37 gives 259, stored as
		// 3; the pattern is compared byte for byte with the file the dongle receives.
		for (int i = 0; i < calibration.length; i++) {
			calibration[i] = (byte) (i * 7);
		}
		portal.putCalibration("CAL-77", calibration);
		// The object registered under this JavaScript name must be the activity itself.
		VigTuning page1 = (VigTuning) shadowOf(tuning.webview).getJavascriptInterface("vigilanteClientInterface");
		assertSame(tuning, page1);
		// The page's choice of calibration id leads to the portal login.
		page1.setCalibrationId("CAL-77");
		login();
		// Waits up to 20 seconds for both the ready toast and at least one file written to the
		// dongle.
		assertTrue("downloaded", Hooks.idleUntil(20000,
				() -> "The calibration has been downloaded and is ready to be programmed".equals(ShadowToast.getTextOfLatestToast())
						&& !dongle.writtenFiles().isEmpty()));
		assertTrue(Arrays.equals(calibration, dongle.writtenFiles().get(0)));
		// The same interface also gives the page the device serial.
		assertEquals("MVI000123", page1.getSerial());
	}

	@Test
	public void programUploadsTheSlotInPagesThenLoadsAndCountsDown() throws Exception {
		// 500 copies of the 10-character token make exactly 5000 characters, so the slot document
		// passes 4096 and needs two pages.
		StringBuilder swl = new StringBuilder();
		while (swl.length() < 5000) {
			swl.append("32535-12S1");
		}
		// The locked vehicle info, the enlarged SWL and 2 credits are used together in this test.
		open(locked(asset("harley_info.xml")), slots().replace("SWL=\"32535-12S1\"", "SWL=\"" + swl + "\""), 2);
		// The expected upload is slot 1's document built the same way.
		String document = new FileSlotXmlBuilder(slot(1), 1).buildXml();
		assertTrue("two pages", document.length() > 4096);

		click(R.id.program);
		dialogTitled("Calibration Loaded");
		// The paged upload is recorded as a single entry equal to the whole document.
		assertEquals(Arrays.asList(document), dongle.uploads());
		assertTrue(dongle.requests().contains(CommCommand.PROGRAM_VEHICLE));

		// the ignition goes off: the link drops and the 20-second countdown runs
		dongle.drop();
		// The countdown thread must appear within 5 seconds of the drop; it is then stopped and
		// joined instead of waiting out the full count.
		assertTrue(Hooks.idleUntil(5000, () -> tuning.countdownThread != null));
		tuning.countdownThread.setRunning(false);
		tuning.countdownThread.join(1000);
		Hooks.idle();
		// Once the countdown has ticked, the progress dialog reads "Programming complete in ...".
		assertTrue(String.valueOf(shadowOf((ProgressDialog) tuning.progressDialogHolder).getMessage())
				.startsWith("Programming complete in "));
		// An empty message with what 20000 sent to the handler must bring up the Programming
		// Complete dialog and clear countdownThread.
		tuning.handler.sendEmptyMessage(20000);
		AlertDialog complete = dialogTitled("Programming Complete");
		assertNull(tuning.countdownThread);
		// OK reconnects to the device
		complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		// The link to the dongle must be up again within 10 seconds of OK.
		assertTrue("reconnected", Hooks.idleUntil(10000, () -> dongle.isLinkUp()));
	}

	@Test
	public void programWithoutCreditsOffersTheStore() throws Exception {
		// Zero credits, so programming goes through the portal login and ends at the store prompt.
		open(asset("harley_info.xml"), slots(), 0);
		click(R.id.program);
		login();
		assertTrue("store prompt", Hooks.idleUntil(20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("zero credits")));
		AlertDialog store = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You currently have zero credits. Would you like to proceed to the Vigilante Store?",
				shadowOf(store).getMessage().toString());
		assertEquals("Buy Credits", store.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("EXIT", store.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// the portal was asked for paid credits (none), and the slot document went to the device
		assertTrue(portal.calls().toString(), portal.calls().contains("/Update/NeedPatchEeprom"));
		// The slot document still went to the dongle, once.
		assertEquals(1, dongle.uploads().size());

		// Buy Credits opens the store page, which stays up past the 12 s connect timeout.
		store.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Hooks.idle();
		// Buy Credits loads the store page into the WebView.
		assertEquals(portal.url() + "/Store/PurchaseCredits/", shadowOf(tuning.webview).getLastLoadedUrl());
		// The condition is never true, so this simply idles for 14 seconds, past the connect
		// timeout.
		Hooks.idleUntil(14000, () -> false);
		// The store page is still attached, no progress dialog is showing and programming was
		// never requested.
		assertTrue(tuning.webview.getParent() != null);
		assertFalse(tuning.progressDialogHolder.isShowing());
		assertFalse(dongle.requests().contains(CommCommand.PROGRAM_VEHICLE));

		// resuming rebuilds the screen; a search then shows the portal in the new layout
		controller.pause().resume();
		click(R.id.search);
		// After the pause and resume, the search must place the WebView inside the new
		// tuning_relative layout.
		assertSame(tuning.findViewById(R.id.tuning_relative), tuning.webview.getParent());
	}
}
