/*
 * Checks that the analog dashboard opened from the wheel in demo mode has six layouts. Each swipe
 * to the left advances to the next layout, and after the sixth swipe the screen wraps back to the
 * first. On each layout the dial shown must pick up values sent to it.
 */
package com.norvirio.analoggauges;

import static com.calnolio.DemoScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calnolio.DemoScreens;
import com.calnolio.mobile.R;
import com.sylano.gauges.GaugeBase;
import com.sylano.gauges.PRGaugeDualPid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analog dashboard opened from the wheel in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class AnalogGaugesTest {

	/** The dial that shows Vehicle Speed on each of the six layouts, in swipe order. */
	private static final int[] SPEED_DIALS = { R.id.PRGauge_MultiChrome_rpm, R.id.PRGauge_newChrome_mph,
			R.id.PRGauge010, R.id.PRGauge02, R.id.PRGauge020, R.id.chrome_multi_speed };

	@Test
	public void sixLayoutsSwipeInTurnAndTheirDialsFollowTheValues() {
		AnalogGauges screen = DemoScreens.open(AnalogGauges.class).get();
		// The value sent is 40 plus the layout index, so each layout gets a different number. A
		// dial still showing the previous layout's value would fail the check.
		for (int layout = 0; layout < 6; layout++) {
			assertEquals(layout, screen.currentScreen);
			GaugeBase dial = screen.findViewById(SPEED_DIALS[layout]);
			assertNotNull(dial);
			DemoScreens.send(DemoScreens.pid(screen, "Vehicle Speed"), 40 + layout, 1000 + layout);
			// A dual-PID dial is checked with the Engine Speed value of 2500 after it is sent, not
			// with the Vehicle Speed value.
			if (dial instanceof PRGaugeDualPid) {
				DemoScreens.send(DemoScreens.pid(screen, "Engine Speed"), 2500, 1000);
				assertEquals(2500, value(dial), 1e-6);
			} else {
				assertEquals(40 + layout, value(dial), 1e-6);
			}
			// Swipes from x 600 to x 100 at a fixed y, which moves the screen to the next layout.
			DemoScreens.swipe(screen, 600, 400, 100, 400);
		}
		// Six swipes from layout 0 bring the screen back to 0, so the last layout wraps around to
		// the first.
		assertEquals(0, screen.currentScreen);
	}
}
