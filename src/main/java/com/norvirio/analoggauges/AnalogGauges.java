/*
 * Gauge dashboard with six swipeable screens, each showing a different gauge layout. loadPids
 * inflates the current screen. buildGaugeMap then matches each gauge's name to a known PID,
 * records which gauge IDs show each PID and sends that PID set to the device service. onPidValue
 * uses the map to push values to gauges. Flings change screens or brightness.
 */
package com.norvirio.analoggauges;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.sylano.gauges.GaugeBase;
import com.sylano.gauges.PRGaugeDualPid;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.ActivityLauncherTask;
import com.sylano.vivid.DAQBase;
import com.calnolio.mobile.R;
import com.calnolio.prefs.PreferencesActivity;
import com.fenvolio.sharedcontrols.MultiScreenIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AnalogGauges extends DAQBase implements GestureDetector.OnGestureListener
{
	ViewFlipper flipper = null;
	/**
	 * Index of the shown layout, kept in 0 to 5 by loadPids and saved under CurrentScreen.
	 */
	int currentScreen = 0;
	ArrayList gaugeIds = new ArrayList();
	/**
	 * PID id to the list of gauge view IDs showing it; one PID can feed several gauges.
	 */
	HashMap gaugeIdsByPid = new HashMap();
	ViewGroup gaugeContainer;
	MultiScreenIndicator screenIndicator = null;
	View currentView = null;

	/**
	 * Wraps currentScreen at both ends, so moving past 5 gives 0 and moving below 0 gives 5. It
	 * then inflates that screen's layout and plays the entry animation. onFling follows this with
	 * buildGaugeMap.
	 */
	private void loadPids()
	{
		if (currentScreen < 0)
			currentScreen = 5;
		if (currentScreen > 5)
			currentScreen = 0;

		this.screenIndicator.setNumberOfScreens(6);
		this.screenIndicator.setCurrentScreen(currentScreen);

		// Old gauges are removed first, so only one screen's views exist at a time.
		gaugeContainer.removeAllViews();

		System.gc();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = this.getLayoutInflater();

		switch (currentScreen)
		{
			case 1:
				currentView = inflater.inflate(R.layout.main_analog, null);
				gaugeContainer.addView(currentView, params);
				break;
			case 2:
				currentView = inflater.inflate(R.layout.test_gauges, null);
				gaugeContainer.addView(currentView, params);
				break;
			case 3:
				currentView = inflater.inflate(R.layout.mesh_three, null);
				gaugeContainer.addView(currentView, params);
				break;
			case 4:
				currentView = inflater.inflate(R.layout.mesh_two, null);
				gaugeContainer.addView(currentView, params);
				break;
			case 5:
				currentView = inflater.inflate(R.layout.chrome_new_two, null);
				gaugeContainer.addView(currentView, params);
				break;
			case 0:
			default:
				currentView = inflater.inflate(R.layout.chrome_multi_gauge, null);
				gaugeContainer.addView(currentView, params);
				break;
		}

		// A failure to load or start the animation is ignored, because the layout is already in
		// place.
		try
		{
			gaugeContainer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scalerotate));
		}
		catch (Exception e)
		{
		}
	}// loadPids();

	/**
	 * Depth-first walk that appends the ID of each GaugeBase and does not descend into gauges.
	 */
	private void findGaugeIds(ViewGroup root, ArrayList gaugeIds)
	{
		GaugeBase gauge;
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			if (GaugeBase.class.isInstance(view))
			{
				gauge = (GaugeBase) view;
				gaugeIds.add(gauge.getId());
			}
			else if (ViewGroup.class.isInstance(view))
			{
				findGaugeIds((ViewGroup) view, gaugeIds);
			}
		}
	} // findGaugeIds()

	/**
	 * Rebuilds the map and a fresh config for the current layout. A gauge matches a PID whose name
	 * equals the gauge name, or the second name of a dual gauge, so a dual gauge can match two
	 * PIDs. addPid is called once per match.
	 */
	@Override
	protected final void buildGaugeMap()
	{
		gaugeIds.clear();
		config = new SCDAQConfig();
		this.findGaugeIds(gaugeContainer, gaugeIds);
		this.gaugeIdsByPid.clear();
		for (Object id : gaugeIds)
		{
			int gaugeId = ((Integer) id).intValue();
			try
			{
				GaugeBase gauge = (GaugeBase) gaugeContainer.findViewById(gaugeId);
				String gaugeName = gauge.getGaugeName();
				// Single gauges get an empty second name, which matches only a PID with an empty
				// name.
				String gaugeNameTwo = (PRGaugeDualPid.class.isInstance(gauge)) ? ((PRGaugeDualPid) gauge).getGaugeNameTwo() : "";
				for (SCDAQPid pid : (java.util.List<SCDAQPid>) pids)
				{
					if (pid.getName().contentEquals(gaugeName) || pid.getName().contentEquals(gaugeNameTwo))
					{
						ArrayList pidGaugeIds = (ArrayList) this.gaugeIdsByPid.get(pid.getId());
						if (pidGaugeIds == null)
						{
							pidGaugeIds = new ArrayList();
							pidGaugeIds.add(gaugeId);
							this.gaugeIdsByPid.put(pid.getId(), pidGaugeIds);
						}
						else
						{
							pidGaugeIds.add(gaugeId);
						}

						gauge.setLabels(pid.getName(), pid.getUnits());
						gauge.setFormatString(pid.getFormatString());
						config.addPid(pid.getPid());
					}
				}
			}
			catch (ClassCastException cce)
			{
			}
		}

		try
		{
			deviceService.applyConfig(config);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	} // buildGaugeMap()

	@Override
	protected final void sendConfig()
	{
		try
		{
			deviceService.applyConfig(config);
		}
		catch (Exception e)
		{
		}
	} // sendConfig()

	/**
	 * Sets every gauge mapped to this PID, passing the PID name to dual gauges. A PID with no
	 * gauges gives a null list, and that exception and any others are dropped.
	 */
	@Override
	protected final void onPidValue(SCDAQPid pid, double val)
	{
		try
		{
			ArrayList pidGaugeIds = (ArrayList) this.gaugeIdsByPid.get(pid.getId());
			Iterator iter = pidGaugeIds.iterator();
			while (iter.hasNext())
			{
				GaugeBase gauge = (GaugeBase) findViewById(((Integer) iter.next()));
				if (PRGaugeDualPid.class.isInstance(gauge))
				{
					((PRGaugeDualPid) gauge).setValue(val, pid.getName());
				}
				else
				{
					gauge.setCurrentValue(val);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected final void showPreferences()
	{
		this.launchingExternal = true;
		final Intent intent = new Intent(AnalogGauges.this, PreferencesActivity.class);
		intent.putParcelableArrayListExtra(getString(R.string.pids_extr), (ArrayList) pids);
		intent.putExtra(getString(R.string.prefs_extr), (Parcelable) this.preferences);
		// Request code 74565 ties the result back to onActivityResult.
		new ActivityLauncherTask(this).execute(intent, Integer.valueOf(74565));
	}

	@Override
	protected final void saveLayout()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		preferences.edit().putInt("CurrentScreen", this.currentScreen).commit();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only a successful result from the preferences screen is applied; a null intent is
		// ignored through the caught NullPointerException.
		if (resultCode == RESULT_OK && requestCode == 74565)
		{
			try
			{
				this.preferences = (Preferences) intent.getParcelableExtra(getResources().getString(R.string.prefs_extr));
				deviceService.savePreferences(preferences);
			}
			catch (NullPointerException npe)
			{
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dash_replacement);
		gaugeContainer = (ViewGroup)findViewById(R.id.main_dash);
		screenIndicator = (MultiScreenIndicator) findViewById(R.id.screendisplay);
		this.gestureDetector = new GestureDetector(this);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.currentScreen = prefs.getInt("CurrentScreen", 0);
		loadPids();
		this.useExtraPids = true;
	} // onCreate()

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// A vertical fling needs under 70 pixels of sideways travel and over 170 pixels of
		// vertical travel. A horizontal fling needs over 200 pixels, and negative velocity moves
		// to the next screen. Moves between 70 and 200 pixels sideways change nothing but still
		// count as consumed.
		boolean consumed = true;
		// Tells dispatchTouchEvent to keep the event that completed the fling from the views.
		flingHandled = true;
		if (Math.abs(e1.getX() - e2.getX()) < 70.0F)
		{
			if (Math.abs(e1.getY() - e2.getY()) > 170.0F)
			{
				// An upward fling uses value B as a percent, so 80 gives brightness 0.8.
				if (e2.getY() < e1.getY())
					setScreenBrightness(preferences.getValueB()/ 100.0f);
				else
					setScreenBrightness(preferences.getValueA()/ 100.0f);
			}
			else
			{
				consumed = false;
			}
		}
		else if (Math.abs(e1.getX() - e2.getX()) > 200.0F)
		{
			if (velocityX < 0.0F)
			{
				this.currentScreen += 1;
				loadPids();
				buildGaugeMap();
			}
			else if (velocityX > 0.0F)
			{
				this.currentScreen -= 1;
				loadPids();
				buildGaugeMap();
			}
		}

		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * Each event goes to the gesture detector first, and an event that triggers a fling is
	 * consumed here rather than passed to the views. The flag is cleared when the next event
	 * arrives. Without a detector, nothing is dispatched and false is returned.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean consumed = false;
		if (this.gestureDetector != null)
		{
			if (flingHandled)
			{
				flingHandled = false;
				consumed = false;
			}

			this.gestureDetector.onTouchEvent(event);
			consumed = (flingHandled) ? true : super.dispatchTouchEvent(event);
		}

		return consumed;
	}
}
