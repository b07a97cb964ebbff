/*
 * Runs demo mode through the bound SCCommService. Before each test, replays left from earlier
 * tests are ended. The service is bound with a handler that copies every reply into replies, a
 * receiver collects DAQDEMO broadcasts, and simulation is switched on. Tests then call
 * ICommService methods and check the Messages and broadcasts that arrive after the main looper is
 * idled.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sylano.pids.StreamUtils;
import com.sylano.services.xml.SCDTC;
import com.sylano.services.xml.SCDTCInfo;

import com.calnolio.DemoScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Demo mode through the real SCCommService, bound from the manifest intent like the activities do.
 * The service is never unbound or destroyed (its onDestroy ends the process).
 */
@RunWith(RobolectricTestRunner.class)
public class DemoModeServiceTest {
	/**
	 * The Bundle key under which read replies carry their document, or the parsed DTC object.
	 */
	private static final String XML_KEY = "com.sylano.services.xml.ExtraXmlObject";

	private final List<Message> replies = new ArrayList<Message>();
	private final List<Intent> demoBroadcasts = new ArrayList<Intent>();
	private ICommService service;
	private CommServiceBinder binder;

	@Before
	public void bindService() throws Exception {
		DemoScreens.endReplays();
		Application app = RuntimeEnvironment.getApplication();
		service = BoundService.bind(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain(msg) copies the message, because the one handed to handleMessage
				// is recycled after it returns.
				replies.add(Message.obtain(msg));
			}
		});
		binder = (CommServiceBinder) service;
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				demoBroadcasts.add(intent);
			}
		}, new IntentFilter("com.sylano.services.avi.DAQDEMO"));
		idle();
		service.startSimulation(true);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The what-10 reply to a read, then FUNCTION_COMPLETE for the same command. */
	private Message readReply(CommCommand command) {
		// Expects exactly two replies per read and then clears the list, so each read is checked
		// on its own; any extra reply fails the size check.
		idle();
		assertEquals(2, replies.size());
		Message data = replies.get(0), done = replies.get(1);
		assertEquals(10, data.what);
		assertEquals(command.getCode(), data.arg1);
		assertEquals(command.getSubCode(), data.arg2);
		assertEquals(MessageType.STATUS.getCode(), done.what);
		assertEquals(0x55DE, done.arg1);
		assertEquals(command.getCode(), done.arg2);
		replies.clear();
		return data;
	}

	private static String asset(String name) throws Exception {
		return StreamUtils.readStreamToString(RuntimeEnvironment.getApplication().getAssets().open(name));
	}

	@Test
	public void demoReadsAnswerWithTheDocumentsThenFunctionComplete() throws Exception {
		assertTrue(service.isSimulationMode());
		assertTrue(new SCDeviceState(service.getDeviceState()).isConnected());

		// each read answers with its document from the assets
		service.readDeviceStatus();
		assertEquals(asset("harley_status.xml"), readReply(CommCommand.READ_STATUS).getData().getString(XML_KEY));
		service.readDeviceInfo();
		assertEquals(asset("harley_device_info.xml"), readReply(CommCommand.READ_INFO).getData().getString(XML_KEY));
		service.readVehicleInfo();
		assertEquals(asset("harley_info.xml"), readReply(CommCommand.READ_VEHICLE_INFO).getData().getString(XML_KEY));
		service.readOptionSettings();
		assertEquals(asset("harley_file.xml"), readReply(CommCommand.READ_OPTION_SETTINGS).getData().getString(XML_KEY));
		service.readOptionSettingsAdv();
		assertEquals(asset("dodgeshift.xml"), readReply(CommCommand.READ_OPTION_SETTINGS_ADV).getData().getString(XML_KEY));
		service.readDaqOptions();
		assertEquals(asset("dodgedaq.xml"), readReply(CommCommand.DAQ_REQ_ADV).getData().getString(XML_KEY));

		// READ_DTC answers with the parsed codes, their texts looked up in the PID database
		service.readDtcs();
		Bundle dtcData = readReply(CommCommand.READ_DTC).getData();
		// The class loader must be set before getParcelable so the Bundle can rebuild SCDTCInfo.
		dtcData.setClassLoader(SCDTCInfo.class.getClassLoader());
		SCDTCInfo dtcInfo = dtcData.getParcelable(XML_KEY);
		List<SCDTC> ecm = dtcInfo.getDtcsByEcu().get("ECM");
		assertEquals("P0131", ecm.get(0).getCode());
		assertEquals("Front O2 sensor low", ecm.get(0).getMessage());
	}

	@Test
	public void pidsLoadForAMakeAndTheReplayStreamsUntilDaqStop() throws Exception {
		assertNull(service.getPids());
		service.requestPidList("Harley");
		idle();
		assertEquals(0x55DE, replies.get(0).arg1);
		assertEquals(CommCommand.DAQ_REQUEST_PIDS.getCode(), replies.get(0).arg2);

		List<SCDAQPid> pids = service.getPids();
		assertNotNull(pids);
		SCDAQPid speed = null;
		SCDAQConfig config = new SCDAQConfig();
		for (SCDAQPid pid : pids) {
			if ("Vehicle Speed".equals(pid.getName())) {
				speed = pid;
			}
			// Collects every loaded PID's config entries, so startDaq streams all of them.
			config.addPids(pid.getConfigPids());
		}
		assertNotNull(speed);
		assertEquals("Vehicle Speed", service.getPid(speed.getId()).getName());
		// the calculated PIDs of the make, computed from the loaded ones
		List<SCDAQPid> calculated = service.getCalcPids();
		assertNotNull(calculated);
		assertTrue(calculated.get(0) instanceof SCDAQCalcPid);

		service.applyConfig(config);
		service.startDaq(false);
		// Polls for up to 5 s (50 × 100 ms), idling the looper so broadcasts are delivered, and
		// stops at the first one.
		for (int i = 0; i < 50 && demoBroadcasts.isEmpty(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertFalse(demoBroadcasts.isEmpty());
		assertNotNull(demoBroadcasts.get(0).getParcelableExtra("SCpidy"));
		assertTrue(demoBroadcasts.get(0).hasExtra("SCValue"));

		service.stopDaq();
		// join(3000) waits up to 3 s; the thread must have ended, not merely gone quiet.
		binder.service.pidBroadcastThread.join(3000);
		assertFalse(binder.service.pidBroadcastThread.isAlive());
	}

	@Test
	public void demoVehicleReadReportsProgressThenFunctionComplete() throws Exception {
		service.readVehicle();
		// Waits up to 10 s, until the newest reply carries arg1 0x55DE.
		for (int i = 0; i < 100 && (replies.isEmpty() || replies.get(replies.size() - 1).arg1 != 0x55DE); i++) {
			Thread.sleep(100);
			idle();
		}
		// 102 replies: one PERCENT_COMPLETE for each percent from 0 to 100 (101 in all), then the
		// completion for READ_VEHICLE.
		assertEquals(102, replies.size());
		for (int percent = 0; percent <= 100; percent++) {
			Message progress = replies.get(percent);
			assertEquals(MessageType.STATUS.getCode(), progress.what);
			assertEquals(StatusCode.PERCENT_COMPLETE.getCode(), progress.arg1);
			assertEquals(percent, progress.arg2);
			assertEquals("Reading Vehicle", progress.getData().getString("STATUS"));
		}
		assertEquals(CommCommand.READ_VEHICLE.getCode(), replies.get(101).arg2);
	}

	@Test
	public void theProxyCallsTheSameMethodsAsTheInterface() throws Exception {
		// another process gets the proxy: its transactions must land on the methods of the same name
		ICommService proxy = new ISCCommServiceRProxy(binder);
		assertTrue(proxy.isSimulationMode());
		proxy.rebootDevice();
		assertEquals(CommCommand.REBOOT, binder.service.currentCommand);
		proxy.requestPidList("Harley");
		assertEquals(CommCommand.DAQ_REQUEST_PIDS, binder.service.currentCommand);
		// getMode() then returns the 1234 that was passed to hasFeature through the proxy, so that
		// argument reached the service.
		assertTrue(proxy.hasFeature(1234));
		assertEquals(1234, proxy.getMode());
		assertEquals(service.getDeviceState(), proxy.getDeviceState());
		SCDAQPid first = (SCDAQPid) service.getPids().get(0);
		assertEquals(first.getName(), proxy.getPid(first.getId()).getName());
	}

	@Test
	public void preferencesAreSavedAndReadBack() throws Exception {
		Preferences prefs = service.getPreferences();
		prefs.setThresholdA(1234.5);
		prefs.setIndexB(7);
		assertTrue(service.savePreferences(prefs));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "vividprefs.pref").exists());

		// a new service instance reads the file
		binder.service.preferences = null;
		Preferences read = service.getPreferences();
		assertEquals(1234.5, read.getThresholdA(), 0.0);
		assertEquals(7, read.getIndexB());
	}
}
