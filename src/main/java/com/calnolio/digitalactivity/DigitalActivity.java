package com.calnolio.digitalactivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.sylano.gauges.GaugeBase;
import com.sylano.gauges.NewBoxGauge;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.ActivityLauncherTask;
import com.sylano.vivid.DAQBase;
import com.calnolio.mobile.R;
import com.calnolio.prefs.PreferencesActivity;
import com.fenvolio.sharedcontrols.MultiScreenIndicator;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclass of DAQBase that shows digital information.
 * 
 */
public class DigitalActivity extends DAQBase implements GestureDetector.OnGestureListener {

	
	/**
	 * Set by GaugeLongClickListener to the PID id mapped to the long-pressed gauge.
	 * onActivityResult removes that key from the current screen's map before adding the chosen
	 * PID.
	 */
	Integer previousPidId;
	/**
	 * String to prepend to the filename for saving dashboard layouts.
	 */
	private static String screenFilePrefix = "DIGITAL_LAYOUT_FILE_SCREEN_";

	/**
	 * Vehicle type reported by the device status.
	 */
	private String vehicleType;
	
	/**
	 * Set after a PID is chosen so the next loadPids call keeps the in-memory maps instead of
	 * reading stored layouts over them. That call clears the flag again.
	 */
	Boolean skipNextLoad = false;
	
	/**
	 * {@link ViewFlipper} that contains the actual gauge layouts.
	 */
	ViewFlipper screenFlipper = null;
	
	/**
	 * {@link LinearLayout} containing the current layout for the screen.
	 */
	LinearLayout currentScreen = null;
	
	/**
	 * Second local gesture detector; never assigned in this class.
	 */
	GestureDetector gestureDetector2 = null;
	
	/**
	 * Used to determine whether the gesture detector captured a fling event.
	 * Used to prevent the LongClickListener from firing in that case.
	 */
	boolean gestureHandled = false;
	
	/**
	 * Used to determine if the PID displayed on a gauge has changed from the initial load.
	 */
	private boolean pidChanged = false;
	
	/**
	 * Used to determine which gauge was selected for longClick.
	 */
	int selectedGaugeId;
	
	/**
	 * HashMap[] used to store the PID ID/Gauge ID mapping per screen (one HashMap per screen
	 * of the ViewFlipper).
	 * Key: SCDAQPid ID, Value: Gauge ID
	 */
	HashMap[] gaugeMaps = null;
	
	/**
	 * {@link MultiScreenIndicator} to show to the driver the number and current selected screen.
	 */
	MultiScreenIndicator screenIndicator = null;
	
	/**
	 * Integer that tracks this instance's current screen.
	 */
	int currentScreenIndex = 0;
	
	/**
	 * LongClick listener for the gauge elements; launches the PID Chooser screen.
	 */
	private View.OnLongClickListener gaugeLongClickListener = new GaugeLongClickListener(this);

	/**
	 * Loads the PID/gauge ID mappings of each screen from the files stored on
	 * the device.
	 * 
	 */
	private void loadPids() {
		// Each screen i reads the file screenFilePrefix + i. The file holds a leading int used as
		// the pair count, then pidId/gaugeId int pairs. An exception stops reading that screen but
		// keeps the pairs already put, and the loop moves on to the next screen.
		try {	
			if(skipNextLoad)
			{
				skipNextLoad = false;
			}else
			{
				if (vehicleType == null)
					vehicleType = "";
			
	
				// Entries are added to the existing maps, not replacing them.
				for (int i = 0; i < screenFlipper.getChildCount(); i++)
				{
					try
					{
						FileInputStream fis = openFileInput(screenFilePrefix + Integer.toString(i));
						if (fis != null) {
							DataInputStream dis = new DataInputStream(fis);
							int size = dis.readInt();
							for (int l = 0; l < size; l++) {
								Integer pidId = dis.readInt();
								Integer gaugeId = dis.readInt();
								gaugeMaps[i].put(pidId, gaugeId);
							}
						}
						fis.close();
					}catch(Exception ex){}
				}
			}
		}catch (Exception ex) {}
	}

	/**
	 * Attaches the long click listener for the PID chooser to all the gauges
	 * found under the given view group and collects their view ids.
	 * 
	 * @param vg		The {@link ViewGroup} to search recursively.
	 * @param vl 		The List receiving the ids of the gauges found.
	 */
	private void collectGauges(ViewGroup vg, ArrayList vl) {
		
		// A null group adds nothing. Ids are collected depth-first in layout order, and
		// applyPidsToGauges pairs them with PIDs in that order.
		if (vg != null)
		{
			for (int x = 0; x < vg.getChildCount(); x++) {
				View v = vg.getChildAt(x);
				if (GaugeBase.class.isInstance(v)) {
					v.setOnLongClickListener(gaugeLongClickListener);
					vl.add(v.getId());
				}
	
				// A gauge that is itself a ViewGroup is both collected and searched.
				if (ViewGroup.class.isInstance(v))
				{ // make a recursive call
					collectGauges((ViewGroup) v, vl);
				}
			}
		}
	}

	/**
	 * Applies the PIDs to the gauges of the current screen.
	 * 
	 * @param pids
	 *            List of PIDs applied to the gauges on the screen.
	 * @param vl
	 *            List of gauge Ids.
	 */
	private void applyPidsToGauges(List pids,
			ArrayList vl) {
		// The config is rebuilt each time, so it holds only the current screen's PIDs plus any
		// added later by onActivityResult.
		config = new SCDAQConfig();
		
		// An empty map means no stored layout for this screen. In that case the n-th gauge gets
		// the n-th PID, and the gauge-to-PID pairs are recorded.
		if (gaugeMaps[screenFlipper.indexOfChild(currentScreen)].isEmpty())
		{
			int count = 0;
			for (Integer id : (ArrayList<Integer>) vl) {
	
				try {
	
					SCDAQPid pid = (SCDAQPid) pids.get(count);
	
					gaugeMaps[screenFlipper.indexOfChild(currentScreen)].put(pid.getId(), id);
					
					// This cast assumes every collected GaugeBase is a NewBoxGauge.
					NewBoxGauge bvg = (NewBoxGauge) findViewById(id);
					bvg.setLimits(pid.getLimit().getMin(),
							pid.getLimit().getMax());
					bvg.setLabels(pid.getName(), pid
							.getShortName());
					bvg.setUnits(pid.getUnits());
					
					bvg.setFormatString(pid.getFormatString());
		
					config.addPids(pid.getConfigPids());
					count++;
				} catch (IndexOutOfBoundsException ex) {
					// When there are fewer PIDs than gauges, the remaining gauges are left as they
					// are.
					break;
				}
				
			}
		}else
		{
			for (Object o : gaugeMaps[screenFlipper.indexOfChild(currentScreen)].keySet())
	    	{
				Integer pidId = (Integer)o;
				SCDAQPid pid = findPidById(pidId);
				// Stored PID ids that are not in the current PID list are skipped, and their
				// gauges stay unconfigured.
				if(pid!= null)
				{
					config.addPids(pid.getConfigPids());
					
					NewBoxGauge glv = (NewBoxGauge) findViewById((Integer)gaugeMaps[screenFlipper.indexOfChild(currentScreen)].get(o));
					glv.setLimits(pid.getLimit().getMin(),
							pid.getLimit().getMax());
					glv.setLabels(pid.getName(), pid
							.getShortName());
					glv.setUnits(pid.getUnits());
					
					glv.setFormatString(pid.getFormatString());
					
					glv.invalidate();
				}
				
	    	}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y) {

		gestureHandled = true;
		// Travel is measured in pixels. A horizontal travel under 50 counts as vertical, and
		// brightness changes only for a vertical travel over 300. The preference is divided by
		// 100, e.g. 75 becomes 0.75.
		if (Math.abs(e1.getX() - e2.getX()) < 50) {
			final float brightFac = 100f;
			// vertical fling adjusts the screen brightness
			if (Math.abs(e1.getY() - e2.getY()) > 300) {

				if (e2.getY() < e1.getY()) {
					setScreenBrightness(preferences.getValueB() / brightFac);
				} else {
					setScreenBrightness(preferences.getValueA() / brightFac);
				}
			}
			return false;
		}

		// Horizontal travel between 50 and 170 returns true without changing screens. x is the
		// horizontal velocity, and a negative value means the finger moved left.
		if (Math.abs(e1.getX() - e2.getX()) > 170) {
			if (x < 0) {// right to left: next
				screenFlipper.showNext();
				// pidChanged is reset so buildGaugeMap re-collects the gauges and reapplies
				// PIDs for the new screen.
				pidChanged = false;
				currentScreenIndex = screenFlipper.indexOfChild(screenFlipper.getCurrentView());
				buildGaugeMap();
				return true;
			} else if (x > 0) {// left to right: previous
				screenFlipper.showPrevious();
				currentScreenIndex = screenFlipper.indexOfChild(screenFlipper.getCurrentView());
				pidChanged = false;
				buildGaugeMap();
				return true;

			}
		}
		return true;

	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onRestoreInstanceState(Bundle sis) {
		super.onRestoreInstanceState(sis);
		currentScreenIndex = sis.getInt("CurrentScreen",0);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Shows the page at currentScreenIndex. The stored index may be -1 (paused before the
		// PIDs loaded) or another screen's index under the shared key; those fall back to a page.
		screenFlipper.setDisplayedChild(Math.max(0, currentScreenIndex) % screenFlipper.getChildCount());
	}

	@Override
	public void onSaveInstanceState(Bundle sis) {
		super.onSaveInstanceState(sis);
		// The same key is written to preferences in saveLayout and read in onCreate.
		sis.putInt("CurrentScreen", screenFlipper.indexOfChild(currentScreen));
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected final void buildGaugeMap() {
		// After a PID is chosen (pidChanged true), the gauges are not re-collected. This keeps the
		// in-memory mapping and the config that holds the new PID.
		screenIndicator.setCurrentScreen(currentScreenIndex);
		if(!pidChanged)
		{
			ArrayList<Integer> vl = new ArrayList<Integer>();
	
			// collect the gauges of the current screen
			currentScreen = (LinearLayout)screenFlipper.getCurrentView();
			collectGauges(currentScreen, vl);
			applyPidsToGauges(pids, vl);
		}

		try {
			vehicleType = "HARLEY";
			sendConfig();
		} catch (Exception e) {
		}

	}

	@Override
	protected final void sendConfig() {
		try {
			// Exceptions from the service are swallowed, and the config then stays unsent.
			deviceService.applyConfig(config);
		} catch (Exception e) {
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		boolean b = false;
    	if(gestureDetector!= null)
    	{
	    	// The flag is reset before each event so it reflects only this event. When a fling is
	    	// flagged, the event is not passed to the views, which keeps the long click from
	    	// firing. With no detector, every event returns false undispatched.
	    	if(gestureHandled)
	    		gestureHandled = false;
			gestureDetector.onTouchEvent(ev);
	   	
			if(gestureHandled)
			{
				b = true;
			}else
			{
				b= super.dispatchTouchEvent(ev);
			}
    	}

		return b;
	}

	@Override
	protected final void onPidValue(SCDAQPid pid, double value) {
		try {
			// A PID not mapped on the current screen gives a null id. Unboxing it throws, the
			// exception is caught, and the value is dropped.
			NewBoxGauge bvg = (NewBoxGauge) findViewById((Integer)gaugeMaps[screenFlipper.indexOfChild(currentScreen)].get(pid.getId()));
			if(bvg != null)
				bvg.setCurrentValue(value);
		} catch (Exception e) {
		}

	}

	@Override
	protected final void saveLayout() {
		try {

			SharedPreferences defaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			defaultSharedPreferences.edit()
					.putInt("CurrentScreen", screenFlipper.indexOfChild(currentScreen)).commit();
			for (int i = 0; i < screenFlipper.getChildCount(); i++)
			{
				try
				{
					if (vehicleType == null)
						vehicleType = "";
					FileOutputStream fos = openFileOutput(screenFilePrefix + Integer.toString(i), Context.MODE_PRIVATE);
					DataOutputStream dos = new DataOutputStream(fos);
					// write the number of elements = 2*map.size()
					dos.writeInt(gaugeMaps[i].size() * 2);
					for (Object o : gaugeMaps[i].keySet())
			    	{
			    		dos.writeInt((Integer)o);//pidId
			    		dos.writeInt((Integer)gaugeMaps[i].get(o));//gaugeId
			    	}
					
					fos.close();
				}catch(Exception ex)
				{}
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// This request code matches the one GaugeLongClickListener starts the chooser with.
    	// resultCode carries the chosen PID id.
    	if(requestCode == 52959624){
    		
    		SCDAQPid p = findPidById(resultCode);
    		if(p!=null)
    		{
    			// The gauge's old PID key is replaced by the new one, so one gauge keeps one
    			// entry.
    			gaugeMaps[screenFlipper.indexOfChild(currentScreen)].remove(previousPidId);
	   			gaugeMaps[screenFlipper.indexOfChild(currentScreen)].put(p.getId(), selectedGaugeId);//selectedGaugeId = Id of gauge on the screen
	   			NewBoxGauge gauge = (NewBoxGauge)findViewById(selectedGaugeId);
	   			gauge.setLimits(p.getLimit().getMin(),
	   					p.getLimit().getMax());
	   			gauge.setLabels(p.getName(), p
	   					.getShortName());
	   			gauge.setUnits(p.getUnits());
	   			
	   			gauge.setFormatString(p.getFormatString());
	   			
	   			config.addPids(p.getConfigPids());
	   			
	   			// pidChanged stays true until the next screen change, so buildGaugeMap keeps
	   			// this mapping.
	   			skipNextLoad = true;//indicate previous loading of the pid that was removed should not occur
	   			sendConfig();
	   			pidChanged = true;
	   			// The layout files are saved now, so a later loadPids reads the new mapping back,
	   			// not the old PID of this gauge.
	   			saveLayout();
    		}
    	} else if ((requestCode == 74565) && (resultCode == RESULT_OK)) {
    		// The preferences screen's result is handed on to the service.
    		try {
    			preferences = (com.sylano.services.avi.Preferences) intent.getParcelableExtra(getString(R.string.prefs_extr));
    			deviceService.savePreferences(preferences);
    		} catch (Exception e) {
    		}
    	}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.gridview_perf);
    	useExtraPids = true;
    	screenFlipper = ((ViewFlipper)findViewById(R.id.digital_flippy));
    	// There is one map per flipper child. The indices match the child order and the layout
    	// file suffixes.
    	gaugeMaps = new HashMap[screenFlipper.getChildCount()];
    	for(int i=0;i<gaugeMaps.length;i++)
    		gaugeMaps[i] = new HashMap();
    	screenIndicator = (MultiScreenIndicator)findViewById(R.id.screendisplay_digital);
    	screenIndicator.setNumberOfScreens(screenFlipper.getChildCount());
    	
    	// onRestoreInstanceState may later override this value with the saved state.
    	currentScreenIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("CurrentScreen", 0);
    	
    	gestureDetector = new GestureDetector(this);
    	
    	loadPids();
    	
    	
    }

	@Override
	protected final void readDeviceStatus(Message m) {
		super.readDeviceStatus(m);

		vehicleType = getDeviceStatus().getVehicleType();
		
		// Loads again unless skipNextLoad is set. The gauges under main_digital are collected only
		// to attach the long-click listeners, and vl is not used afterwards.
		loadPids();
		
		ArrayList<Integer> vl = new ArrayList<Integer>();
		LinearLayout ll = (LinearLayout)findViewById(R.id.main_digital);
		collectGauges(ll, vl);
		sendConfig();
	
	}

	@Override
	protected final void showPreferences() {
		launchingExternal = true;
		Intent intent = new Intent(this, PreferencesActivity.class);
		intent.putParcelableArrayListExtra(getString(R.string.pids_extr),
				(ArrayList) pids);
		intent.putExtra(getString(R.string.prefs_extr), (Parcelable) preferences);
		// 74565 is the request code for the preferences screen.
		new ActivityLauncherTask(this).execute(intent, Integer.valueOf(74565));

	}
	
}
