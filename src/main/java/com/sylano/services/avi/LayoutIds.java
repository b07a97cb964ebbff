/*
 * Re-exports layout resource identifiers from the generated R.layout class as public int
 * constants, one per layout name, so callers can name layouts through LayoutIds. No value is
 * computed here and the class has no methods or state beyond these ints. Each field is filled from
 * R.layout, so it always matches what the resource build assigned.
 */
package com.sylano.services.avi;

public final class LayoutIds {
    /**
     * Each field copies the R.layout entry of the same name. The int is a resource id to pass to
     * inflation calls such as setContentView or LayoutInflater.inflate, not a view or a layout
     * object.
     */
    public static final int about_screen = com.sylano.services.avi.R.layout.about_screen;
    /**
     * device_list, pid_list_activity and pid_list_item use the unqualified R. With no imports in
     * this file, that resolves to com.sylano.services.avi.R, so the value is identical to the
     * fully qualified form used on the other lines.
     */
    public static final int device_list = R.layout.device_list;
    public static final int device_name = R.layout.device_name;
    /**
     * digital_four, power_group, test_gauges and main_perf also appear in ViewIds, but there they
     * read R.id. The same name under R.layout is a different resource with its own value, so the
     * two constants are not interchangeable.
     */
    public static final int digital_four = com.sylano.services.avi.R.layout.digital_four;
    public static final int digital_twelve = com.sylano.services.avi.R.layout.digital_twelve;
    public static final int digital_one = com.sylano.services.avi.R.layout.digital_one;
    public static final int digital_view_two = com.sylano.services.avi.R.layout.digital_view_two;
    public static final int digital_view_six = com.sylano.services.avi.R.layout.digital_view_six;
    public static final int digital_view_eight = com.sylano.services.avi.R.layout.digital_view_eight;
    public static final int drag_history = com.sylano.services.avi.R.layout.drag_history;
    public static final int drag_strip = com.sylano.services.avi.R.layout.drag_strip;
    public static final int dtc_list_item = com.sylano.services.avi.R.layout.dtc_list_item;
    public static final int dtc_parent_item = com.sylano.services.avi.R.layout.dtc_parent_item;
    public static final int dtc_selected_item = com.sylano.services.avi.R.layout.dtc_selected_item;
    public static final int file_slot_selection = com.sylano.services.avi.R.layout.file_slot_selection;
    public static final int filedetails = com.sylano.services.avi.R.layout.filedetails;
    public static final int filescreen = com.sylano.services.avi.R.layout.filescreen;
    public static final int gridview_perf = com.sylano.services.avi.R.layout.gridview_perf;
    public static final int main = com.sylano.services.avi.R.layout.main;
    public static final int main_tuning = com.sylano.services.avi.R.layout.main_tuning;
    public static final int main_dtc = com.sylano.services.avi.R.layout.main_dtc;
    public static final int mesh_three = com.sylano.services.avi.R.layout.mesh_three;
    public static final int meter_main = com.sylano.services.avi.R.layout.meter_main;
    public static final int mesh_two = com.sylano.services.avi.R.layout.mesh_two;
    /**
     * Field names match layout resource names exactly. Renaming or deleting a layout file removes
     * its R.layout entry and breaks compilation at the matching field here, so both must change
     * together.
     */
    public static final int newnewperf = com.sylano.services.avi.R.layout.newnewperf;
    public static final int perf_history_list_item = com.sylano.services.avi.R.layout.perf_history_list_item;
    public static final int perf_screen_time_start = com.sylano.services.avi.R.layout.perf_screen_time_start;
    public static final int perf_tree = com.sylano.services.avi.R.layout.perf_tree;
    public static final int progress_screen = com.sylano.services.avi.R.layout.progress_screen;
    public static final int set_shift = com.sylano.services.avi.R.layout.set_shift;
    public static final int tuning_progress = com.sylano.services.avi.R.layout.tuning_progress;
    public static final int boxgauge_column = com.sylano.services.avi.R.layout.boxgauge_column;
    public static final int alternate_perf = com.sylano.services.avi.R.layout.alternate_perf;
    public static final int time_slip_layout = com.sylano.services.avi.R.layout.time_slip_layout;
    public static final int main_analog = com.sylano.services.avi.R.layout.main_analog;
    public static final int main_drag = com.sylano.services.avi.R.layout.main_drag;
    public static final int main_vigmobile = com.sylano.services.avi.R.layout.main_vigmobile;
    public static final int dash_replacement = com.sylano.services.avi.R.layout.dash_replacement;
    public static final int test_gauges = com.sylano.services.avi.R.layout.test_gauges;
    public static final int splashy_splashy = com.sylano.services.avi.R.layout.splashy_splashy;
    public static final int pid_list_activity = R.layout.pid_list_activity;
    /**
     * The _gg variants are separate layouts with their own ids. Nothing in this class chooses
     * between a layout and its variant; the caller picks which constant to inflate.
     */
    public static final int pid_list_activity_gg = com.sylano.services.avi.R.layout.pid_list_activity_gg;
    public static final int pid_list_item = R.layout.pid_list_item;
    public static final int pid_list_item_gg = com.sylano.services.avi.R.layout.pid_list_item_gg;
    public static final int logindialog = com.sylano.services.avi.R.layout.logindialog;
    public static final int alias_dialog_view = com.sylano.services.avi.R.layout.alias_dialog_view;
    public static final int main_prefs = com.sylano.services.avi.R.layout.main_prefs;
    public static final int widget_option_bar_seeker = com.sylano.services.avi.R.layout.widget_option_bar_seeker;
    public static final int daq_config = com.sylano.services.avi.R.layout.daq_config;
    public static final int dlg_daq_options = com.sylano.services.avi.R.layout.dlg_daq_options;
    public static final int lst_item_option = com.sylano.services.avi.R.layout.lst_item_option;
    public static final int new_eng_group = com.sylano.services.avi.R.layout.new_eng_group;
    public static final int power_group = com.sylano.services.avi.R.layout.power_group;
    public static final int chrome_new_two = com.sylano.services.avi.R.layout.chrome_new_two;
    public static final int chrome_multi_gauge = com.sylano.services.avi.R.layout.chrome_multi_gauge;
    public static final int usercreatedialog = com.sylano.services.avi.R.layout.usercreatedialog;
    public static final int dlg_numpad = com.sylano.services.avi.R.layout.dlg_numpad;
    public static final int main_perf = com.sylano.services.avi.R.layout.main_perf;
}
