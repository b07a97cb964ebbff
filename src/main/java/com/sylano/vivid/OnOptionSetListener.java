package com.sylano.vivid;

import com.sylano.services.xml.SCOption;

/**
 * value is a toggle's own value, or the slider value times 100.
 */
public interface OnOptionSetListener {
	/**
	 * Callback called by {@link DaqOptionsDialog} when user clicks "Set" button
	 * @param option the {@link SCOption} object of the selected option
	 * @param value the value of the selected option
	 */
	public void onOptionSet(SCOption option,int value);
}
