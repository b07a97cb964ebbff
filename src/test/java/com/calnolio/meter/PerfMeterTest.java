package com.calnolio.meter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calnolio.DemoScreens;
import com.calnolio.mobile.R;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.DAQBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * The drag-strip meter opened from the wheel in demo mode. Speed samples come from a steady
 * 22 ft/s² launch sampled every 0.5 s: 60 mph after 4 s, 660 ft after 7.75 s and 1320 ft after
 * 10.95 s of the 0.5 s first-sample clock start.
 */
@RunWith(RobolectricTestRunner.class)
public class PerfMeterTest {

	private static PerfMeter startRun(int option) {
		PerfMeter meter = DemoScreens.open(PerfMeter.class).get();
		((Spinner) meter.findViewById(R.id.drag_test_spinner)).setSelection(option, false);
		meter.findViewById(R.id.start_perf).performClick();
		DemoScreens.quietReplay(meter);
		// Start restarts the DAQ and registers the screen's receiver again. Android keeps one
		// registration per receiver and filter; Robolectric keeps both, so one is kept here.
		try {
			Field receiver = DAQBase.class.getDeclaredField("receiver");
			receiver.setAccessible(true);
			meter.unregisterReceiver((BroadcastReceiver) receiver.get(meter));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		meter.startListening();
		return meter;
	}

	/** Feeds 0 mph (staging), then the launch, until the time slip shows or the samples end. */
	private static void launch(PerfMeter meter, int samples) {
		SCDAQPid speed = DemoScreens.pid(meter, "Vehicle Speed");
		DemoScreens.send(speed, 0, 1000);
		for (int i = 1; i <= samples && meter.findViewById(R.id.drag_display) == null; i++) {
			DemoScreens.send(speed, 22.0 * i * 0.5 / 1.467, 1000 + i * 500);
		}
	}

	@Test
	public void zeroToSixtyLightsTheTreeAndShowsTheTimeSlip() {
		PerfMeter meter = startRun(0);
		assertEquals(R.drawable.s_amber_on, lamp(meter, R.id.preStageLeft));
		SCDAQPid speed = DemoScreens.pid(meter, "Vehicle Speed");
		// creeping into the beams and stopping again stages anew
		DemoScreens.send(speed, 0, 500);
		DemoScreens.send(speed, 2, 700);
		DemoScreens.send(speed, 0, 1000);
		assertEquals(R.drawable.s_amber_on, lamp(meter, R.id.StageLeft));
		DemoScreens.send(speed, 7.5, 1500);
		DemoScreens.send(speed, 15, 2000);
		assertEquals(R.drawable.green_on, lamp(meter, R.id.Green));
		for (int i = 3; i <= 20 && meter.findViewById(R.id.drag_display) == null; i++) {
			DemoScreens.send(speed, 22.0 * i * 0.5 / 1.467, 1000 + i * 500);
		}
		String slip = ((TextView) meter.findViewById(R.id.drag_display)).getText().toString();
		assertTrue(slip, slip.contains("Elapsed Time 0-60: 4.0"));
	}

	private static int lamp(PerfMeter meter, int id) {
		return shadowOf(((ImageView) meter.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void quarterMileGivesEighthAndQuarterTimesAndSpeedsAndARestagedRunItsOwn() {
		PerfMeter meter = startRun(2);
		launch(meter, 40);
		String slip = ((TextView) meter.findViewById(R.id.drag_display)).getText().toString();
		assertTrue(slip, slip.contains("Elapsed Time 1/8 Mile: 7.5"));
		assertTrue(slip, slip.contains("Speed @ 1/8 Mile: 119.9"));
		assertTrue(slip, slip.contains("Elapsed Time 1/4 Mile: 10.5"));
		assertTrue(slip, slip.contains("Speed @ 1/4 Mile: 164.9"));

		// Back to zero restages; a second, harder launch of 4.35 mph every 100 ms gets its own slip.
		TextView first = (TextView) meter.findViewById(R.id.drag_display);
		SCDAQPid speed = DemoScreens.pid(meter, "Vehicle Speed");
		DemoScreens.send(speed, 0, 30000);
		for (int i = 1; i <= 100 && meter.findViewById(R.id.drag_display) == first; i++) {
			DemoScreens.send(speed, 4.35 * i, 30000 + i * 100);
		}
		slip = ((TextView) meter.findViewById(R.id.drag_display)).getText().toString();
		assertTrue(slip, slip.contains("Elapsed Time 0-60: 1.3"));
		assertTrue(slip, slip.contains("Elapsed Time 1/8 Mile: 4.5"));
		assertTrue(slip, slip.contains("Elapsed Time 1/4 Mile: 6.4"));
		assertTrue(slip, slip.contains("Speed @ 1/4 Mile: 282.75"));
		assertFalse(meter.ticker.running);
	}
}
