/*
 * Reads the PID database asset through VehicleDatabase, copying it into place before each test.
 * Tests pick PIDs with a 160-entry support mask and load them for a make and group into raw maps
 * keyed by PID number. Calculated PIDs are loaded from those maps. One test first damages a row in
 * the copied file to check that loading skips it and still ends.
 */
package com.sylano.services.avi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.sylano.services.xml.SCDTC;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The PID database shipped as the MVI.mp3 asset, read through VehicleDatabase. */
@RunWith(RobolectricTestRunner.class)
public class VehicleDatabaseTest {

	private VehicleDatabase db;

	@Before
	public void copyAsset() {
		db = new VehicleDatabase(RuntimeEnvironment.getApplication());
		db.copyDatabaseFromAssets();
	}

	private static boolean[] mask(int... pidNumbers) {
		// Index n-1 marks PID number n, so valid numbers run from 1 to 160; 0 or anything above
		// 160 throws ArrayIndexOutOfBoundsException.
		boolean[] mask = new boolean[160];
		for (int n : pidNumbers) {
			mask[n - 1] = true;
		}
		return mask;
	}

	@Test
	public void loadsOnlyTheSupportedPidsOfTheMakesGroupWithTheirConversion() {
		int group = db.getGroupId("Harley", 3);
		Map pids = new HashMap();
		// Only PIDs 12 and 13 are marked, so any other PID of the group must stay out of the map.
		db.loadPids(pids, mask(12, 13), 3, "Harley", group, false);

		assertEquals(3, group);
		assertEquals("GAS", db.getFuelType(group));
		assertEquals(2, pids.size());
		SCDAQPid speed = (SCDAQPid) pids.get(13);
		assertEquals("Vehicle Speed", speed.getName());
		assertEquals("mph", speed.getUnits());
		assertEquals(160, speed.getMaxValue());
		assertEquals("Engine Speed", ((SCDAQPid) pids.get(12)).getName());
	}

	@Test
	public void aPidRowThatCannotBeReadIsSkipped() throws Exception {
		// the name of Vehicle Speed (PIDID 13) stored as bytes, which the cursor cannot read as text
		SQLiteDatabase file = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("sylano.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// The subquery finds the description row of the PID whose definition has PIDID 13 and
		// replaces its Name with a two-byte blob.
		file.execSQL("UPDATE PID_Descriptions SET Name = X'00FF' WHERE _id IN (SELECT pid.PID_Description_id FROM PID pid"
				+ " INNER JOIN PID_Definition piddef ON piddef._id = pid.PID_Definition_id WHERE piddef.PIDID = 13)");
		file.close();

		final Map pids = new HashMap();
		// Loading runs on its own thread with a 10-second join, so a hang shows up as a failed
		// assertion instead of stalling the run.
		Thread load = new Thread(() -> db.loadPids(pids, mask(12, 13), 3, "Harley", 3, false));
		load.start();
		load.join(10000);
		assertFalse("loading ends", load.isAlive());
		assertEquals(1, pids.size());
		assertEquals("Engine Speed", ((SCDAQPid) pids.get(12)).getName());
	}

	@Test
	public void calculatedPidIsValidOnlyWhenEverySourceIsLoaded() {
		Map pids = new HashMap();
		Map calc = new HashMap();
		db.loadPids(pids, mask(14, 20), 3, "Harley", 3, false);
		// Calculated PID 200 takes sources 14 and 20, and both are in the map, so it is loaded.
		db.loadCalcPids(pids, calc, 3, "Harley");
		assertEquals("Spark Advance Split", ((SCDAQPid) calc.get(200)).getName());

		Map partial = new HashMap();
		Map none = new HashMap();
		db.loadPids(partial, mask(14), 3, "Harley", 3, false);
		// With only 14 loaded, the calculated PID is left out entirely.
		db.loadCalcPids(partial, none, 3, "Harley");
		assertTrue(none.isEmpty());
	}

	@Test
	public void dtcTextComesFromTheMakesRow() {
		SCDTC dtc = new SCDTC("P0131");
		db.loadDtcDescription(dtc, "HARLEY");
		assertEquals("Front O2 sensor low", dtc.getMessage());
	}
}
