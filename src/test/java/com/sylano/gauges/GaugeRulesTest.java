package com.sylano.gauges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;

import com.calnolio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens' gauges rest on: a bar places a value on its axis, a bitmap dial turns
 * with the value across the sweep its layout gives it, and a graph series smooths its samples.
 */
@RunWith(RobolectricTestRunner.class)
public class GaugeRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void barGaugeTicksCoverTheAxisAndTheBarFollowsTheValue() {
		NewHorizontalGauge bar = new NewHorizontalGauge(context);
		bar.setLimits(0, 8000);
		assertTrue(bar.tickCount <= bar.maxTickCount);
		assertEquals(1f, bar.tickRatio * bar.tickCount, 1e-4f);
		bar.setCurrentValue(2000);
		assertEquals(0.25f, bar.getBarFraction(), 1e-4f);
		bar.setCurrentValue(9000);
		assertEquals(1f, bar.getBarFraction(), 0f);
	}

	@Test
	public void bitmapDialTurnsAcrossTheSweepOfItsLayout() {
		View root = LayoutInflater.from(context).inflate(R.layout.main_analog, null);
		PRGauge speed = (PRGauge) root.findViewById(R.id.PRGauge_newChrome_mph);
		assertEquals("Vehicle Speed", speed.getGaugeName());
		speed.setCurrentValue(0);
		double start = speed.currentAngle();
		speed.setCurrentValue(160);
		assertEquals(start + 270 / 57.29, speed.currentAngle(), 1e-3);
		speed.setCurrentValue(80);
		assertEquals(start + 135 / 57.29, speed.currentAngle(), 1e-3);
	}

	@Test
	public void graphSeriesAveragesNineSamplesIntoOnePoint() {
		SignalSmoother series = new SignalSmoother("Engine Speed", 0, 100);
		for (int i = 1; i <= 9; i++) {
			series.addSample(i * 10, i * 100);
		}
		series.addSample(150, 1000);
		assertEquals(1, series.points.size());
		assertEquals(0.5f, ((PointF) series.points.peek()).y, 1e-4f);
	}
}
