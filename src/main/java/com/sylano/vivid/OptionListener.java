/*
 * Forwards each option change to the device as setParam, keyed by the option's sort order. While a
 * SciIdle option is nonzero, the options dialog can't be dismissed.
 */
package com.sylano.vivid;

import com.sylano.services.xml.SCOption;

final class OptionListener implements OnOptionSetListener {
	final DAQBase owner;
	boolean mobileDeSootSent = false;
	OptionListener(DAQBase base) {
		owner = base;
	}
	public final void onOptionSet(SCOption option, int value) {
		try {
			if (option.getName().contains("SciIdle")) {
				if (value != 0) {
					owner.optionsDialog.dismissable = false;
					owner.optionsDialog.setCancelable(false);
				} else {
					owner.optionsDialog.dismissable = true;
					owner.optionsDialog.setCancelable(true);
				}
			}
			if (option.getName().contains("MobileDeSoot")) {
				// MobileDeSoot is sent at most once per listener; later sets only call
				// onOptionRepeated.
				if (!mobileDeSootSent) {
					owner.deviceService.setParam(option.getSortOrder(), value);
					mobileDeSootSent = true;
				} else {
					owner.optionsDialog.onOptionRepeated();
				}
			} else {
				owner.deviceService.setParam(option.getSortOrder(), value);
			}
		} catch (Exception e) {
		}
	}
}
