/*
 * Unit checks of the value types the service and its clients share, run under Robolectric so that
 * Parcel works. Covered are the device-state text form, code lookups with catch-all fallbacks,
 * gear-ratio calibration, and Parcel round trips of Preferences and SCDAQConfig. Each test builds
 * a value, sends it through its text or Parcel form, and checks the rebuilt value.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the service and its clients share through these types. */
@RunWith(RobolectricTestRunner.class)
public class CoreTypesTest {

	@Test
	public void deviceStateTextFromTheServiceReadsBackOnTheClient() {
		SCDeviceState state = new SCDeviceState();
		state.setConnected("SC MVI 1", "00:11:22:33:44:55");
		// The client rebuilds the state from the string the service produces. The text "0" parses
		// as not connected.
		SCDeviceState client = new SCDeviceState(state.toString());

		assertTrue(client.isReady());
		assertEquals("SC MVI 1", client.getDeviceName());
		assertEquals("00:11:22:33:44:55", client.getDeviceAddress());
		assertFalse(new SCDeviceState("0").isConnected());
	}

	@Test
	public void unknownCodesMapToTheCatchAllConstants() {
		// No MessageType has code 10, so fromCode falls back to UNKNOWN, while an existing code
		// maps back to itself. AddressUtil does the same with NONE for 0.
		assertEquals(MessageType.UNKNOWN, MessageType.fromCode((byte) 10));
		assertEquals(MessageType.PROMPT, MessageType.fromCode((byte) MessageType.PROMPT.getCode()));
		assertEquals(AddressUtil.NONE, AddressUtil.fromCode(0));
		assertEquals(AddressUtil.YES_NO, AddressUtil.fromCode(AddressUtil.YES_NO.getValue()));
	}

	@Test
	public void preferencesWithGearRatiosCrossAParcel() {
		Preferences prefs = new Preferences();
		prefs.setIndexA(13);
		prefs.setThresholdA(5.0);
		prefs.getCalibration().findOrAddRatio(100);
		prefs.getCalibration().findOrAddRatio(130);

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(prefs, 0);
		// The read position must go back to 0 after writing; otherwise readParcelable would start
		// reading at the end of the data.
		parcel.setDataPosition(0);
		Preferences back = parcel.readParcelable(Preferences.class.getClassLoader());
		parcel.recycle();

		assertEquals(13, back.getIndexA());
		assertEquals(5.0, back.getThresholdA(), 0);
		// Finding 131 as the second gear shows that both ratios crossed the parcel; 131 is within
		// 15% of 130.
		assertEquals(2, back.getCalibration().findRatioIndex(131));
	}

	@Test
	public void aNewLargestGearRatioReportsItsOneBasedPosition() {
		GearRatioCalibrationData gears = new GearRatioCalibrationData();
		assertEquals(1, gears.findOrAddRatio(100));
		// appended as the second gear
		assertEquals(2, gears.findOrAddRatio(130));
		// within 15% of the largest: that gear, not appended
		assertEquals(2, gears.findOrAddRatio(140));
		assertEquals(2, gears.getRatios().size());
	}

	@Test
	public void daqConfigCrossesAParcelAsEightBytesPerPid() {
		SCDAQConfig config = new SCDAQConfig();
		config.addPid(new SCDAQConfigPid(1, 13, 0, 100));
		config.addPid(new SCDAQConfigPid(1, 13, 0, 50));
		// Three entries but only two PID numbers. The result is 16 bytes, two 8-byte records, so
		// both entries for 13 became one record, and that record ends with 50 at byte 7, not 100.
		config.addPid(new SCDAQConfigPid(1, 12, 0, 100));

		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(config, 0);
		parcel.setDataPosition(0);
		SCDAQConfig back = parcel.readParcelable(SCDAQConfig.class.getClassLoader());
		parcel.recycle();

		byte[] bytes = back.toBytes();
		assertEquals(16, bytes.length);
		assertEquals(50, bytes[7]);
	}
}
