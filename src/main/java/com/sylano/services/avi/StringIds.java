/*
 * Exposes string resource identifiers from the generated R.string class as public int constants,
 * one per string name, with no logic of its own. Each value is only an id: the text stays in the
 * string resources and is resolved at run time, so it can vary if translated resources exist.
 */
package com.sylano.services.avi;

public final class StringIds {
    /**
     * Passing one of these ints to Context.getString or Resources.getString yields the text. Using
     * the int directly, for example by concatenating it into a message, shows a number rather than
     * words.
     */
    public static final int app_name = com.sylano.services.avi.R.string.app_name;
    public static final int service_started_text = com.sylano.services.avi.R.string.service_started_text;
    public static final int service_label = com.sylano.services.avi.R.string.service_label;
    public static final int service_stopped_text = com.sylano.services.avi.R.string.service_stopped_text;
    public static final int sqlite_version = com.sylano.services.avi.R.string.sqlite_version;
    public static final int service_bluetooth_connected = com.sylano.services.avi.R.string.service_bluetooth_connected;
    /**
     * DaqDialogSetDisabled and DaqDialogSetEnabled are two separate entries. Nothing here links
     * them, so code that switches between them must pick the id itself.
     */
    public static final int DaqDialogSetDisabled = com.sylano.services.avi.R.string.DaqDialogSetDisabled;
    public static final int DaqDialogSetEnabled = com.sylano.services.avi.R.string.DaqDialogSetEnabled;
    public static final int not_available_short = com.sylano.services.avi.R.string.not_available_short;
    public static final int not_available_long = com.sylano.services.avi.R.string.not_available_long;
    public static final int flash_file_error = com.sylano.services.avi.R.string.flash_file_error;
    public static final int iothread_missing = com.sylano.services.avi.R.string.iothread_missing;
    public static final int to_go_dtcs = com.sylano.services.avi.R.string.to_go_dtcs;
    public static final int to_go_tuning = com.sylano.services.avi.R.string.to_go_tuning;
    public static final int to_go_datamonitor = com.sylano.services.avi.R.string.to_go_datamonitor;
    public static final int to_go_gauges = com.sylano.services.avi.R.string.to_go_gauges;
    public static final int to_go_digital = com.sylano.services.avi.R.string.to_go_digital;
    public static final int to_go_perf = com.sylano.services.avi.R.string.to_go_perf;
    public static final int menu_clear_dtcs = com.sylano.services.avi.R.string.menu_clear_dtcs;
    public static final int menu_collapse_all = com.sylano.services.avi.R.string.menu_collapse_all;
    public static final int menu_expand_all = com.sylano.services.avi.R.string.menu_expand_all;
    public static final int menu_read_dtcs = com.sylano.services.avi.R.string.menu_read_dtcs;
    public static final int prefs_extr = com.sylano.services.avi.R.string.prefs_extr;
    public static final int gears_extr = com.sylano.services.avi.R.string.gears_extr;
    public static final int pids_extr = com.sylano.services.avi.R.string.pids_extr;
    /**
     * greater_than and less_than are ids like the rest. Any symbol or wording they stand for lives
     * in the resource file, not in this class.
     */
    public static final int greater_than = com.sylano.services.avi.R.string.greater_than;
    public static final int less_than = com.sylano.services.avi.R.string.less_than;
    public static final int locked_keyword = com.sylano.services.avi.R.string.locked_keyword;
    public static final int calibration_keyword = com.sylano.services.avi.R.string.calibration_keyword;
    /**
     * web_location is an id only. The text it resolves to is whatever the string resource holds,
     * so reading it needs a getString call like the others.
     */
    public static final int web_location = com.sylano.services.avi.R.string.web_location;
    public static final int ipsum = com.sylano.services.avi.R.string.ipsum;
    public static final int hello = com.sylano.services.avi.R.string.hello;
}
