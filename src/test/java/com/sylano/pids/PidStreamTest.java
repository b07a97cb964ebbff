package com.sylano.pids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calnolio.DemoScreens;

/**
 * Demo-mode replay of a PID file: header, changed values per row, time delta, supported-PID bitmask.
 */
@RunWith(RobolectricTestRunner.class)
public class PidStreamTest {

	/** The stream is static: a demo replay left by an earlier test would read it too. */
	@Before
	public void endLeftoverReplays() {
		DemoScreens.endReplays();
	}

	private static PidStream open(String text) throws IOException {
		return PidStream.open(new ByteArrayInputStream(text.getBytes("US-ASCII")));
	}

	@Test
	public void replaysChangedValuesWithTheirDelayAndLoops() throws IOException {
		open("Time-83,RPM-12,Speed-13,ECT-1\n1000,950,0,160\n1100,950,3,161\n1200,1200,3,161\n");
		assertEquals(0x83, PidStream.getHeaderId());

		// The first row was read on open; the second changes Speed and the last column, ECT.
		ArrayList<PidEntry> changes = PidStream.readChanges();
		assertEquals(2, changes.size());
		assertEquals(13, changes.get(0).number);
		assertEquals(3f, changes.get(0).value, 0f);
		assertEquals(1, changes.get(1).number);
		assertEquals(161f, changes.get(1).value, 0f);
		assertEquals(1100, changes.get(1).timestamp);
		int delta = PidStream.getTimeDelta();
		assertTrue("delta " + delta, delta > 80 && delta <= 100);

		assertEquals(1, PidStream.readChanges().size());
		// At the end the file starts over (skipping its first row) with no delay.
		changes = PidStream.readChanges();
		assertEquals(950f, changes.get(0).value, 0f);
		assertEquals(0, PidStream.getTimeDelta());
	}

	@Test
	public void bitmaskFlagsEachPidMostSignificantBitFirst() throws IOException {
		open("Time-03,A-1,B-12,C-13,D-176,E-177\n0,1,2,3,4,5\n");
		byte[] mask = PidStream.getBitmask();
		assertEquals(22, mask.length);
		assertEquals((byte) 0x80, mask[0]);
		assertEquals((byte) 0x18, mask[1]);
		assertEquals((byte) 0x01, mask[21]);
	}

	@Test
	public void demoRunReplaysEveryRowAndStartsOver() throws IOException {
		String run = StreamUtils.readStreamToString(
				RuntimeEnvironment.getApplication().getAssets().open("bobs_harley_run.mp3"));
		int rows = run.split("\n").length - 1;
		PidStream.open(RuntimeEnvironment.getApplication().getAssets().open("bobs_harley_run.mp3"));
		assertEquals(3, PidStream.getHeaderId() & 0xF);
		for (int i = 0; i < rows + 2; i++) {
			assertNotNull("row " + i, PidStream.readChanges());
		}
	}

	@Test
	public void aLogLongerThanTheReadBufferIsReplayedToItsEnd() throws IOException {
		StringBuilder log = new StringBuilder("Time-03,RPM-12\n");
		for (int row = 0; row < 1000; row++)
			log.append(100000 + row * 100).append(',').append(1000 + row).append('\n');
		open(log.toString());
		for (int row = 1; row < 1000; row++) {
			assertEquals(100000 + row * 100, ((PidEntry) PidStream.readChanges().get(0)).timestamp);
		}
		// then it starts over, skipping the first row
		assertEquals(100100, ((PidEntry) PidStream.readChanges().get(0)).timestamp);
	}

	@Test
	public void aMalformedRowGivesNoChanges() throws IOException {
		open("Time-03,RPM-12\n0,900\n100,fast\n");
		assertNull(PidStream.readChanges());
	}
}
