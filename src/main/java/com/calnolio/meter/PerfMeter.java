/*
 * Times a drag run from vehicle speed samples and shows a time slip. onStartTest reads the target
 * from the spinner, builds the DAQ config from the pids named in pidNames, creates a TickThread
 * and starts acquisition. Each sample then reaches onPidValue: an exact zero stages a run by
 * resetting the DragStrip, counters and ticker, the first moving sample starts the clock, and
 * later samples integrate distance and record eighth mile, quarter mile and 0 to 60 results. The
 * ticker posts elapsed time through MeterHandler to timeView until showTimeSlip stops it.
 */
package com.calnolio.meter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.ActivityLauncherTask;
import com.sylano.vivid.DAQBase;
import com.sylano.vivid.DragStrip;
import com.calnolio.mobile.R;
import com.calnolio.prefs.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

public class PerfMeter extends DAQBase{
	ImageView startImage;
	TextView timeView;
	/**
	 * Only index 0 is matched in onPidValue; both names select pids for the config in onStartTest.
	 */
	String []pidNames = new String[] {
			"Vehicle Speed",
			"Engine Speed"
	};
	/**
	 * Set by onStartTest from the spinner text: 34 for 0 to 60 mph, 85 for the eighth mile, 255
	 * for the quarter mile; 0 until then.
	 */
	int targetCode = 0;
	boolean stagesLit = false;
	boolean ambersLit = false;
	double initialSpeed = 0.0;
	double currentSpeed = 0.0;
	/**
	 * previousSpeed and startTime hold the last integrated sample, so each step covers the time
	 * since it; startTime 0 means the clock has not started.
	 */
	double previousSpeed = 0.0;
	double distance = 0.0;
	long startTime = 0;
	long currentTime = 0;
	DragStrip dragStrip = new DragStrip();
	/**
	 * Created by onStartTest and again at each staging; used from onPidValue and showTimeSlip.
	 */
	TickThread ticker = null;
	Handler handler = new MeterHandler(this);
	
	/**
	 * Stops the ticker and swaps in the time slip layout filled with dragStrip's text; the start
	 * image is set before the layout is replaced.
	 */
	private void showTimeSlip(){
		startImage.setImageResource(R.drawable.touch_to_start);
		ticker.setRunning(false);
		setContentView(R.layout.time_slip_layout);
		TextView display = (TextView) findViewById(R.id.drag_display);
		display.setText(dragStrip.toString());
	}

	@Override
	protected final void buildGaugeMap() {
	}

	@Override
	protected final void sendConfig() {
		try {
            deviceService.applyConfig(config);
		} catch (RemoteException e) {
			e.printStackTrace();
		}	
	}

	@Override
	protected final void onPidValue(SCDAQPid pid, double scaledValue) {
		try{
			if (pid.getName().contentEquals(pidNames[0])){
				pid.value = scaledValue;
				
				// An exact zero stages a new run; a speed below 0.1 is treated as stopped further
				// down but does not restage.
				if (pid.value == 0){
					ticker.setRunning(false);
					// A thread starts only once, so each staging gets a fresh ticker.
					ticker = new TickThread(handler);
					dragStrip = new DragStrip();
					dragStrip.startTime = pid.getTimestamp();
					initialSpeed = 0.0;
					currentSpeed = 0.0;
					previousSpeed = 0.0;
					distance = 0.0;
					startTime = 0;
					currentTime = 0;
					if (!stagesLit){
						stagesLit = true;
						ImageView stageViewLeft = (ImageView) findViewById(R.id.StageLeft);
						ImageView stageViewRight = (ImageView) findViewById(R.id.StageRight);
						if (stageViewLeft != null && stageViewRight != null){
							stageViewLeft.setImageResource(R.drawable.s_amber_on);
							stageViewRight.setImageResource(R.drawable.s_amber_on);
						}
					}
				}
								
				// dragStrip.startTime is cleared at the quarter-mile result, so later samples are
				// ignored until a zero speed stages the next run.
				if (dragStrip.startTime != 0){
					if (pid.value < 0.1){
						/*
						 * Zero velocity
						 */
					}else{
						/*
						 * Zero velocity has been reset from a previous run
						 * Start the timer
						 */
						if (previousSpeed != pid.value){
							currentSpeed = pid.value;
							// The first moving sample starts the clock, so the run is timed from
							// it, not from the zero sample. ticker.start() may run once per
							// TickThread; staging makes a new one.
							if (startTime == 0){
								ticker.setRunning(true);
								ticker.start();
								dragStrip.startTime = pid.getTimestamp();
								startTime = dragStrip.startTime;
							}else{
								if (startTime != 0){
									currentTime = pid.getTimestamp();
								}
								
								if (!ambersLit){
									ambersLit = true;
									ImageView topAmber = (ImageView) findViewById(R.id.TopAmber);
									ImageView secondAmber = (ImageView) findViewById(R.id.SecondAmber);
									ImageView thirdAmber = (ImageView) findViewById(R.id.ThirdAmber);
									ImageView green = (ImageView) findViewById(R.id.Green);
									if (topAmber != null && secondAmber != null){
										topAmber.setImageResource(R.drawable.amber_on);
										secondAmber.setImageResource(R.drawable.amber_on);
										thirdAmber.setImageResource(R.drawable.amber_on);
										green.setImageResource(R.drawable.green_on);
									}
								}
								double currentInterval = (currentTime - startTime) / 1000.0;
								// 1.467 converts mph to feet per second
								double ax = ((currentSpeed - previousSpeed) * 1.4670000076293945) / currentInterval;
								// Adds s = v0*t + a*t*t/2 to the running total, v0 in feet per second.
								// Example: previous 30, current 40, t = 1.0 gives ax = 14.67 and adds
								// 44.01 + 7.335 = 51.345.
								distance = currentInterval * previousSpeed * 1.4670000076293945 + ax * 0.5 * currentInterval * currentInterval + distance; 
								
						
								// Lap time runs from the first moving sample, unlike
								// currentInterval, which covers one step.
								Double lapTime = (pid.getTimestamp() - dragStrip.startTime) / 1000.0;
								// 660 feet is an eighth mile and 1320 a quarter mile; the else-if
								// records at most one of them per sample, and the zero checks keep
								// each from being set twice.
								if (distance >= 660.0 && dragStrip.elapsed1of8Mile == 0.0){
									dragStrip.elapsed1of8Mile = lapTime;
									dragStrip.speed1of8Mile = pid.value;
									/*
									 * If we asked for 0 to 1/8 mile, this ends the run.
									 */
									if (targetCode == 85){
										showTimeSlip();
									}									
								}else if (distance >= 1320.0 && dragStrip.elapsed1of4Mile == 0.0){
									dragStrip.endTime = pid.getTimestamp();
									dragStrip.elapsed1of4Mile = lapTime;
									dragStrip.speed1of4Mile = pid.value;	
									dragStrip.endTime = 0;
									dragStrip.startTime = 0;
									timeView.setText(new StringBuilder(lapTime.toString().trim()).append(" s").toString());
									showTimeSlip();
								}
						
								if (currentSpeed >= 60 && dragStrip.elapsed0To60 == 0.0){
									dragStrip.elapsed0To60 = lapTime;
									/*
									 * If we asked for 0 to 60 mph, this ends the run.
									 */
									if (targetCode == 34){
										showTimeSlip();
									}									
								}
								previousSpeed = currentSpeed;
								startTime = currentTime;
							}
						}
					}
				}
			}
		}catch (NullPointerException ex){
		}	
	}

	@Override
	protected final void saveLayout() {
		
	}
	
	/**
	 * Receives the edited preferences from the preferences screen and
	 * passes them on to the device service.
	 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only results from showPreferences, which launches with request code 74565, are
            // handled.
            if (resultCode != RESULT_OK || requestCode != 74565){
                    return;
            }
            try{
                // A null intent throws NullPointerException, which returns before the service is
                // called.
                preferences = (Preferences) data.getParcelableExtra(getResources().getString(R.string.prefs_extr));
                deviceService.savePreferences(preferences); 
            }catch ( NullPointerException e){
                    return;
            }catch ( RemoteException e){
                    e.printStackTrace();
            }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_perf);
		startImage = (ImageView) this.findViewById(R.id.start_perf);
		timeView = (TextView) this.findViewById(R.id.time_perf);
		Typeface face = Typeface.createFromAsset(getResources().getAssets(), "serpentinebolditalic.ttf");
		timeView.setTypeface(face);
	}
	
	public void onStartTest(View v){
		config = new SCDAQConfig();
		// The selected row's text picks the target; text matching none of the three leaves
		// targetCode as it was.
		TextView option = (TextView) ((Spinner) this.findViewById(R.id.drag_test_spinner)).getSelectedView();
		CharSequence selection = option.getText();

		if (selection.toString().contentEquals("0 to 60 mph")){
			targetCode = 34;
		}else if (selection.toString().contentEquals("0 to 1/8 Mile")){
			targetCode = 85;
		}else if (selection.toString().contentEquals("0 to 1/4 Mile")){
			targetCode = 255;
		}
		// A fresh config receives the config pids of every available pid whose name is in
		// pidNames.
		for (SCDAQPid pid : (List<SCDAQPid>) pids){
			for (String name : pidNames){
				if (name.contentEquals(pid.getName())){
	                config.addPids(pid.getConfigPids());					
				}
			}
		}	
		ImageView preStageLeft = (ImageView) findViewById(R.id.preStageLeft);
		ImageView preStageRight = (ImageView) findViewById(R.id.preStageRight);
		if (preStageLeft != null && preStageRight != null){
			preStageLeft.setImageResource(R.drawable.s_amber_on);
			preStageRight.setImageResource(R.drawable.s_amber_on);
		}
		// A new ticker is made for this test; it starts only when the first moving sample arrives.
		ticker = new TickThread(handler);
		startImage.setImageResource(R.drawable.touch_to_start_glow);
		startImage.invalidate();
    	startDaq();        
	}

	
	@Override
	protected final void showPreferences() {
		launchingExternal = true;
		Intent optionsIntent = new Intent(this, PreferencesActivity.class);
		// Passes the pid list and current preferences; the result returns through onActivityResult
		// under request code 74565.
		optionsIntent.putParcelableArrayListExtra(getString(R.string.pids_extr), (ArrayList<? extends Parcelable>) pids);
		optionsIntent.putExtra(getString(R.string.prefs_extr), (Parcelable) preferences);
		new ActivityLauncherTask(this).execute(optionsIntent, Integer.valueOf(74565));
	}
}
