/*
 * Pairs a SeekBar with an EditText so a double can be picked between minValue and maxValue in
 * fixed steps, the bar's integer progress standing for minValue + step * progress. setBounds sizes
 * the bar and must run before values mean anything, since both bounds start at 0. Bar moves and
 * setProgress calls notify changeListener through enableSetButton, and typed text goes to a
 * SeekBarEditorListener.
 */
package com.sylano.vivid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class OptionSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	SeekBar seekBar;
	EditText valueText;
	boolean tracking = false;
	String formatString = "%3.2f";
	double minValue = 0;
	double maxValue = 0;
	double step = 1;
	int stepCount = 0;
	
	DialogEnableListener changeListener = null;
	private TextView.OnEditorActionListener editorListener = new SeekBarEditorListener(this);
	
	private LayoutInflater inflater;
	Context context;
	int leftPadding = 0;
	int rightPadding = 0;
	ViewGroup barView;

	public OptionSeekBar(Context cx) {
		this(cx, null);
	}

	public OptionSeekBar(Context cx, AttributeSet attrs) {
		super(cx ,attrs);
		context = cx;
		this.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
    			android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		barView =  (ViewGroup)  inflater.inflate(LayoutIds.widget_option_bar_seeker, this);
		
		seekBar = (SeekBar) findViewById(ViewIds.widget_optionbarseeker_bar);
		valueText = (EditText) findViewById(ViewIds.widget_optionbarseeker_text);
		seekBar.setOnSeekBarChangeListener(this);
		valueText.setOnEditorActionListener(editorListener);

	}

	public synchronized double getValue() {
		double value = minValue + (step * seekBar.getProgress());
		// A result below minValue is replaced by 0 when the range spans zero.
		if((value < minValue) && (0 > minValue) && (0 < maxValue)) {
			value = 0;
		}
		return value;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags rewrite the text; setBounds sets it itself after moving the bar.
		if (fromUser) { // Change input from user
			setTextValue(getValue());
		}
		if(changeListener != null) {
			changeListener.enableSetButton();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar v) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar v) {
		tracking = false;
	}

	public synchronized void setBounds(double min, double max, double step, double startPoint) {
		maxValue = max;
		minValue = min;
		this.step = step;
		// Steps round up so max is reachable: min 0, max 1, step 0.3 gives 3, and 0.9 < 1 makes 4,
		// whose value 1.2 setTextValue clamps to 1.
		stepCount = (int) ((max - min) / step);
		double diff = min + (stepCount * step);
		if (diff < max) {
			stepCount++;
		}

		// The new max is set before setProgress, since the bar caps progress at its max.
		seekBar.setMax(stepCount);
		setProgress(startPoint);
		setTextValue(getValue());
	}
	

	
	public void setFocusEnable(boolean state) {
		seekBar.setEnabled(state);
		seekBar.setFocusable(state);
		valueText.setEnabled(state);
		valueText.setFocusable(state);
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	public void setOnOptionChangedListener(DialogEnableListener listener) {
		changeListener = listener;
	}
	
	

	
	public synchronized void setProgress(double value) {
		if(value > maxValue) {
			seekBar.setProgress(seekBar.getMax()); 
		} else if(value < minValue) {
			seekBar.setProgress(0);
		} else {
			int progress = 0;
			value = value - minValue;
			// Rounds up: min 0, step 0.25, value 0.6 gives 2.4, cut to 2, and 0.5 < 0.6 makes 3
			// (0.75).
			progress = (int) (value / step);
			if((progress * step) < value) {
				progress = progress + 1;
			}
			seekBar.setProgress(progress);
		}
		if(changeListener != null) {
			changeListener.enableSetButton();
		}
	}
	
	public synchronized void setTextValue(double value) {
		if(value > maxValue) {
			value = maxValue;
		}
		if(value < minValue) {
			value = minValue;
		}
		String newText = Float.toString((float) value).trim();
		// The clamped value is formatted with formatString, so the default %3.2f shows 0.5 as
		// 0.50.
		newText = String.format(formatString, value);
		valueText.setText(newText);
	}
}
