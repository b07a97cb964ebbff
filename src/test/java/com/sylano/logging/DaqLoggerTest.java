/*
 * Drives DaqLogger against Robolectric's external storage and checks the CSV files it leaves
 * there. The first test opens a uniquely named recording with getInstance, starts it with two
 * PIDs, feeds samples for two frames, calls reset() and reads the file back line by line. The
 * second test puts seven dated files in the log folder and seven in the storage root, then opens a
 * recording and checks that only the log folder was pruned. Each test marks storage as mounted
 * before touching it.
 */
package com.sylano.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sylano.services.avi.SCDAQPid;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Recording a data log: the CSV file a named recording writes for the samples that arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class DaqLoggerTest {

	/**
	 * Passes the id as both of the first two constructor arguments and 0 as the third; only the
	 * name matters here, because it becomes the column text in the header.
	 */
	private static SCDAQPid pid(int id, String name) {
		SCDAQPid pid = new SCDAQPid(id, id, 0);
		pid.setName(name);
		return pid;
	}

	@Test
	public void namedRecordingWritesHeaderAndOneRowPerFrameWithThatFramesValues() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SCDAQPid rpm = pid(12, "Engine Speed");
		SCDAQPid speed = pid(13, "Vehicle Speed");
		// The nanoTime suffix gives a name no earlier run has used, which the assertFalse just
		// below relies on.
		String name = "run" + System.nanoTime();
		assertFalse(DaqLogger.hasLogFile(name));

		DaqLogger logger = DaqLogger.getInstance(name, "<SCXML/>", Integer.valueOf(3));
		// With dateStamped false, the file can be found at the bare name + ".csv" path built
		// below.
		logger.dateStamped = false;
		logger.start(Arrays.asList(rpm, speed), 1);
		// A frame number near Integer.MAX_VALUE. The expected rows show times 0 and 100, so the
		// first frame becomes time zero and later frames are offsets from it: 2000000100 -
		// 2000000000 = 100.
		int frame = 2000000000;
		// Samples sharing a frame number fill one row together; the values appear in the order the
		// PIDs were given to start.
		logger.recordSample(rpm, 900.0, frame);
		logger.recordSample(speed, 10.0, frame);
		logger.recordSample(rpm, 950.0, frame + 100);
		logger.recordSample(speed, 12.0, frame + 100);
		// stopping writes the last frame's row
		logger.reset();

		assertTrue(DaqLogger.hasLogFile(name));
		File file = new File(Environment.getExternalStorageDirectory(), "Sylano/daq/" + name + ".csv");
		// The first line carries the document passed to getInstance. The header pairs each PID
		// name with empty parentheses. Each value is followed by a space before its comma or line
		// end.
		assertEquals(Arrays.asList("38<SCXML/>",
				"Time (milliseconds), Engine Speed (), Vehicle Speed ()",
				"0, 900.0 , 10.0 ",
				"100, 950.0 , 12.0 "),
				Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
	}

	@Test
	public void aNewRecordingKeepsOnlyTheFiveNewestLogsOfItsFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "Sylano/daq");
		folder.mkdirs();
		// Seven files in each place, modified one minute apart (i * 60000 ms), so old1 is the
		// oldest and old7 the newest.
		for (int i = 1; i <= 7; i++) {
			for (File old : new File[] { new File(folder, "old" + i + ".csv"), new File(root, "photo" + i + ".jpg") }) {
				old.createNewFile();
				old.setLastModified(1000000000000L + i * 60000L);
			}
		}
		// as on a fresh start, when an auto-log is the first recording: no folder or extension set yet
		for (String setting : new String[] { "folderPath", "fileExtension" }) {
			// Blanks the static FileLogger settings by reflection; the photos in the storage root
			// then check that blank settings do not widen the pruning to the root.
			Field field = FileLogger.class.getDeclaredField(setting);
			field.setAccessible(true);
			field.set(null, "");
		}

		// Only getInstance and reset are called, with no start. The folder afterwards lists just
		// old3 to old7, so this recording leaves no file of its own there.
		DaqLogger.getInstance("run" + System.nanoTime(), "<SCXML/>", Integer.valueOf(3)).reset();

		// TreeSet sorts the names, so the check does not depend on the order File.list returns
		// them. old1 and old2, the two oldest, are the ones removed.
		assertEquals(Arrays.asList("old3.csv", "old4.csv", "old5.csv", "old6.csv", "old7.csv"),
				Arrays.asList(new TreeSet<String>(Arrays.asList(folder.list())).toArray()));
		for (int i = 1; i <= 7; i++) {
			assertTrue(new File(root, "photo" + i + ".jpg").exists());
		}
	}
}
