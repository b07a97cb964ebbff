package com.calnolio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.sylano.gauges.GaugeBase;
import com.sylano.services.avi.PidBroadcastThread;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.DAQBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helper for the live-data screens. It opens a screen as the wheel does
 * (LAUNCHED_FROM_WHEEL) with the app's own service bound, switches to demo mode as the timeout
 * prompt's Demo Mode button does (startSimulation, then onConnectSuccess), and lets the connect sequence
 * run until the screen holds its PIDs and listens for values. The demo replay is then stopped so a
 * test feeds its own values, as DAQDEMO broadcasts like the replay's.
 */
public final class DemoScreens {

	private DemoScreens() {
	}

	public static <T extends DAQBase> ActivityController<T> open(Class<T> screen) {
		return open(screen, new Intent());
	}

	public static <T extends DAQBase> ActivityController<T> open(Class<T> screen, Intent extras) {
		Intent intent = new Intent(extras).setClass(RuntimeEnvironment.getApplication(), screen)
				.putExtra("LAUNCHED_FROM_WHEEL", true);
		endReplays();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		T activity = controller.get();
		await(() -> activity.deviceService != null);
		try {
			activity.deviceService.startSimulation(true);
			activity.onConnectSuccess();
			await(() -> activity.pids != null && !activity.pids.isEmpty() && listening());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		quietReplay(activity);
		return controller;
	}

	/**
	 * Stops the demo replay (the DAQ stop a screen sends), waits until its thread has ended and
	 * lets the screen take the values it had sent, so only the test's own values follow.
	 */
	public static void quietReplay(DAQBase screen) {
		try {
			screen.deviceService.stopDaq();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		endReplays();
		idle();
	}

	/**
	 * Ends every replay thread in this JVM, including those an earlier test left running: they
	 * stamp and send the service's PIDs, which live in a static map, into whatever test runs now.
	 */
	public static void endReplays() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof PidBroadcastThread) {
				((PidBroadcastThread) thread).setRunning(false);
				try {
					thread.join(15000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				assertFalse("demo replay still running", thread.isAlive());
			}
		}
	}

	public static boolean listening() {
		return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(demoIntent());
	}

	public static SCDAQPid pid(DAQBase screen, String name) {
		for (SCDAQPid p : (List<SCDAQPid>) screen.pids) {
			if (name.contentEquals(p.getName())) {
				return p;
			}
		}
		throw new AssertionError("no PID named " + name);
	}

	/** Sends one value the way the demo replay does and lets the screen take it. */
	public static void send(SCDAQPid pid, double value, int timestampMs) {
		pid.setTimestamp(timestampMs);
		Intent i = demoIntent();
		i.putExtra("SCpidy", pid);
		i.putExtra("SCValue", (float) value);
		RuntimeEnvironment.getApplication().sendBroadcast(i);
		idle();
	}

	private static Intent demoIntent() {
		return new Intent("com.sylano.services.avi.DAQDEMO").addCategory("com.sylano.services.avi.DAQCategory");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, letting the service's threads answer, until the condition holds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The intent a screen started for the given request (its launcher task may run in the
	 * background); other starts, such as the Bluetooth enable request, are passed over.
	 */
	public static Intent startedForResult(Activity screen, int requestCode) {
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
		await(() -> (found[0] = shadow.getNextStartedActivityForResult()) != null && found[0].requestCode == requestCode);
		return found[0].intent;
	}

	/** A fling through the screen's touch handling: down, move, up within 100 ms. */
	public static void swipe(Activity screen, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	public static double value(GaugeBase gauge) {
		return (Double) field(gauge, "currentValue");
	}

	public static String label(GaugeBase gauge) {
		return (String) field(gauge, "firstLabel");
	}

	private static Object field(GaugeBase gauge, String name) {
		try {
			Field f = GaugeBase.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(gauge);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
