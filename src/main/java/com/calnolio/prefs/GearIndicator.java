/*
 * Calibrates gear ratios from live vehicle speed and engine speed readings. buildGaugeMap puts
 * just those two pids into the config that sendConfig applies. onPidValue, called per reading,
 * shows each value on its gauge, tracks their ratio and records a ratio as a gear once it has held
 * steady long enough. When as many ratios as the requested gear count are recorded, a dialog lets
 * the user return them through CalibrationDoneListener. onCreate must have found the views and set
 * calibrationData before readings arrive.
 */
package com.calnolio.prefs;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.sylano.gauges.NewBoxGauge;
import com.sylano.services.avi.GearRatioCalibrationData;
import com.sylano.services.avi.SCDAQConfig;
import com.sylano.services.avi.SCDAQPid;
import com.sylano.vivid.DAQBase;
import com.calnolio.mobile.R;

import java.util.Iterator;
import java.util.LinkedList;

public class GearIndicator extends DAQBase {

	LinkedList history = new LinkedList();
	TextView gearText;
	TextView directionsText;
	NewBoxGauge speedGauge;
	NewBoxGauge rpmGauge;
	int shiftGear;
	double targetRatio;
	GearRatioCalibrationData calibrationData;
	double speedValue = 0.0;
	double engineSpeedValue = 0.0;
	/**
	 * Counts consecutive readings within 5% of targetRatio while it matches no recorded gear; a
	 * new gear is recorded once the count passes stableThreshold.
	 */
	int stableCount = 0;
	int stableThreshold = 150;
	AlertDialog completionDialog = null;

	@Override
	protected final void buildGaugeMap() {
		config = new SCDAQConfig();
		SCDAQPid pid;
		Iterator iter = pids.iterator();

		while (iter.hasNext()) {
			pid = (SCDAQPid) iter.next();
			if (pid.getName().contentEquals(
					"Vehicle Speed")) {
				config.addPids(pid.getConfigPids());
				speedGauge.setLabels(pid
						.getName(), pid.getShortName());
				// When the speed pid's maximum is under 100, a gear must be held for more than 400
				// steady readings instead of 150.
				if (pid.getMaxValue() < 100) {
					stableThreshold = 400;
				}
			} else if (pid.getName().contentEquals(
							"Engine Speed")) {
				rpmGauge.setLabels(pid.getName(), pid
						.getShortName());
				config.addPids(pid.getConfigPids());
			}
		}
	}

	@Override
	protected final void sendConfig() {
		try {
			deviceService.applyConfig(config);
		} catch (Exception e) {
		}
	}

	@Override
	protected final void onPidValue(SCDAQPid pid,
			double value) {
		if (pid.getName().contentEquals(
				"Vehicle Speed")) {
			try {
				speedGauge.setCurrentValue(value);
				speedGauge.setFormatString(pid.getFormatString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			speedValue = value;
		} else if (pid.getName().contentEquals(
				"Engine Speed")) {
			engineSpeedValue = value;
			try {
				rpmGauge.setCurrentValue(value);
				rpmGauge.setFormatString(pid.getFormatString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Values are truncated before the check, so a reading under 1 counts as zero and no ratio
		// is computed until both are at least 1.
		if (((int) engineSpeedValue != 0) && ((int) speedValue != 0)) {
			double ratio = GearRatioCalibrationData.percentage(speedValue, engineSpeedValue);
			int gear;
			// ratio is stable when within 5% of the tracked one
			boolean ratioBool = (Math.abs(targetRatio - ratio) < (0.05 * targetRatio));
			// Example: targetRatio 40 and ratio 41 differ by 1, which is under 0.05 * 40 = 2, so
			// the ratio is steady. At the start targetRatio is 0, so the bound is 0 and the first
			// reading just becomes the target.
			if (ratioBool) {
				gear = calibrationData.findRatioIndex(targetRatio);
				if (gear != -1) {
					gearText.setText(Integer.toString(gear));
				} else {
					stableCount++;
					if (stableCount > stableThreshold) {
						stableCount = 0;
						// record the held ratio as a new gear
						targetRatio = ratio;
						try {
							gear = calibrationData.findOrAddRatio(targetRatio);
							if (gear != 0) {
								// gear was added
								shiftGear = gear;
								directionsText.setText("Shift");
							}
						} catch (Exception e) {
						}
					} else {
						gearText.setText("Calibrating");
						directionsText.setText("Hold Current Gear");
						// Averaging pulls the target toward the held ratio, e.g. 40 and 41 give
						// 40.5.
						targetRatio = (ratio + targetRatio) / 2;
					}
				}
			} else {
				targetRatio = ratio;
				stableCount = 0;
			}
		}
		// completionDialog is checked so the dialog is shown once, not on every later reading.
		if (calibrationData.getRatios().size() == calibrationData.getCount()
				&& completionDialog == null) {
			completionDialog = new AlertDialog.Builder(this)
					.setTitle("Calibration is complete")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(
							"Calibration is complete press ok to return to the preferences menu")
					.setPositiveButton("Ok", new CalibrationDoneListener(this))
					.show();
		}
	}

	@Override
	protected final void saveLayout() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.set_shift);
		final Bundle extras = this.getIntent().getExtras();
		calibrationData = (GearRatioCalibrationData) extras.getParcelable(this.getResources().getString(
				R.string.gears_extr));
		// Only the gear count is taken from the extra; the run starts from a new, empty
		// calibration object.
		int gearCount = calibrationData.getCount();
		calibrationData = new GearRatioCalibrationData();
		calibrationData.setCount(gearCount);
		if (calibrationData == null) {
			this.finish();
		}
		speedGauge = (NewBoxGauge) findViewById(R.id.speed_shift);
		rpmGauge = (NewBoxGauge) findViewById(R.id.rpm_shift);
		gearText = (TextView) findViewById(R.id.text_gears_indy);
		directionsText = (TextView) findViewById(R.id.directions);
		Typeface tf = Typeface.createFromAsset(this.getResources().getAssets(),
				"serpentinebolditalic.ttf");
		gearText.setTypeface(tf);
		directionsText.setTypeface(tf);
	}
}
