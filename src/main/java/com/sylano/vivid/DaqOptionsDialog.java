/*
 * Shows tunable options as a column of labelled icon buttons and, for the chosen one, a slider, a
 * row of toggle buttons, or both, along with its title and warning text. setOptions fills the
 * column and selects the first entry. Clicking a label rebuilds the control area from that
 * option's type and disables the Set button again. The toggles act as a single choice and lock the
 * slider while one is checked, and the slider re-enables Set through enableSetButton. Pressing Set
 * hands the selected option to the OnOptionSetListener with either the checked toggle's value or
 * the slider value times 100.
 */
package com.sylano.vivid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sylano.services.xml.SCLimit;
import com.sylano.services.xml.SCOption;
import com.sylano.services.xml.SCOptionData;
import com.sylano.services.xml.SCOptionValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog that is used to access the extra options that the tunability XML can allow
 *
 */
public final class DaqOptionsDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, DialogEnableListener {

	LinearLayout listLayout;
	LinearLayout optionRow;
	HorizontalScrollView scrollView;
	TextView hintView = null;
	TextView titleView;
	TextView warningView;
	RelativeLayout controlLayout;
	OptionSeekBar seekBar = null;
	Button setButton;
	Context context;
	OnOptionSetListener listener;
	/**
	 * ARGB color painted behind the currently selected label; the previously selected label is
	 * reset to transparent.
	 */
	int selectedColor = 0xf0ffe303;
	/**
	 * Only read by closeIfDismissable; when false, that method leaves the dialog open.
	 */
	public boolean dismissable = true;
	/**
	 * Toggles for the selected option's values, rebuilt on each label click; onCheckedChanged
	 * walks this list to uncheck the others.
	 */
	List<ToggleButton> toggleButtons = new ArrayList<ToggleButton>();
	/**
	 * Option whose controls are shown; null until a label with a valid index is clicked, and
	 * passed as it stands to the listener on Set.
	 */
	SCOption selectedOption = null;
	List<SCOption> options;
	/**
	 * Label buttons in option order; each one carries its index into options as an Integer tag.
	 */
	List<ImageButtonsWithLabels> labelViews = new ArrayList<ImageButtonsWithLabels>();
	ImageButtonsWithLabels selectedLabel = null;
	
	/**
	 * The default constructor of the {@link DaqOptionsDialog}
	 * @param context the parent activity context
	 */
	public DaqOptionsDialog(Context context){
		// Cancelable dialog with no cancel listener.
		super(context,true,(DialogInterface.OnCancelListener) null);
		this.context = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(LayoutIds.dlg_daq_options);
		this.titleView = (TextView) this.findViewById(ViewIds.dlg_daq_options_title);
		this.warningView = (TextView) this.findViewById(ViewIds.dlg_daq_options_warning);
		this.listLayout = (LinearLayout) this.findViewById(ViewIds.dlg_daq_options_list);
		this.controlLayout = (RelativeLayout) this.findViewById(ViewIds.dlg_daq_options_control);
		this.setButton = (Button) this.findViewById(ViewIds.dlg_daq_options_btn_set);
		// Set starts disabled and only becomes usable after a toggle is checked or the slider
		// reports a change.
		this.setButton.setEnabled(false);
		this.setButton.setText(this.context.getResources().getText(StringIds.DaqDialogSetDisabled));
		this.setButton.setOnClickListener(this);
		this.scrollView = (HorizontalScrollView) this.findViewById(ViewIds.dlg_daq_options_hor_scroll);
		this.optionRow = (LinearLayout) this.scrollView.findViewById(ViewIds.dlg_daq_options_hor_linear);
		this.seekBar = (OptionSeekBar) this.findViewById(ViewIds.dlg_daq_options_slider_bar);
		// Registers this dialog with the slider so that slider changes call enableSetButton.
		this.seekBar.setOnOptionChangedListener(this);
	}
	
	/**
	 * Sets the defaults of the seek bar
	 * @param limit the {@link SCLimit} of the {@link SCOption}
	 * @param data the {@link SCOptionData} object which governs SeekBar behavior
	 */
    private void setSliderBounds(SCLimit limit , SCOptionData data){
    	// Fallback range used when the limit or the data is missing: -1000 to 1000 in steps of
    	// 100, starting at 0.
    	double lowerBound = -1000;
    	double upperBound = 1000;
    	double increment = 100;
    	double value = 0;
    	
    	if(limit != null && data != null){
    		// Minimum and maximum arrive as strings; a non-numeric one makes parseDouble throw
    		// NumberFormatException out of this method.
    		lowerBound = Double.parseDouble(limit.getMinimum());
    		upperBound = Double.parseDouble(limit.getMaximum());
    		increment = data.getIncrement();
    		value = data.getCurrent();
    		// A current value of -1 means none is set, so the slider starts at the minimum; for
    		// example, limits 0 to 50 with current -1 start at 0.
    		if(value == -1)
    			value = lowerBound;
    	}
    	
    	this.seekBar.setBounds(lowerBound, upperBound, increment, value);
    }
    
    /**
     * Creates and adds the toggle buttons to the list only when the option has values
     * @param option the {@link SCOption} Object
     */
	private void addToggleButtons(SCOption option){
		ArrayList<SCOptionValue> values = option.getValues();
		
		if(values != null){
    		
    		for(SCOptionValue val : values){
    			ToggleButton b = new ToggleButton(this.context);
    			b.setTag(val);
    			b.setTextOn(val.getName());
    			b.setTextOff(val.getName());
    			try{
    				// The button whose value equals the option's stored position starts checked
    				// and the slider is locked. If getData() returns null, the exception is caught
    				// and the button stays unchecked.
    				if(val.getValue() == option.getData().getPosition()){
    					b.setChecked(true);
    					this.seekBar.setFocusEnable(false);
    				}else
    					b.setChecked(false);
    					
    				// The listener is attached after the initial setChecked, so presetting a
    				// button does not run onCheckedChanged and enable Set.
    				b.setOnCheckedChangeListener(this);
    				
    				
    			}catch(Exception e){
    				b.setChecked(false);
    				b.setOnCheckedChangeListener(this);
    			}
    			
    			this.toggleButtons.add(b);
    			this.optionRow.addView(b);
    		}
    	}
	}	
	
	/**
	 * Used to update the slider bars with the bounds assessed from the tunability XML
	 * @param data the {@link SCOptionData}
	 * @param limits a list of {@link SCLimit} objects relating to the specific tunability item
	 */
    private void applySliderData(SCOptionData data,List<SCLimit> limits){
    	// Only the first limit is used; with no limits, both limit and data are ignored and the
    	// fallback range applies.
    	if(limits != null && limits.size() > 0)
    		setSliderBounds(limits.get(0), data);
    	else
    		setSliderBounds(null, data);
    }

	@Override
	public final void enableSetButton() {
		// set the set button enable to true if its not already
		if(this.setButton.isEnabled() == false){
			// Text and state change only on the first call, so repeated slider updates have no
			// further effect.
			this.setButton.setText(this.context.getResources().getText(StringIds.DaqDialogSetEnabled));
			this.setButton.setEnabled(true);
		}
		
	}
	
	/**
	 * Sets the listener to receive option changed callbacks
	 * @param listener {@link OnOptionSetListener} object
	 */
	public final void setOptionListener(OnOptionSetListener listener){
		this.listener = listener;		
	}
	
	/**
	 * Sets a list of available options to a populate the layout
	 * @param options a list of {@link SCOption} objects
	 */
	public final void setOptions(List<SCOption> options){
		// Clears all state from the previous option list before building new label buttons, so a
		// second call replaces the labels rather than appending to them.
		this.options = options;
		
		this.toggleButtons.clear();
		this.selectedOption = null;
		this.labelViews.clear();
		this.selectedLabel = null;
		this.listLayout.removeAllViews();
		this.listLayout.setFocusable(true);
		this.listLayout.setClickable(true);
		
		if(this.options != null){
			int count = 0;
			for(SCOption option:this.options){
				ImageButtonsWithLabels button = new ImageButtonsWithLabels(this.context, option.getName(), this.listLayout.getWidth(), this.listLayout.getWidth());

				button.setClickable(true);
				button.setFocusable(true);
				button.setOnClickListener(this);
				button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				button.setAdjustViewBounds(true);
				Drawable icon;
				String label = option.getName();
				Resources r = this.context.getResources();
				// The icon comes from the first keyword found in the name, in this order; for
				// example, a name containing both Idle and Axle gets the idle icon, and a name
				// matching none gets the engine icon.
				if(label.contains("Idle"))
					icon = r.getDrawable(Drawables.idle_set);
				else if(label.contains("TireSize"))
					icon = r.getDrawable(Drawables.tire);
				else if(label.contains("TirePress"))
					icon = r.getDrawable(Drawables.tire_pressure);
				else if(label.contains("Axle"))
					icon = r.getDrawable(Drawables.axellock);
				else if(label.contains("Mobile"))
					icon = r.getDrawable(Drawables.mobile_desoot);
				else
					icon = r.getDrawable(Drawables.engine);
				
				button.setImageDrawable(icon);
				
				button.setPadding(5, 5, 5, 10);
				button.setTextSize(20);
				button.setTypeface(Typeface.SANS_SERIF);
				

				// onClick reads this index tag to map a label back to its option.
				button.setTag(new Integer(count));
				
				this.labelViews.add(button);
				this.listLayout.addView(button);
				
				count++;
			}
		}
		
		this.listLayout.invalidate();
		
		// Selecting the first label at once means the dialog opens with that option's controls
		// shown; an empty or null list selects nothing.
		if(!this.labelViews.isEmpty())
			this.onClick(this.labelViews.get(0));
	}

	/**
	 * Dismisses the dialog when it is dismissable
	 */
	public final void closeIfDismissable() {
		if(this.dismissable)
			this.dismiss();
	}

	/**
	 * Called when a set-once option is set again: the value is not resent, so Set is disabled
	 * until another option or toggle is chosen.
	 */
	public final void onOptionRepeated() {
		this.setButton.setText(this.context.getResources().getText(StringIds.DaqDialogSetDisabled));
		this.setButton.setEnabled(false);
	}

	/**
	 * Checks the toggle button that matches the current value of the selected option
	 */
	public final void syncToggleSelection() {
		// Every toggle whose text contains the selected value's name is checked and the rest are
		// unchecked, so a short name can match several buttons. selectedOption must be set before
		// this is called.
		for(ToggleButton b: toggleButtons)
			if(b.getText().toString().contains(selectedOption.getSelectedValue().getName()))
				b.setChecked(true);
			else
				b.setChecked(false);
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Checking a toggle locks the slider, enables Set and unchecks every other toggle. Each of
		// those unchecks calls back here with checked false and returns early, because this button
		// is still checked.
		if(checked){
			if(button instanceof ToggleButton){
				String text;
				this.seekBar.setFocusEnable(false);
				if(!this.setButton.isEnabled()){
					this.setButton.setText(this.context.getResources().getText(StringIds.DaqDialogSetEnabled));
					this.setButton.setEnabled(true);
				}
				
				SCOptionValue tag = (SCOptionValue) button.getTag();
				// A value's warning is shown only when the warning view is blank, so an option
				// label or warning set by onClick is not replaced.
				text = new String((String) this.warningView.getText()).trim();
				if(tag != null && text.contentEquals("")){
					
					text = tag.getWarning();
					
					if(text != null)
						this.warningView.setText(text.trim());
				}
				
				for(ToggleButton b: this.toggleButtons)
					if(button != b)
						b.setChecked(false);
			}
			
		}else{
			// The slider is re-enabled only when no toggle remains checked.
			for(ToggleButton b: this.toggleButtons)
				if(b.isChecked())
					return;
			
			this.seekBar.setFocusEnable(true);
		}
		
	}

	@Override
	public final void onClick(View v) {
		String warning = null;
		if(v != null){
			if(v instanceof ImageButtonsWithLabels){
				// A label click clears the previous highlight, disables Set and empties the toggle
				// row before the new option is loaded; an out-of-range tag leaves selectedOption
				// null.
				Integer I = (Integer) v.getTag();
				if(this.selectedLabel != null)
					this.selectedLabel.setBackgroundColor(Color.TRANSPARENT);
				
				v.setBackgroundColor(this.selectedColor);
				this.selectedLabel = (ImageButtonsWithLabels) v;
				this.setButton.setText(this.context.getResources().getString(StringIds.DaqDialogSetDisabled));
				this.setButton.setEnabled(false);
				this.toggleButtons.clear();
				this.optionRow.removeAllViews();
				this.selectedOption = null;
				if(this.options != null && I >= 0 && I < this.options.size()){
					SCOption o = this.options.get(I);
					this.selectedOption = o;
					ArrayList<SCOptionValue> values = o.getValues();
					if(values != null){
						// The first value with a non-blank warning supplies the text, but a
						// non-null option label replaces it below.
						for(SCOptionValue val : values)
							if(val.getWarning() != null && val.getWarning().trim().equals("") == false){
								warning = val.getWarning();
								break;
							}
					}
					
					this.seekBar.setFocusEnable(true);
					
					if(o.getLabel() != null)
						warning = o.getLabel();
					
					switch(o.getType()){
						case MIN_MAX:
							this.seekBar.setVisibility(View.VISIBLE);
							this.scrollView.setVisibility(View.GONE);
							
							// A whole, nonzero increment shows no decimals and any other increment
							// shows two: 5.0 gives %3.0f, while 2.5 and 0.5 give %3.2f.
							float increment = o.getData().getIncrement();
							if((int)increment != 0)
								if(increment - (int)increment == 0f)
									this.seekBar.setFormatString("%3.0f");
								else
									this.seekBar.setFormatString("%3.2f");
							else
								this.seekBar.setFormatString("%3.2f");
							
							this.applySliderData(o.getData(), o.getLimits());
							break;
						// MIN_MAX_SELECT shows both controls. The toggles are added after the
						// slider bounds are set, so a preset toggle can lock the slider just
						// configured.
						case MIN_MAX_SELECT:	
							this.seekBar.setVisibility(View.VISIBLE);
							this.scrollView.setVisibility(View.VISIBLE);

							increment = o.getData().getIncrement();
							if((int)increment != 0)
								if(increment - (int)increment == 0f)
									this.seekBar.setFormatString("%3.0f");
								else
									this.seekBar.setFormatString("%3.2f");
							else
								this.seekBar.setFormatString("%3.2f");
							
							this.applySliderData(o.getData(), o.getLimits());
							this.addToggleButtons(o);
							break;
						// SELECT hides the slider and offers only the toggles.
						case SELECT:
							this.seekBar.setVisibility(View.GONE);
							this.scrollView.setVisibility(View.VISIBLE);
							this.addToggleButtons(o);
							break;
						default:
							break;
					}
					
					this.titleView.setText(o.getTitle());
					// With no warning or label, the view is set to an empty string instead of
					// keeping the previous option's text.
					warning = warning == null ? "" : warning;
							
					this.warningView.setText(warning);
					this.warningView.setVisibility(View.VISIBLE);
					this.warningView.setFocusable(true);
				}
				
				
			}else if(v instanceof ToggleButton){
				//do nothing
			}else if(v instanceof Button){
				Button b = (Button) v;
				// Set does nothing when no listener has been given.
				if(b.getId() == this.setButton.getId() && this.listener != null){
					int tag = 0;
					boolean reset = false;
					
					// A checked toggle's value takes priority; only the first checked one found is
					// used.
					if(this.toggleButtons.size() > 0){
						for(ToggleButton t: this.toggleButtons){
							if(t.isChecked()){
								tag = ((SCOptionValue)t.getTag()).getValue();
								new Integer(tag);
								reset = true;
								break;
							}
						}
					}
					
					// without a checked toggle button the slider value is used
					if(!reset){
						Double.valueOf(this.seekBar.getValue());
						// The slider value is sent scaled by 100 and truncated toward zero; for
						// example, 12.345 becomes 1234 and -0.5 becomes -50.
						tag = (int) (this.seekBar.getValue() * 100);
					}
					
					this.listener.onOptionSet(selectedOption,tag);
				}
			}
		}
		
	}
	
	

}
