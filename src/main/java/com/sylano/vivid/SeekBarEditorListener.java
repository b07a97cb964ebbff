/*
 * Applies a number typed into the slider's value field. On the Done action, or on any other action
 * that carries a key-down event, it sets the slider progress and writes the slider's resulting
 * value back into the text. Text that does not parse is ignored, and returning false keeps the
 * editor's default handling.
 */
package com.sylano.vivid;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class SeekBarEditorListener implements TextView.OnEditorActionListener {
	
	final OptionSeekBar slider;

	SeekBarEditorListener(OptionSeekBar slider){
		this.slider = slider;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		double value;
		if(v == this.slider.valueText){
			try{
				value = Double.parseDouble(v.getText().toString());
				switch(actionId) {
					case EditorInfo.IME_ACTION_DONE:
						this.slider.setProgress(value);
						this.slider.setTextValue(this.slider.getValue());
						break;
					default:
						if((event != null) && ((event.getAction()==KeyEvent.ACTION_DOWN) || (event.getAction()==KeyEvent.KEYCODE_ENTER))){
							this.slider.setProgress(value);
							this.slider.setTextValue(this.slider.getValue());
						}
						break;
				}//end of switch
			}
			catch(Exception ex){
			}
		}
		return false;
	}
	
	

}
