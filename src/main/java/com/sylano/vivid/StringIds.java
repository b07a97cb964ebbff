/*
 * Gives fixed integer identifiers for string entries under readable names. The 32 values are all
 * distinct and form one consecutive run, although the declarations are not in value order. Because
 * these are compile-time constants, Java copies the values into any class that reads them, so
 * changing one needs those classes recompiled.
 */
package com.sylano.vivid;

public final class StringIds {
	public static final int DaqDialogSetDisabled = 2131034118;
	public static final int DaqDialogSetEnabled = 2131034117;
	public static final int app_name = 2131034113;
	public static final int calibration_keyword = 2131034141;
	public static final int flash_file_error = 2131034121;
	public static final int gears_extr = 2131034136;
	public static final int greater_than = 2131034138;
	public static final int hello = 2131034112;
	public static final int iothread_missing = 2131034124;
	public static final int ipsum = 2131034143;
	public static final int less_than = 2131034139;
	public static final int locked_keyword = 2131034140;
	public static final int menu_clear_dtcs = 2131034131;
	public static final int menu_collapse_all = 2131034132;
	public static final int menu_expand_all = 2131034133;
	public static final int menu_read_dtcs = 2131034134;
	public static final int not_available_long = 2131034120;
	public static final int not_available_short = 2131034119;
	public static final int pids_extr = 2131034137;
	public static final int prefs_extr = 2131034135;
	public static final int service_bluetooth_connected = 2131034122;
	public static final int service_label = 2131034115;
	public static final int service_started_text = 2131034114;
	public static final int service_stopped_text = 2131034116;
	public static final int sqlite_version = 2131034123;
	public static final int to_go_datamonitor = 2131034127;
	public static final int to_go_digital = 2131034129;
	public static final int to_go_dtcs = 2131034125;
	public static final int to_go_gauges = 2131034128;
	public static final int to_go_perf = 2131034130;
	public static final int to_go_tuning = 2131034126;
	public static final int web_location = 2131034142;

}
