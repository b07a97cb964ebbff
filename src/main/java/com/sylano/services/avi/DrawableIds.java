/*
 * Holds 132 int constants whose values run consecutively from 2130837504 to 2130837635, following
 * the sorted order of the field names. They are static final ints set from literals, which makes
 * them compile-time constants. Java inlines such constants into every class that reads them, so a
 * changed value only reaches those classes once they are recompiled as well.
 */
package com.sylano.services.avi;

public final class DrawableIds {
	/**
	 * This is the first value. Subtracting it from any field's value gives that field's position
	 * counting from 0: for example, axles gives 2130837508 minus 2130837504, which is 4, the fifth
	 * field.
	 */
	public static final int alternate_bat_temp_scale_new = 2130837504;
	/**
	 * Names that differ only by _off and _on sit side by side, with the off value one below the on
	 * value. For example, amber_off is 2130837505 and amber_on is 2130837506, and red_off is
	 * 2130837597 and red_on is 2130837598.
	 */
	public static final int amber_off = 2130837505;
	public static final int amber_on = 2130837506;
	public static final int axellock = 2130837507;
	public static final int axles = 2130837508;
	public static final int b_g = 2130837509;
	public static final int bat_corner_bezel = 2130837510;
	public static final int bat_corner_bezel_new = 2130837511;
	public static final int bat_needle = 2130837512;
	public static final int bat_needle_new_chrome = 2130837513;
	public static final int bat_scale_corner = 2130837514;
	public static final int bat_scale_corner_new = 2130837515;
	public static final int bat_temp_bezel = 2130837516;
	public static final int bat_temp_chrome_new = 2130837517;
	public static final int bat_temp_scale = 2130837518;
	public static final int bat_temp_scale_new_chrome = 2130837519;
	public static final int bezel = 2130837520;
	public static final int blue_chrome = 2130837521;
	public static final int bottom = 2130837522;
	public static final int chrome_bat_needle = 2130837523;
	public static final int chrome_bezel = 2130837524;
	public static final int chrome_digital_mph = 2130837525;
	public static final int chrome_mph_bezel = 2130837526;
	public static final int chrome_needle = 2130837527;
	public static final int chrome_square = 2130837528;
	public static final int chrome_temp_needle = 2130837529;
	/**
	 * A name with the _glow suffix sorts right after its base name, so its value is the base plus
	 * one: daq is 2130837530 and daq_glow is 2130837531. The same holds for dashview,
	 * digital_display, dtc, perf_meter, touch_to_start and tuning.
	 */
	public static final int daq = 2130837530;
	public static final int daq_glow = 2130837531;
	public static final int dashview = 2130837532;
	public static final int dashview_glow = 2130837533;
	public static final int details = 2130837534;
	public static final int digital = 2130837535;
	public static final int digital_background = 2130837536;
	public static final int digital_display = 2130837537;
	public static final int digital_display_glow = 2130837538;
	public static final int dtc = 2130837539;
	public static final int dtc_glow = 2130837540;
	public static final int dtc_icon = 2130837541;
	/**
	 * Number words take their values from the name sort, not from the number they spell. eight is
	 * 2130837542, while one is 2130837592 and two is 2130837631, so comparing these constants
	 * gives no numeric order.
	 */
	public static final int eight = 2130837542;
	public static final int empty_folder = 2130837543;
	public static final int engine = 2130837544;
	public static final int five = 2130837545;
	public static final int flat_square = 2130837546;
	public static final int four = 2130837547;
	public static final int glow = 2130837548;
	public static final int green_off = 2130837549;
	public static final int green_on = 2130837550;
	/**
	 * The hc_ names share a prefix in the sort, so they form one block of eleven values, from
	 * 2130837552 to 2130837562.
	 */
	public static final int gsod_noalpha = 2130837551;
	public static final int hc_bat_needle = 2130837552;
	public static final int hc_bat_temp_scale = 2130837553;
	public static final int hc_mpg_scale = 2130837554;
	public static final int hc_multi_box = 2130837555;
	public static final int hc_multi_needle = 2130837556;
	public static final int hc_multi_scale = 2130837557;
	public static final int hc_needle = 2130837558;
	public static final int hc_needle_mph = 2130837559;
	public static final int hc_new_bezel = 2130837560;
	public static final int hc_rpm = 2130837561;
	public static final int hc_temp_needle = 2130837562;
	public static final int high_contrast_mph = 2130837563;
	public static final int horizontal_logo = 2130837564;
	public static final int ic_launcher = 2130837565;
	public static final int icon = 2130837566;
	public static final int idle_down = 2130837567;
	public static final int idle_set = 2130837568;
	public static final int idle_up = 2130837569;
	public static final int incl_icon = 2130837570;
	public static final int key = 2130837571;
	public static final int klock_needle = 2130837572;
	public static final int klock_scale = 2130837573;
	public static final int mesh_bezel = 2130837574;
	public static final int mesh_mph_scale = 2130837575;
	public static final int mesh_needle = 2130837576;
	public static final int mesh_rpm_scale = 2130837577;
	public static final int mobile_desoot = 2130837578;
	public static final int moto_2 = 2130837579;
	public static final int mph_highlight = 2130837580;
	public static final int mph_new_chrome_needle = 2130837581;
	public static final int mph_new_chrome_scale = 2130837582;
	public static final int mph_scale = 2130837583;
	public static final int multi_digital_bkg = 2130837584;
	public static final int multi_gauge_bezel = 2130837585;
	public static final int multi_gauge_center = 2130837586;
	public static final int multi_gauge_mph_scale = 2130837587;
	public static final int multi_gauge_needle = 2130837588;
	public static final int mvi_i = 2130837589;
	public static final int needlemed_large = 2130837590;
	public static final int nine = 2130837591;
	public static final int one = 2130837592;
	public static final int perf_bg = 2130837593;
	public static final int perf_meter = 2130837594;
	public static final int perf_meter_glow = 2130837595;
	public static final int pressure = 2130837596;
	public static final int red_off = 2130837597;
	public static final int red_on = 2130837598;
	public static final int round_chrome = 2130837599;
	public static final int rpm_chrome_multi_scale = 2130837600;
	public static final int rpm_multi_gauge = 2130837601;
	public static final int rpm_new_chrome_scale = 2130837602;
	public static final int s_amber_off = 2130837603;
	public static final int s_amber_on = 2130837604;
	public static final int sc_bluetooth = 2130837605;
	public static final int sc_bluetooth_connected = 2130837606;
	public static final int sc_bluetooth_disco = 2130837607;
	public static final int seven = 2130837608;
	public static final int silver_nine = 2130837609;
	public static final int six = 2130837610;
	public static final int skinny = 2130837611;
	public static final int splash_screen = 2130837612;
	public static final int temp_needle = 2130837613;
	public static final int temp_needle_new_chrome = 2130837614;
	public static final int temp_scale_corner = 2130837615;
	public static final int ten = 2130837616;
	public static final int thickest_chrome = 2130837617;
	public static final int thinner_chrome = 2130837618;
	public static final int three = 2130837619;
	public static final int time_box = 2130837620;
	public static final int time_slip = 2130837621;
	public static final int time_slip_bg = 2130837622;
	public static final int tire = 2130837623;
	public static final int tire_pressure = 2130837624;
	public static final int touch_to_start = 2130837625;
	public static final int touch_to_start_glow = 2130837626;
	public static final int tree_stand = 2130837627;
	public static final int tree_stand_large = 2130837628;
	public static final int tuning = 2130837629;
	public static final int tuning_glow = 2130837630;
	public static final int two = 2130837631;
	public static final int viglante = 2130837632;
	public static final int white_all = 2130837633;
	public static final int white_recent = 2130837634;
	/**
	 * This is the last value. Inserting a new name while keeping both the sort and the unbroken
	 * run would raise every later value by one, and classes built against the old numbers would
	 * keep using them.
	 */
	public static final int white_star = 2130837635;

}
