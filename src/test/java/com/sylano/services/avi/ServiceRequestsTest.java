package com.sylano.services.avi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylano.pids.StreamUtils;
import com.sylano.stubs.dongle.ShadowDongleDevice;
import com.sylano.stubs.dongle.ShadowDongleSocket;
import com.sylano.stubs.dongle.StandInDongle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Client requests through the real bound service to the stand-in dongle: a prompt answer and a
 * live DAQ option, checked in the frames the dongle receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowDongleDevice.class, ShadowDongleSocket.class })
public class ServiceRequestsTest {
	private final List<Message> replies = new ArrayList<Message>();

	// Returns the first stored reply with the given what and arg1, or null after about 10 seconds
	// (500 rounds of 20 ms).
	private Message await(int what, int arg1) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : new ArrayList<Message>(replies)) {
				if (m.what == what && m.arg1 == arg1) {
					return m;
				}
			}
			Thread.sleep(20);
		}
		return null;
	}

	private static byte[] lastFrame(StandInDongle dongle, MessageType type) {
		byte[] found = null;
		for (byte[] f : dongle.frames()) {
			// Byte 3 of each frame is compared with the type code; later matches overwrite earlier
			// ones, so the last such frame is returned, or null if none.
			if (f[3] == type.getCode()) {
				found = f;
			}
		}
		return found;
	}

	@Test
	public void promptAnswersAndLiveOptionsReachTheFramesTheyBuild() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandInDongle dongle = StandInDongle.pair("SC MVI 1", "00:11:22:33:44:66")
				.document(CommCommand.READ_STATUS, StreamUtils.readStreamToString(app.getAssets().open("harley_status.xml")))
				.prompt(CommCommand.READ_STATUS, AddressUtil.YES_NO, 0x0123, "Turn the key on");
		ICommService service = BoundService.bind(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, since the looper recycles the one it
				// delivers after handleMessage returns.
				replies.add(Message.obtain(msg));
			}
		});
		service.connectDevice(null);
		// Waits up to 500 rounds for the decoded device state to report connected; the test goes
		// on even if it never does.
		for (int i = 0; i < 500 && !new SCDeviceState(service.getDeviceState()).isConnected(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		// the dongle asks before it answers the status read; Yes goes back with the prompt's code
		service.readDeviceStatus();
		Message prompt = await(MessageType.PROMPT.getCode(), AddressUtil.YES_NO.getValue());
		assertNotNull(prompt);
		assertEquals("Turn the key on", prompt.getData().getString(MessageType.PROMPT.name()));
		service.answerPrompt(0, 1);
		assertNotNull(await(10, CommCommand.READ_STATUS.getCode()));
		assertEquals(1, (int) dongle.promptAnswers().get(0));
		// The prompt reply frame's payload must be the prompt's code 0x0123 as AddressUtil encodes
		// it.
		assertArrayEquals(AddressUtil.encode(0x0123), new CommService(lastFrame(dongle, MessageType.PROMPT)).getPayload());

		// a live option: values of 100 and more go out divided by 100, address and value 2+2 bytes
		service.setParam(0x1234, 250);
		assertTrue(dongle.awaitRequest(CommCommand.LIVE_DAQ_OPTION, 5000));
		byte[] option = lastFrame(dongle, MessageType.FUNCTION);
		assertEquals(CommCommand.LIVE_DAQ_OPTION, new CloudRequest(option).parse());
		// 250 / 100 is 2 in integer arithmetic, so the value bytes 0x00,0x02 follow the address
		// bytes 0x12,0x34.
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x00, 0x02 }, new CommService(option).getPayload());
	}
}
