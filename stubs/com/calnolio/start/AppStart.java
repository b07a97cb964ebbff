package com.calnolio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylano.stubs.dongle.StandInDongle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * THE START of the app under Robolectric. This is not a test and asserts nothing; it plays the
 * host's part only:
 * <ol>
 * <li>sets up the phone: Bluetooth on, one dongle ("MVI 0001") paired but out of reach, storage
 * mounted;</li>
 * <li>launches the activity that the manifest's MAIN/LAUNCHER intent names, with the app's own
 * service bound for real (surefire runs with -Drobolectric.bindRealServices=true);</li>
 * <li>lets the splash pass in real time and keeps the main looper turning;</li>
 * <li>with no dongle in reach, answers the connect prompt (timeout, or no paired device) with its
 * "Demo Mode" button, as a user would, and waits until the connecting dialog has gone;</li>
 * <li>starts any activity the app asks for (the host's part);</li>
 * <li>writes what the screen holds under target/app-start/: screen.txt (the texts and views of the
 * activity and of any dialog showing) and, where Robolectric draws (native graphics,
 * -Drobolectric.graphicsMode=NATIVE on x86_64 Linux/macOS), screen.png and dialog-N.png.</li>
 * </ol>
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * -Drobolectric.graphicsMode=NATIVE
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

	private final List<Activity> started = new ArrayList<Activity>();

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The phone: Bluetooth on (permission granted) with one dongle paired but out of reach, and
		// its storage mounted.
		StandInDongle.bond("MVI 0001", "00:11:22:33:44:55");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		warmUp(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		Activity activity = controller.get();
		started.add(activity);

		// The splash runs on the app's own timer; the host only lets time pass.
		run(4500);

		// Connecting: wait for the connect prompt and take its Demo Mode button (no dongle here).
		long end = System.currentTimeMillis() + 25000;
		boolean demo = false;
		while (!demo && System.currentTimeMillis() < end) {
			run(200);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d instanceof AlertDialog && d.isShowing()) {
				Button neutral = ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEUTRAL);
				if (neutral != null && "Demo Mode".contentEquals(neutral.getText())) {
					neutral.performClick();
					demo = true;
				}
			}
		}
		// Let the status and device info replies arrive and the dialog close.
		end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			run(200);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				run(500);
				break;
			}
		}

		Activity top = started.get(started.size() - 1);
		write(top, demo);
	}

	/**
	 * The host readies itself: Robolectric loads and instruments the framework classes on first
	 * use, which on a cold JVM takes longer than the app's 3.85 s splash. A plain framework
	 * activity with a dialog, the app's layouts inflated and an SQLite database opened load them
	 * before the app starts (none of the app's code runs here).
	 */
	private static void warmUp(Application app) {
		Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
		for (String layout : new String[] { "splashy_splashy", "main_vigmobile" }) {
			int id = app.getResources().getIdentifier(layout, "layout", app.getPackageName());
			if (id != 0) {
				plain.setContentView(id);
			}
		}
		android.app.ProgressDialog progress = new android.app.ProgressDialog(plain);
		progress.setMessage("...");
		progress.show();
		progress.dismiss();
		new AlertDialog.Builder(plain).setMessage("...").setPositiveButton("OK", null).show().dismiss();
		android.database.sqlite.SQLiteDatabase.create(null).close();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Turns the main looper for about the given time and starts what the app asked for. */
	private void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = started.get(started.size() - 1);
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
							.asSubclass(Activity.class);
					started.add(Robolectric.buildActivity(cls, next).setup().get());
				} catch (ClassNotFoundException e) {
					// Outside the app (e.g. system settings): nothing to start here.
				}
			}
		} while (System.currentTimeMillis() < end);
	}

	private void write(Activity activity, boolean demo) throws Exception {
		File dir = new File(System.getProperty("basedir", "."), "target/app-start");
		dir.mkdirs();
		boolean drawn = ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
		StringBuilder out = new StringBuilder();
		out.append("Activity: ").append(activity.getClass().getName()).append('\n');
		out.append("Demo Mode pressed: ").append(demo).append('\n');
		out.append("Title: ").append(activity.getTitle()).append("\n\n");
		View decor = activity.getWindow().getDecorView();
		dump(decor, 0, out);
		if (drawn) {
			png(decor, new File(dir, "screen.png"));
		}
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) {
				continue;
			}
			n++;
			out.append("\nDialog ").append(n).append(": ").append(d.getClass().getName()).append('\n');
			View dv = d.getWindow().getDecorView();
			dump(dv, 0, out);
			if (drawn) {
				png(dv, new File(dir, "dialog-" + n + ".png"));
			}
		}
		out.append(drawn ? "\nPNG written (native graphics).\n"
				: "\nNo PNG: Robolectric draws only in native graphics mode (-Drobolectric.graphicsMode=NATIVE).\n");
		try (PrintWriter w = new PrintWriter(new File(dir, "screen.txt"), StandardCharsets.UTF_8.name())) {
			w.print(out);
		}
		System.out.println(out);
		System.out.println("Written to " + dir.getAbsolutePath());
	}

	private static void dump(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < depth; i++) {
			line.append("  ");
		}
		line.append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception e) {
				line.append(" #").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line.append(" \"").append(((TextView) v).getText()).append('"');
		}
		String label = label(v);
		if (label != null) {
			line.append(" label=\"").append(label).append('"');
		}
		if (v.getContentDescription() != null) {
			line.append(" desc=\"").append(v.getContentDescription()).append('"');
		}
		out.append(line).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1, out);
			}
		}
	}

	/** The text a custom image button draws over itself (held in its "label" field). */
	private static String label(View v) {
		for (Class<?> c = v.getClass(); c != null && c != View.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android.")) {
				break;
			}
			try {
				Field f = c.getDeclaredField("label");
				f.setAccessible(true);
				Object value = f.get(v);
				return value == null ? null : value.toString();
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				return null;
			}
		}
		return null;
	}

	private static void png(View v, File file) throws Exception {
		int w = v.getWidth();
		int h = v.getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		v.draw(canvas);
		try (FileOutputStream os = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
