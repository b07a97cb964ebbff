/*
 * Exercises the service's cloud requests end to end. setUp resets the portal from
 * StandInPortal.get(), adds a user, pairs a StandInDongle and binds the service with a handler
 * that sorts what-51 messages into the progress and results lists. It then connects and waits for
 * the device state. Each test signs in through the binder and issues one request: upload,
 * calibration or stock download, blank sector, or credits patch. It then waits on the main looper
 * until "done", "failed" or a Result arrives, and compares the progress sequence and what the
 * portal and dongle recorded.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvoro.portal.StandInPortal;
import com.norvoro.protocol.CloudServiceClient;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Cloud requests through the real bound service: the binder's request reaches the dongle
 * listener, which talks to the stand-in dongle (file-transfer mode) and the stand-in portal
 * (reached through the portal.url setting), and reports what 51 "Result"/"Progress" to the client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class CloudTransferTest {

	// The VIN and dongle serial that requests carry; the portal keys its uploads, registrations
	// and slots on them.
	private static final String VIN = "1HD1KEM17CB612345";
	private static final String SERIAL = "SN0042";

	// Filled on the main looper by the reply handler. Tests read them only after await has idled
	// that looper.
	private final List<String> progress = new ArrayList<>();
	private final List<String> results = new ArrayList<>();
	private StandInPortal portal;
	private StandInDongle dongle;
	private ICommService binder;
	private String userId;

	@Before
	public void setUp() throws Exception {
		portal = StandInPortal.get();
		portal.reset();
		userId = portal.addUser("rider", "s3cret");
		dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:55").tunerId(0x2A17);

		binder = BoundService.bind(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Only what-51 messages are kept. A message carrying Progress goes to progress
				// only and is never also counted as a Result.
				if (m.what != 51)
					return;
				if (m.getData().getString("Progress") != null)
					progress.add(m.getData().getString("Progress"));
				else
					results.add(m.getData().getString("Result"));
			}
		});
		// connectDevice(null) lets the service pick the paired dongle. Every request below travels
		// over this link, so setUp waits until the device state reports connected.
		binder.connectDevice(null);
		// The cast reaches the SCCommService behind the binder, so tests can inspect its
		// deviceState and writerThread directly.
		final SCCommService service = ((CommServiceBinder) binder).service;
		assertTrue("connected", await(() -> service.deviceState.isConnected()));
	}

	private interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (20 s at most). */
	private static boolean await(Condition condition) throws InterruptedException {
		// Polls every 10 ms for up to 20 s, idling the main looper on each pass so replies posted
		// from the service's threads reach the handler. On timeout it returns false instead of
		// throwing, and the caller's assertion reports the failure.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return true;
			Thread.sleep(10);
		}
		return false;
	}

	private boolean awaitProgress(final String last) throws InterruptedException {
		return await(() -> progress.contains(last));
	}

	private String awaitResult() throws InterruptedException {
		// Takes Results in arrival order. It returns null when none came within the wait, so
		// assertEquals reports null rather than an exception from remove.
		await(() -> !results.isEmpty());
		return results.isEmpty() ? null : results.remove(0);
	}

	private void login() throws Exception {
		assertTrue(binder.login("rider", "s3cret"));
	}

	// Deterministic content: byte i is (i*31 + seed) cut to 8 bits, so seed 3 gives 3, 34, 65, 96,
	// and so on. Different seeds keep each test's file distinct.
	private static byte[] bytes(int length, int seed) {
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++)
			b[i] = (byte) (i * 31 + seed);
		return b;
	}

	// ISO-8859-1 maps each char to one byte, so the portal's slot document can be compared byte
	// for byte with what the tuner received.
	private byte[] slotDocument() {
		return portal.slotDocument(SERIAL).getBytes(StandardCharsets.ISO_8859_1);
	}

	@Test
	public void aWrongPasswordIsRefusedWithResultFalseAndTheRightOneSignsIn() throws Exception {
		assertFalse(binder.login("rider", "guess"));
		assertEquals("false", awaitResult());

		assertTrue(binder.login("rider", "s3cret"));
		// a good sign-in is answered by the transfer that follows it, not by a Result of its own
		Thread.sleep(300);
		// Idles the looper once after the 300 ms pause, so a stray Result would already be in the
		// list when it is checked for emptiness.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(results.isEmpty());
	}

	@Test
	public void registrationAndTheOrderCheckAnswerTheApp() throws Exception {
		login();
		String xml = "<SCXML Version=\"1.00\" OEM=\"HARLEY\" Type=\"VehInfo\"><Vin Text=\"" + VIN + "\"/></SCXML>";
		assertTrue(binder.uploadXml(xml, "Road bike", "7", SERIAL));
		// The portal stored the name, the serial and the document under this user and the id "7".
		assertEquals(Arrays.asList("Road bike", SERIAL, xml), Arrays.asList(portal.registration(userId, "7")));

		// no credits bought: nothing to patch
		binder.scheduleCommand(SERIAL, 5, 2);
		// Each scheduleCommand is answered by exactly one Result: "false" while the user has no
		// credits, "true" once setCredits gives nine.
		assertEquals("false", awaitResult());
		portal.setCredits("rider", 9);
		binder.scheduleCommand(SERIAL, 5, 2);
		assertEquals("true", awaitResult());
	}

	@Test
	public void anUnreachablePortalAnswersFalseAndTheDongleStaysConnected() throws Exception {
		// the portal client is one per process: point it for a while at a port nobody listens on
		Field baseUrl = CloudServiceClient.class.getDeclaredField("baseUrl");
		baseUrl.setAccessible(true);
		CloudServiceClient client = CloudServiceClient.getInstance(portal.url());
		String url = (String) baseUrl.get(client);
		// Binding port 0 and closing the socket yields a local port that nothing listens on, so
		// connections to it are refused quickly.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String unreachable = "http://127.0.0.1:" + closed.getLocalPort();
		final SCCommService service = ((CommServiceBinder) binder).service;
		try {
			baseUrl.set(client, unreachable);
			assertFalse(binder.login("rider", "s3cret"));
			assertEquals("false", awaitResult());
			// A failed portal call must leave the link alone: the dongle stays connected and the
			// listener thread keeps running.
			assertTrue(service.deviceState.isConnected());
			assertTrue(service.writerThread != null && service.writerThread.isAlive());

			baseUrl.set(client, url);
			// Signs in with the working URL first, then breaks it again, so uploadXml fails on its
			// own portal call.
			login();
			baseUrl.set(client, unreachable);
			assertFalse(binder.uploadXml("<SCXML/>", "Road bike", "7", SERIAL));
		} finally {
			// The client is shared by every test in the process, so its URL is restored even when
			// an assertion fails.
			baseUrl.set(client, url);
		}
	}

	@Test
	public void uploadsTheTunersFileToThePortal() throws Exception {
		// 5000 bytes: the second segment is 0x0388 long (a length byte above 0x7F)
		byte[] file = bytes(5000, 3);
		dongle.putFile(0x0F11, file);
		login();

		binder.updateEntry(0x0F11, VIN, SERIAL);

		assertTrue(awaitProgress("done"));
		// The whole progress sequence is compared, so any added, dropped or reordered step fails
		// the test.
		assertEquals(Arrays.asList("Reading File From Device", "Sending File to the Vigilante Cloud", "Updating File Descriptions", "done"), progress);
		// Only one upload happened, so the first id the portal lists is this file's.
		int id = portal.uploadIds().get(0);
		assertArrayEquals(file, portal.uploaded(id));
		assertEquals(VIN, portal.uploadedVin(id));
		assertEquals("File " + id, portal.slot(SERIAL, 0));
		// the new slot descriptions went back into the tuner
		List<byte[]> written = dongle.writtenFiles();
		assertEquals(1, written.size());
		assertArrayEquals(slotDocument(), written.get(0));
	}

	@Test
	public void aLinkDroppedWhileWritingIntoTheTunerEndsTheListener() throws Exception {
		portal.putCalibration("CAL-77", bytes(6000, 11));
		login();
		// The thread is taken before the request, because the test must watch that same thread
		// object end after the link drops.
		final DongleListenerThread listener = ((CommServiceBinder) binder).service.writerThread;

		// the link drops while the app waits for the tuner's acks
		binder.registerEntry(0x0F12, 2, "CAL-77", VIN, SERIAL);
		assertTrue(awaitProgress("Writing File to Tuner"));
		// Dropped only once "Writing File to Tuner" has been reported, so the break lands during
		// the write into the tuner.
		dongle.drop();

		assertTrue("listener ended", await(() -> !listener.isAlive()));
		assertTrue(awaitProgress("failed"));
	}

	@Test
	public void downloadsACalibrationFromThePortalIntoTheTuner() throws Exception {
		byte[] calibration = bytes(6000, 11);
		portal.putCalibration("CAL-77", calibration);
		login();

		binder.registerEntry(0x0F12, 2, "CAL-77", VIN, SERIAL);

		assertTrue(awaitProgress("done"));
		assertEquals(Arrays.asList("Downloading File", "Writing File to Tuner", "Updating File Descriptions", "done"), progress);
		List<byte[]> written = dongle.writtenFiles();
		// Two writes: first the calibration itself, then the slot document updated with "File
		// CAL-77".
		assertEquals(2, written.size());
		assertArrayEquals(calibration, written.get(0));
		assertEquals("File CAL-77", portal.slot(SERIAL, 2));
		assertArrayEquals(slotDocument(), written.get(1));
	}

	@Test
	public void aFlashFileErrorWritesTheBlankSectorIntoTheSlotOfTheVehicle() throws Exception {
		byte[] blank = bytes(4096, 1);
		portal.setBlankSector(blank);
		login();

		// flash file 0x0F20 of the dongle = vehicle 2, slot 1 (AVICommSvcBase.sendConnectRequest)
		binder.setSlot(0x0F20, 1, 2, SERIAL);

		assertTrue(awaitProgress("done"));
		List<byte[]> written = dongle.writtenFiles();
		assertEquals(2, written.size());
		assertArrayEquals(blank, written.get(0));
		// The slot description names the vehicle argument, 2, not the flash file number.
		assertEquals("Vehicle 2", portal.slot(SERIAL, 1));
		assertArrayEquals(slotDocument(), written.get(1));
	}

	@Test
	public void anUnknownCalibrationIsRetriedOnceThenFails() throws Exception {
		login();

		binder.registerEntry(0x0F12, 2, "CAL-404", VIN, SERIAL);

		assertTrue(awaitProgress("failed"));
		// The download/write pair runs twice, each time followed by the retry notice, and then
		// fails; nothing is written into the tuner.
		assertEquals(Arrays.asList("Downloading File", "Writing File to Tuner", "There was an issue downloading the file trying again",
				"Downloading File", "Writing File to Tuner", "There was an issue downloading the file trying again", "failed"), progress);
		assertTrue(dongle.writtenFiles().isEmpty());
	}

	@Test
	public void creditsPatchWritesTheBoughtCreditsIntoTheTunerAndNoneWhenUnpaid() throws Exception {
		byte[] block = bytes(4096, 5);
		block[StandInPortal.CREDITS_OFFSET] = 0;
		// The credits are two bytes, high byte first, at CREDITS_OFFSET: 0x00, 0x03 means 3
		// credits here. The check further down reads 12 back the same way, (0x00 << 8) | 0x0C.
		block[StandInPortal.CREDITS_OFFSET + 1] = 3;
		dongle.eeprom(block);
		login();

		// isCalibrated starts the read-and-patch of the tuner's block, as its progress sequence
		// shows.
		binder.isCalibrated();
		assertTrue(awaitProgress("done"));
		assertEquals(Arrays.asList("Reading File From Tuner", "Updating Credits", "done"), progress);
		assertArrayEquals("unpaid: unchanged", block, dongle.getEeprom());

		progress.clear();
		portal.setCredits("rider", 12);
		binder.isCalibrated();
		assertTrue(awaitProgress("done"));
		byte[] patched = dongle.getEeprom();
		assertEquals(12, ((patched[StandInPortal.CREDITS_OFFSET] & 0xFF) << 8) | (patched[StandInPortal.CREDITS_OFFSET + 1] & 0xFF));
		// The block in the tuner equals the one the portal last patched, so nothing else in the
		// 4096 bytes changed on the way.
		assertArrayEquals(portal.lastPatched(), patched);
	}

	@Test
	public void downloadsTheStockFileIntoTheTuner() throws Exception {
		byte[] stock = bytes(4500, 9);
		portal.putStockFile(VIN, stock);
		login();

		// The first argument, "7", becomes the description "Vehicle 7" in slot 0.
		binder.authorize("7", 0x0F10, VIN, SERIAL);

		assertTrue(awaitProgress("done"));
		assertEquals(Arrays.asList("Downloading Stock File", "Writing Stock File to Tuner", "Updating File Descriptions", "done"), progress);
		List<byte[]> written = dongle.writtenFiles();
		assertEquals(2, written.size());
		assertArrayEquals(stock, written.get(0));
		assertEquals("Vehicle 7", portal.slot(SERIAL, 0));
		assertArrayEquals(slotDocument(), written.get(1));
	}
}
