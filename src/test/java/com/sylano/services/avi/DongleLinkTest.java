/*
 * Tests the service's Bluetooth link using the ShadowDongleDevice and ShadowDongleSocket shadows,
 * with a StandInDongle answering. setUp registers receivers for DEVICE_CHANGED and for DAQ record
 * broadcasts before anything binds. connect() pairs the dongle with its documents, binds, calls
 * connectDevice, and waits for a connected state plus at least one DEVICE_CHANGED. Tests then
 * drive the binder and wait on the handler's copied messages with await(what, arg1, arg2), or act
 * on the service's fields and handlePacket directly.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylano.services.xml.SCDTC;
import com.sylano.services.xml.SCDTCInfo;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * The service's link to a dongle: the real bound SCCommService connects over the shadow Bluetooth
 * socket to the stand-in dongle and exchanges 0xB5 frames and 'DA' records with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class DongleLinkTest {

	// The paired address; after connecting, the service's loadDongleAddress returns it.
	private static final String ADDRESS = "00:11:22:33:44:55";
	private static final String XML = "com.sylano.services.xml.ExtraXmlObject";

	private final List<Message> messages = new ArrayList<>();
	private Application app;
	private ICommService binder;
	private SCCommService service;

	private List<Intent> deviceChanges;
	private List<Intent> daqRecords;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		deviceChanges = receive(app, "com.sylano.services.avi.action.DEVICE_CHANGED", null);
		// DAQ records are matched by action and category; the device-change filter matches on its
		// action alone.
		daqRecords = receive(app, "com.sylano.services.avi.DAQMessage", "com.sylano.services.avi.DAQCategory");
	}

	private void bind() throws Exception {
		binder = BoundService.bind(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// A copy is kept because the Message given to handleMessage is recycled once it
				// returns.
				Message copy = Message.obtain(m);
				messages.add(copy);
			}
		});
		service = ((CommServiceBinder) binder).service;
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes next() return the whole stream as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static boolean await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}

	private Message await(final int what, final int arg1) throws Exception {
		return await(what, arg1, -1);
	}

	/** The next client message with these values (arg2 -1: any), once it has arrived. */
	private Message await(final int what, final int arg1, final int arg2) throws Exception {
		// An array, so the lambda can set the result; it stays null if nothing matches within 10
		// s.
		final Message[] found = new Message[1];
		await(() -> {
			// Iterates over a copy, because removing the match from messages while iterating it
			// directly would throw ConcurrentModificationException.
			for (Message m : new ArrayList<>(messages)) {
				if (m.what == what && m.arg1 == arg1 && (arg2 == -1 || m.arg2 == arg2)) {
					// Removing the match means a later wait for the same values finds the next
					// such message, not this one.
					messages.remove(m);
					found[0] = m;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private int deviceChanged() {
		return deviceChanges.size();
	}

	/** Collects the broadcasts with this action, as the activities' receivers get them. */
	private static List<Intent> receive(Application app, String action, String category) {
		final List<Intent> intents = new ArrayList<>();
		IntentFilter filter = new IntentFilter(action);
		if (category != null) {
			filter.addCategory(category);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				intents.add(intent);
			}
		}, filter);
		return intents;
	}

	/** The status document, made longer than one 4096-byte page. */
	private static String longStatus() throws Exception {
		StringBuilder padding = new StringBuilder();
		// Pads to 5000 characters or more, beyond one 4096-byte page, so the document has to cross
		// the link in two pages.
		while (padding.length() < 5000) {
			padding.append("status padding ");
		}
		// The padding sits inside an XML comment before the closing tag, so the document still
		// parses.
		return asset("harley_status.xml").replace("</SCXML>", "<!-- " + padding + "-->\n</SCXML>");
	}

	private StandInDongle connect() throws Exception {
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", ADDRESS)
				.document(CommCommand.READ_STATUS, longStatus())
				.document(CommCommand.READ_INFO, asset("harley_device_info.xml").replace("CredsAval Number=\"0\"", "CredsAval Number=\"7\""))
				.document(CommCommand.READ_DTC, asset("harley_dtc.xml"));
		bind();
		binder.connectDevice(null);
		// Both conditions are needed: connected state alone would not show that the client was
		// told through DEVICE_CHANGED.
		assertTrue("device connected", await(() -> service.deviceState.isConnected() && deviceChanged() > 0));
		return dongle;
	}

	@Test
	public void connectsToThePairedDongleAndReadsStatusThenDeviceInfo() throws Exception {
		connect();
		assertEquals(ADDRESS, service.loadDongleAddress());

		binder.readDeviceStatus();
		Message status = await(10, CommCommand.READ_STATUS.getCode());
		assertNotNull("status document", status);
		// Equality with the padded document shows the two pages were joined in order.
		assertEquals("the two pages joined", longStatus(), status.getData().getString(XML));
		assertNotNull("status complete", await(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), CommCommand.READ_STATUS.getCode()));

		binder.readDeviceInfo();
		Message info = await(10, CommCommand.READ_INFO.getCode());
		assertNotNull("device info document", info);
		// the document says 7, the dongle answers the credits it holds: none unless given
		assertTrue(info.getData().getString(XML).contains("<CredsAval Number=\"0\"/>"));
	}

	@Test
	public void uploadsAnXmlDocumentPageByPageThroughFrames() throws Exception {
		StandInDongle dongle = connect();
		String xml = longStatus();

		binder.writeOptionSettings(xml);
		// Each step waits for the FUNCTION reply with arg1 13 and arg2 0x55AA before sending the
		// next: settings, setup, page 1 (the first 4096 chars), then page 2 (the rest).
		assertNotNull("ready for the document", await(MessageType.FUNCTION.getCode(), 13, 0x55AA));
		binder.sendXmlSetup(xml);
		assertNotNull("ready for page 1", await(MessageType.FUNCTION.getCode(), 13, 0x55AA));
		binder.sendXmlPage(1, xml.substring(0, 4096));
		assertNotNull("ready for page 2", await(MessageType.FUNCTION.getCode(), 13, 0x55AA));
		binder.sendXmlPage(2, xml.substring(4096));

		assertNotNull("upload complete", await(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), 13));
		// The dongle received one upload equal to the whole document.
		assertEquals(java.util.Collections.singletonList(xml), dongle.uploads());
	}

	@Test
	public void noneOrSeveralPairedDonglesAreReportedToTheClient() throws Exception {
		// a paired device whose name is not known is no MVI
		StandInDongle.bond(null, "00:11:22:33:44:00");
		StandInDongle.bond("Headset", "00:11:22:33:44:01");
		bind();
		binder.connectDevice(null);
		// Neither paired device counts as an MVI, so the client gets message 17.
		assertNotNull("no MVI paired", await(17, 0));

		StandInDongle.bond("SC MVI 1", "00:11:22:33:44:02");
		StandInDongle.bond("SC MVI 2", "00:11:22:33:44:03");
		binder.connectDevice(null);
		// With two MVIs paired, the client gets 18006 and no connect thread is started.
		assertNotNull("several MVI paired", await(18006, 0));
		assertNull(service.connectThread);
	}

	@Test
	public void readsTroubleCodesOfTwoEcusAfterAPromptAndClearsThem() throws Exception {
		StandInDongle dongle = connect();
		dongle.prompt(CommCommand.READ_DTC, AddressUtil.OK_TO_CONTINUE, 77, "Turn the Ignition ON");

		binder.readDtcs();
		Message prompt = await(MessageType.PROMPT.getCode(), AddressUtil.OK_TO_CONTINUE.getValue());
		assertEquals("Turn the Ignition ON", prompt.getData().getString("PROMPT"));
		// The dongle records answer 1, and only after it does the DTC document follow.
		binder.answerPrompt(0, 1);
		Message read = await(10, CommCommand.READ_DTC.getCode());
		assertEquals(java.util.Collections.singletonList(1), dongle.promptAnswers());
		assertNotNull("DTC document", read);
		read.getData().setClassLoader(SCDTCInfo.class.getClassLoader());
		SCDTCInfo info = read.getData().getParcelable(XML);
		assertTrue(info.getDtcsByEcu().keySet().containsAll(java.util.Arrays.asList("ECM", "BCM")));
		SCDTC first = info.getDtcsByEcu().get("ECM").get(0);
		assertEquals("P0131", first.getCode());
		assertEquals("Front O2 sensor low", first.getMessage());

		binder.clearDtcs();
		assertNotNull("clear complete", await(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), CommCommand.CLEAR_DTC.getCode()));
		assertTrue(dongle.requests().contains(CommCommand.CLEAR_DTC));

		// After the clear, the same read returns every ECU with an empty code list.
		binder.readDtcs();
		read = await(10, CommCommand.READ_DTC.getCode());
		read.getData().setClassLoader(SCDTCInfo.class.getClassLoader());
		info = read.getData().getParcelable(XML);
		for (List<SCDTC> codes : info.getDtcsByEcu().values()) {
			assertTrue(codes.isEmpty());
		}
	}

	@Test
	public void streamsPidValuesAsDaqRecordsBetweenStartAndStop() throws Exception {
		// PIDID 12 (RPM): mode 1, offset 3, a WORD in the vehicle database
		StandInDongle dongle = connect().supportedPids(3, 0x80, 12, 13).pidValue(1, 3, 2, 3000);
		binder.requestPidList("HARLEY");
		assertNotNull("PID table loaded", await(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), CommCommand.DAQ_REQUEST_PIDS.getCode()));
		SCDAQPid rpm = null;
		for (Object pid : binder.getPids()) {
			if (((SCDAQPid) pid).getPidNumber() == 12) {
				rpm = (SCDAQPid) pid;
			}
		}
		assertNotNull("RPM supported", rpm);

		binder.startDaq(true);
		assertTrue("DA records", await(() -> daqRecords.size() >= 2));
		SCDAQMessage record = daqRecords.get(0).getParcelableExtra("com.sylano.services.avi.DAQExtra");
		assertEquals(1, record.getPidType());
		// The expected value is the raw 3000 passed through the PID's converter: raw × factor +
		// offset.
		double expected = 3000 * rpm.getConverter().getFactor() + rpm.getConverter().getOffset();
		assertEquals(expected, rpm.decodeValue(record, rpm.getDataOffset()), 0.001);

		binder.stopDaq();
		assertTrue(dongle.awaitRequest(CommCommand.DAQ_STOP, 5000));
		// Records already in flight get 300 ms to arrive after the dongle sees DAQ_STOP; the count
		// then must not grow over a further 400 ms.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		final int count = daqRecords.size();
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("no records after DAQ stop", count, daqRecords.size());
	}

	/** The paired dongle refuses the first connections, as one still out of reach does. */
	@Implements(BluetoothDevice.class)
	public static class RefusingDongleDevice extends ShadowDongleDevice {
		/**
		 * Static, so each test sets it. The check reads the value before the decrement, so 3
		 * refuses the first three sockets and accepts the fourth.
		 */
		static int refusals;

		@Implementation
		@Override
		protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
			BluetoothSocket socket = super.createInsecureRfcommSocket(channel);
			if (refusals-- > 0) {
				// the shadow's connect() throws this on a socket closed before it
				((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("refused"));
				// The socket is closed before it is handed back, so the service's connect() on it
				// fails.
				socket.close();
			}
			return socket;
		}
	}

	@Test
	@Config(shadows = { RefusingDongleDevice.class, ShadowDongleSocket.class })
	public void aRefusedConnectionIsTriedAgainWithoutAListenerOnTheClosedSocket() throws Exception {
		RefusingDongleDevice.refusals = 3;
		connect();
		// Waits and idles so that any late DEVICE_CHANGED from a listener on a refused socket
		// would already be counted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// one DEVICE_CHANGED, from the first frame: no listener on a refused socket lost its link
		assertEquals(1, deviceChanged());
		assertTrue(service.deviceState.isConnected());
	}

	@Test
	public void anAnswerArrivingAfterItsCommandTimedOutKeepsTheLink() throws Exception {
		StandInDongle dongle = connect();
		// the dongle holds its answer to the status read behind a prompt
		dongle.prompt(CommCommand.READ_STATUS, AddressUtil.OK_TO_CONTINUE, 77, "Turn the Ignition ON");
		binder.readDeviceStatus();
		assertNotNull(await(MessageType.PROMPT.getCode(), AddressUtil.OK_TO_CONTINUE.getValue()));
		// five idle statuses meanwhile time the command out
		for (int i = 0; i < 5; i++) {
			service.writerThread.sendRaw(new byte[] { 0 });
		}
		// The timeout message carries the command's code in arg1, and the prompt is still pending.
		assertNotNull("timed out", await(MessageType.TIMEOUT.getCode(), CommCommand.READ_STATUS.getCode()));

		binder.answerPrompt(0, 1);
		// The late answer is still completed for READ_STATUS, while the link and its listener stay
		// up.
		assertNotNull("late answer handled", await(MessageType.STATUS.getCode(), StatusCode.FUNCTION_COMPLETE.getCode(), CommCommand.READ_STATUS.getCode()));
		assertTrue(service.deviceState.isConnected());
		assertTrue(service.writerThread.isAlive());
	}

	@Test
	public void aDroppedLinkReachesTheClientAsADisconnectAndConnectsAgain() throws Exception {
		StandInDongle dongle = connect();
		final int before = deviceChanged();

		dongle.drop();

		// After the drop the service must both broadcast a change and clear writerThread.
		assertTrue(await(() -> deviceChanged() > before && service.writerThread == null));
		assertFalse(service.deviceState.isConnected());
		assertFalse(new SCDeviceState(binder.getDeviceState()).isConnected());

		// the dongle is back: the saved address connects again
		binder.connectDevice(null);
		assertTrue("connected again", await(() -> service.deviceState.isConnected()));
		// The reconnect reached the same dongle over a fresh link.
		assertTrue(dongle.isLinkUp());
	}

	@Test
	public void framesAreCheckedAckedAndBadOnesDropped() throws Exception {
		StandInDongle dongle = connect();
		final int acks = dongle.acks();
		// A well-formed frame built from a CommService message, with codes 40 and 0 set on the
		// packet.
		MessagePacket good = new MessagePacket(new CommService(1, MessageType.MESSAGE, "Key on").bytes);
		good.setCodes(40, 0);
		byte[] bad = good.bytes.clone();
		// Flipping bits in the last byte makes the copy fail its check, so handlePacket must drop
		// it without a message or an ack.
		bad[bad.length - 1] ^= 0x5A;

		service.handlePacket(bad);
		service.handlePacket(good.bytes);

		Message m = await(MessageType.MESSAGE.getCode(), 0);
		assertEquals("Key on", m.getData().getString("MESSAGE"));
		shadowOf(Looper.getMainLooper()).idle();
		for (Message other : messages) {
			assertFalse("the bad frame gave no message", other.what == MessageType.MESSAGE.getCode());
		}
		// Exactly one more ack than before: the good frame's, none for the bad one.
		assertTrue("one ack", await(() -> dongle.acks() == acks + 1));
		assertTrue(new CloudRequest(1, CommCommand.READ_DTC).isValid());
	}
}
