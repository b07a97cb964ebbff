/*
 * Callback that DaqOptionsDialog implements and hands to its slider, so a slider change can enable
 * the Set button.
 */
package com.sylano.vivid;

public interface DialogEnableListener {
	public void enableSetButton();

}
