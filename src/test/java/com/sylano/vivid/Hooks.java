package com.sylano.vivid;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.Menu;
import android.view.Window;

import com.sylano.services.avi.ConnectThread;

/**
 * Test support (not a test): reaches the base activity's package members that the tests of the
 * other packages need, and turns the main looper while real time passes.
 */
public final class Hooks {
	private Hooks() {
	}

	/** Hands a message to the activity's reply messenger, as the service does. */
	public static void reply(AVICommSvcBase activity, Message msg) throws RemoteException {
		activity.replyMessenger.send(msg);
		idle();
	}

	/** The connect prompt's "Demo Mode" button (BluetoothPromptListener, neutral). */
	public static void pressDemoMode(AVICommSvcBase activity) {
		activity.recoveryListener.onClick(null, DialogInterface.BUTTON_NEUTRAL);
	}

	/**
	 * Ends the shared connect timeout thread, so no tick outlives its test, and the service's
	 * connect attempts, which retry a dongle out of reach without end or pause.
	 */
	public static void stopTimeout() {
		if (AVICommSvcBase.connectThread != null) {
			AVICommSvcBase.connectThread.cancel();
		}
		AVICommSvcBase.connectThread = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			while (thread instanceof ConnectThread && thread.isAlive()) {
				// an interrupt seen while waiting for the adapter only ends that attempt
				thread.interrupt();
				try {
					thread.join(50);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	private static boolean warm = false;

	/**
	 * Loads the framework classes a launch needs (Robolectric instruments them on first use, which
	 * on a cold JVM takes longer than the launcher's 3.85 s splash): a plain framework activity
	 * with the launcher's layouts, a progress and an alert dialog, and an SQLite database.
	 */
	public static void warmUp() {
		if (warm) {
			return;
		}
		android.app.Activity plain = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		plain.setContentView(LayoutIds.splashy_splashy);
		plain.setContentView(LayoutIds.main_vigmobile);
		android.app.ProgressDialog progress = new android.app.ProgressDialog(plain);
		progress.setMessage("...");
		progress.show();
		progress.dismiss();
		new android.app.AlertDialog.Builder(plain).setMessage("...").setPositiveButton("OK", null).show().dismiss();
		android.database.sqlite.SQLiteDatabase.create(null).close();
		idle();
		warm = true;
	}

	public static boolean demoMode(AVICommSvcBase activity) {
		return activity.demoMode;
	}

	public static boolean splashActive(AVICommSvcBase activity) {
		return activity.splashActive;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean idleUntil(long millis, java.util.function.BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		idle();
		boolean held = done.getAsBoolean();
		while (!held && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
			held = done.getAsBoolean();
		}
		return held;
	}

	/** The options menu the window built from the activity, as the action bar shows it. */
	public static Menu optionsMenu(android.app.Activity activity) throws Exception {
		Window window = activity.getWindow();
		java.lang.reflect.Method panel = window.getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panel.setAccessible(true);
		Object state = panel.invoke(window, Window.FEATURE_OPTIONS_PANEL, false);
		java.lang.reflect.Field menu = state.getClass().getDeclaredField("menu");
		menu.setAccessible(true);
		return (Menu) menu.get(state);
	}
}
