/*
 * Gives fixed integer identifiers for menu items. The five values are distinct and consecutive.
 */
package com.sylano.vivid;

public final class MenuIds {
	public static final int daq_menu_rec = 2131165184;
	public static final int daq_menu_stop = 2131165185;
	public static final int main_menu_dtc = 2131165186;
	public static final int options_menu = 2131165187;
	public static final int settings_menu = 2131165188;

}
