/*
 * Edits a Preferences object passed in by the caller and hands it back as the RESULT_OK extra when
 * Back is pressed. onCreate reads the prefs and supported pids from the intent. onResume fills the
 * spinners, threshold fields, comparison buttons, brightness bars and check box from prefs, and
 * storeEntries copies the views back into prefs. The gear calibrator is started for a result, and
 * the data it returns replaces the saved calibration. LimitEditorActionListener and
 * SpinnerSelectionListener read and write this activity's fields directly.
 */
package com.calnolio.prefs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sylano.services.avi.GearRatioCalibrationData;
import com.sylano.services.avi.Preferences;
import com.sylano.services.avi.SCDAQPid;
import com.calnolio.mobile.R;

import java.util.ArrayList;

public class PreferencesActivity extends Activity {

	SeekBar dayBrightnessBar;
	SeekBar nightBrightnessBar;
	CheckBox autoSaveCheck;

	Spinner startSpinner;
	Spinner stopSpinner;
	Spinner transSpeedSpinner;
	EditText startValueEdit;
	EditText stopValueEdit;
	Button startLessThanButton;
	Button stopLessThanButton;

	Preferences prefs;
	/**
	 * Pids the caller supports; null disables pid selection in onResume and skips pid entries in
	 * storeEntries.
	 */
	ArrayList supportedPids = null;
	/**
	 * onResume sets these to the spinner row of the saved pid, with row 0 being None.
	 * SpinnerSelectionListener replaces them with row minus one, the supportedPids index, so None
	 * becomes -1, which storeEntries skips.
	 */
	int startIndex = 0;
	int stopIndex = 0;
	
	private TextView.OnEditorActionListener editorListener = new LimitEditorActionListener(this);
	private AdapterView.OnItemSelectedListener spinnerListener = new SpinnerSelectionListener(this);

	
	public void changeEquality(View view) {
		// Toggles the clicked button between the less-than and greater-than strings; storeEntries
		// reads less-than as reverse true.
		if (Button.class.isInstance(view)) {
			Button button = (Button) view;
			if (this.getString(R.string.less_than).contentEquals(button.getText())) {
				button.setText(this.getString(R.string.greater_than));
			} else
				button.setText(this.getString(R.string.less_than));
		}
	}

	public void launchGearCalibrator(View v) {
		storeEntries();
		Intent calibratorIntent = new Intent(this, GearIndicator.class);
		// pass in count that was selected
		// A new object, so the saved ratios stay until the calibrator returns new ones.
		GearRatioCalibrationData gears = new GearRatioCalibrationData();
		// Spinner row n means n+5 gears, e.g. row 1 gives 6; onResume inverts this with getCount()
		// - 5.
		gears.setCount(transSpeedSpinner.getSelectedItemPosition() + 5);
		// start with an empty ratio list
		gears.setRatios(new ArrayList<Double>());
		calibratorIntent.putExtra(
				this.getResources().getString(R.string.gears_extr),
				(Parcelable) gears);
		// onActivityResult matches this request code to pick up the calibrator's data.
		this.startActivityForResult(calibratorIntent, 5206);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 5206) {
			// If the calibrator returns no intent, data is null, the call throws and the exception
			// is ignored, leaving the saved calibration as it was.
			try {
				prefs.setCalibration((GearRatioCalibrationData) data.getParcelableExtra(getString(R.string.gears_extr)));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPressed() {
		storeEntries();

		Intent prefsIntent = new Intent();
		prefsIntent.putExtra(this.getString(R.string.prefs_extr), (Parcelable) prefs);
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives the updated prefs.
		this.setResult(RESULT_OK, prefsIntent);
		super.onBackPressed();
	}

	/**
	 * Puts what the views show into prefs, before Back returns them and before the gear
	 * calibrator starts, since onResume fills the views from prefs again when it returns.
	 */
	private void storeEntries() {
		if (supportedPids != null) {
			if (this.startIndex != -1) {
				prefs.setIndexA(((SCDAQPid) supportedPids
						.get(this.startIndex)).getIndex());
				// A field emptied by a spinner change, or holding non-numeric text, falls back to
				// its hint, which onResume fills with the saved threshold; e.g. empty text with
				// hint 2500.0 stores 2500.0.
				try {
					prefs.setThresholdA(Double.parseDouble(startValueEdit
							.getText().toString()));
				} catch (NumberFormatException e) {
					prefs.setThresholdA(Double.parseDouble(startValueEdit
							.getHint().toString()));
				}
				prefs.setReverseA(Boolean.valueOf((this.getString(R.string.less_than)
						.contentEquals(this.startLessThanButton.getText()))));
			}
			if (this.stopIndex != -1) {
				prefs.setIndexB(((SCDAQPid) supportedPids
						.get(this.stopIndex)).getIndex());
				try {
					prefs.setThresholdB(Double.parseDouble(stopValueEdit
							.getText().toString()));
				} catch (NumberFormatException e) {
					prefs.setThresholdB(Double.parseDouble(stopValueEdit
							.getHint().toString()));
				}
				prefs.setReverseB(Boolean.valueOf((this.getString(R.string.less_than)
						.contentEquals(this.stopLessThanButton.getText()))));
			}
		}

		// Day brightness maps to valueB and night to valueA, the same pairing onResume reads back.
		prefs.setValueB(dayBrightnessBar.getProgress());
		prefs.setValueA(nightBrightnessBar.getProgress());
		prefs.setFlagB(Boolean.valueOf((autoSaveCheck.isChecked())));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main_prefs);
		final Intent intentObject = this.getIntent();
		// load prefs passed in by the caller
		try {
			supportedPids = intentObject.getParcelableArrayListExtra("SupportedPids");
			prefs = (Preferences) intentObject.getParcelableExtra(this.getString(R.string.prefs_extr));
			// A caller that sends no prefs gets a new default Preferences to edit.
			if (prefs == null) {
				prefs = new Preferences();
			}
		} catch (Exception e) {
			// A failure here leaves prefs null, and onResume returns early for that case.
			Toast.makeText(this, "Failed to launch activity", Toast.LENGTH_SHORT)
					.show();
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (prefs == null)
			return;
		
		// set brightness to match day setting
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// Progress is taken as a percentage of full window brightness, e.g. 75 gives 0.75.
		lp.screenBrightness = prefs.getValueB() / (float) 100;
		this.getWindow().setAttributes(lp);
		// FIND Views
		try {
			this.startValueEdit = (EditText) this.findViewById(R.id.edit_value_start);
			this.stopValueEdit = (EditText) this.findViewById(R.id.edit_value_stop);
			
			this.startSpinner = (Spinner) this
					.findViewById(R.id.spinner_start);
			this.stopSpinner = (Spinner) this.findViewById(R.id.spinner_stop);
			this.startLessThanButton = (Button) this
					.findViewById(R.id.start_less_than);
			this.stopLessThanButton = (Button) this
					.findViewById(R.id.stop_less_than);
			this.transSpeedSpinner = (Spinner) this
					.findViewById(R.id.spinner_transspeed);
			this.dayBrightnessBar = (SeekBar) this
					.findViewById(R.id.seekBar_brightness_day);
			this.nightBrightnessBar = (SeekBar) this
					.findViewById(R.id.seekBar_brightness_night);
			this.autoSaveCheck = (CheckBox) this.findViewById(R.id.auto_save);
		} catch (ClassCastException e) {
			finish(); // abort if a widget has an unexpected type
		}
		if (supportedPids != null) {
			ArrayAdapter<String> startAdapter = new ArrayAdapter<String>(this
					.getApplicationContext(),
					android.R.layout.simple_spinner_item);
			startAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			ArrayAdapter<String> stopAdapter = new ArrayAdapter<String>(this
					.getApplicationContext(),
					android.R.layout.simple_spinner_item);
			stopAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// None takes row 0 in both adapters, so counter starts at 1 and each pid's row is its
			// list index plus one. The row matching the saved pid index becomes its selection.
			startAdapter.add("None");
			stopAdapter.add("None");
			int counter = 1;
			for (SCDAQPid pid : (ArrayList<SCDAQPid>) supportedPids) {
				startAdapter.add(pid.getName());
				if (prefs.getIndexA() == pid.getIndex())
					this.startIndex = counter;
				stopAdapter.add(pid.getName());
				if (prefs.getIndexB() == pid.getIndex())
					this.stopIndex = counter;
				++counter;
			}
			// fill in  edit text and buttons
			// attach listeners to the value fields
			startValueEdit.setOnEditorActionListener(editorListener);
			stopValueEdit.setOnEditorActionListener(editorListener);
			// Saved thresholds are shown as hints, not text, so an untouched field stays empty and
			// storeEntries falls back to the hint.
			String number = Double.toString(prefs.getThresholdA()).trim();
			this.startValueEdit.setHint(new String(number));
			number = Double.toString(prefs.getThresholdB()).trim();
			this.stopValueEdit.setHint(new String(number));
			this.stopValueEdit.invalidate();
			// reverseA true shows less-than, matching how storeEntries reads the button back.
			this.startLessThanButton
					.setText(prefs.getReverseA().booleanValue()	? this.getString(R.string.less_than)
							: this.getString(R.string.greater_than));
			this.stopLessThanButton
					.setText(prefs.getReverseB().booleanValue() ? this.getString(R.string.less_than)
							: this.getString(R.string.greater_than));

			// START SPINNER
			startSpinner.setAdapter(startAdapter);
			startSpinner.setSelection(startIndex);
			startSpinner.setOnItemSelectedListener(spinnerListener);


			// STOP SPINNER
			stopSpinner.setOnItemSelectedListener(spinnerListener);
			stopSpinner.setAdapter(stopAdapter);
			stopSpinner.setSelection(stopIndex);

		} else { // no supported pids were passed in
			// Without pids nothing can be chosen, so the spinners and value fields are disabled
			// and take no input.
			startSpinner.setEnabled(false);
			stopSpinner.setEnabled(false);
			startSpinner.setFocusable(false);
			stopSpinner.setFocusable(false);

			startValueEdit.setInputType(InputType.TYPE_NULL);
			stopValueEdit.setInputType(InputType.TYPE_NULL);
			startValueEdit.setEnabled(false);
			stopValueEdit.setEnabled(false);
		}
		autoSaveCheck.setChecked(prefs.getFlagB());
		
		// fill in the seek bars
		dayBrightnessBar.setProgress(prefs.getValueB());
		nightBrightnessBar.setProgress(prefs.getValueA());
		// Inverse of the +5 in launchGearCalibrator, e.g. a count of 6 selects row 1.
		transSpeedSpinner.setSelection(prefs.getCalibration().getCount() - 5);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
