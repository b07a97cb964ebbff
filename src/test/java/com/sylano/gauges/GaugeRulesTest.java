/*
 * Checks the rules behind the gauges used on the screens. Bar tick layout and fill fraction,
 * bitmap-dial angles, graph smoothing, axis ticks, layout colours, sizing against a bezel, and
 * meter history read from a file are each checked. Dials come from inflated layouts, so the sweep
 * and attributes each layout gives them are part of what is checked. Drawing goes to a canvas
 * subclass that records text and rotations instead of pixels.
 */
package com.sylano.gauges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;

import com.calnolio.mobile.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the screens' gauges rest on: a bar places a value on its axis, a bitmap dial turns
 * with the value across the sweep its layout gives it, and a graph series smooths its samples.
 */
@RunWith(RobolectricTestRunner.class)
public class GaugeRulesTest {

	/**
	 * The Robolectric application, used for inflating layouts, resources and private files.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void barGaugeTicksCoverTheAxisAndTheBarFollowsTheValue() {
		NewHorizontalGauge bar = new NewHorizontalGauge(context);
		bar.setLimits(0, 8000);
		assertTrue(bar.tickCount <= bar.maxTickCount);
		// The tick ratio times the tick count must be 1, so the ticks cover the whole axis and no
		// more.
		assertEquals(1f, bar.tickRatio * bar.tickCount, 1e-4f);
		bar.setCurrentValue(2000);
		// 2000 on a 0 to 8000 bar gives 2000/8000 = 0.25.
		assertEquals(0.25f, bar.getBarFraction(), 1e-4f);
		bar.setCurrentValue(9000);
		// 9000 is above the 8000 limit, and the fraction clamps to exactly 1.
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
		// Angles are in radians, using 57.29 degrees per radian. 160 on this dial is the full 270°
		// sweep from the 0 angle, and 80 is half of that, 135°.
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
		// The tenth sample, at 150, turns the nine before it into one point. Its y of 0.5 matches
		// the mean of the first arguments 10 to 90, which is 50, as a fraction of the 0 to 100
		// span.
		series.addSample(150, 1000);
		assertEquals(1, series.points.size());
		assertEquals(0.5f, ((PointF) series.points.peek()).y, 1e-4f);
	}

	@Test
	public void axisTicksStartAtTheMajorStepBelowTheMinimum() {
		AxisScale axis = AxisScale.create(150, 1000);
		// 150 steps down to 100 and -150 down to -200. The minimum is floored to the major step
		// below it, while 1000 stays as it is.
		assertEquals(100f, axis.tickMin, 0f);
		assertEquals(1000f, axis.tickMax, 0f);
		assertEquals(-200f, AxisScale.create(-150, 1000).tickMin, 0f);
	}

	@Test
	public void boxGaugeTakesOrangeTextFromItsLayout() {
		View root = LayoutInflater.from(context).inflate(R.layout.gridview_perf, null);
		NewBoxGauge box = (NewBoxGauge) root.findViewById(R.id.NewBoxGaugesixtwothree);
		// ARGB: fully opaque, red ff, green a5, blue 00.
		assertEquals(0xffffa500, box.getTextColor());
	}

	@Test
	public void roundDialsStartTheirSweepAndLabelsAtTheLowLimit() {
		View analog = LayoutInflater.from(context).inflate(R.layout.main_analog, null);
		PRGauge speed = (PRGauge) analog.findViewById(R.id.PRGauge_newChrome_mph);
		speed.setCurrentValue(0);
		double start = speed.currentAngle();
		// The span is -20 to 140, which is 160. -20 must sit at the starting angle, and 60 is 80
		// of 160, so half the sweep, 135°.
		speed.setLimits(-20, 140);
		speed.setCurrentValue(-20);
		assertEquals(start, speed.currentAngle(), 1e-6);
		speed.setCurrentValue(60);
		assertEquals(start + 135 / 57.29, speed.currentAngle(), 1e-3);

		NewRoundGauge round = new NewRoundGauge(context, Robolectric.buildAttributeSet().build());
		round.setLimits(20, 100);
		RecordingCanvas canvas = draw(round);
		// Limits 20 to 100 give 11 labels, indexes 0 to 10, from the low limit up to the high one.
		assertEquals("20", canvas.texts.get(0));
		assertEquals("100", canvas.texts.get(10));

		View multi = LayoutInflater.from(context).inflate(R.layout.chrome_multi_gauge, null);
		PRGaugeDualPid dual = (PRGaugeDualPid) multi.findViewById(R.id.PRGauge_MultiChrome_rpm);
		dual.limitLowTwo = -10;
		dual.limitHighTwo = 40;
		// The second PID's limits are -10 to 40, so 15 is halfway, and the last rotation is 135°
		// past the 135° start.
		dual.setValue(15, dual.getGaugeNameTwo());
		// Drawing twice checks that the rotation does not build up from frame to frame.
		for (int frame = 0; frame < 2; frame++) {
			canvas = draw(dual);
			assertEquals(135 + 135, canvas.rotations.get(canvas.rotations.size() - 1), 0.1f);
		}
	}

	@Test
	public void cornerAndHalfGaugesFitAWideBezelInsideTheirSlot() {
		View corners = LayoutInflater.from(context).inflate(R.layout.test_gauges, null);
		PRCornerGauge corner = (PRCornerGauge) corners.findViewById(R.id.pRGauge_hc_chrome_vbatt);
		// A 200 by 100 bezel is 2:1. At most 400 by 300 is allowed, so the view is measured 400
		// wide and 400/2 = 200 tall.
		corner.bezelDrawable = new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		corner.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
		assertEquals(400, corner.getMeasuredWidth());
		assertEquals(200, corner.getMeasuredHeight());

		View multi = LayoutInflater.from(context).inflate(R.layout.chrome_multi_gauge, null);
		PRHalfGauge half = (PRHalfGauge) multi.findViewById(R.id.pRGauge_multi_chrome_vbatt);
		half.aspectRatio = 2f; // what a 200 x 100 bezel gives
		// With both sides EXACTLY 300, the half gauge keeps the width and sets the height to 300/2
		// = 150.
		half.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		assertEquals(300, half.getMeasuredWidth());
		assertEquals(150, half.getMeasuredHeight());
	}

	@Test
	public void meterShowsItsHistoryAndAnEmptyFileShowsThePlaceholders() throws Exception {
		MeterZeroToNFinal meter = new MeterZeroToNFinal(context);
		// Label and value pairs are separated by commas. Distance is the fourth pair, so it is
		// read as values[3].
		write("run.txt", "Time,4.2,Peak Accel,0.8,Avg Accel,0.5,Distance,60,2024-05-01 10:00:00 UTC");
		meter.setFile("run.txt");
		assertEquals("Time:", meter.secondDetailsView.labels.get(0));
		assertEquals(4.2, meter.secondDetailsView.values[0], 1e-9);
		assertEquals(60, meter.secondDetailsView.values[3], 1e-9);

		write("empty.txt", "Empty\n");
		meter.setFile("empty.txt");
		// A file with no run data gives a padded placeholder label instead of a value.
		assertEquals("Time:       ", meter.secondDetailsView.labels.get(0));
	}

	private void write(String name, String text) throws Exception {
		// Writes to the app's private files, where setFile reads the name from.
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(text.getBytes());
		out.close();
	}

	private static RecordingCanvas draw(View gauge) {
		// The view needs bounds before drawing, and every gauge is drawn at 320 by 320.
		gauge.layout(0, 0, 320, 320);
		RecordingCanvas canvas = new RecordingCanvas();
		gauge.draw(canvas);
		return canvas;
	}

	/** Keeps the text drawn and the rotations made, in order. */
	private static final class RecordingCanvas extends Canvas {
		/**
		 * Only the drawText(String, float, float, Paint) and rotate(float) overloads are
		 * overridden, so other draw calls are not recorded.
		 */
		final List<String> texts = new ArrayList<String>();
		final List<Float> rotations = new ArrayList<Float>();

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void rotate(float degrees) {
			rotations.add(degrees);
		}
	}
}
