/*
 * Holds a fixed table of int constants, one per layout name, which other code reads by name when
 * it needs one of these layouts. The names run in alphabetical order and the values rise by
 * exactly one from each name to the next, so every value in the table is distinct. Nothing here is
 * computed at run time; the class is only a lookup by name.
 */
package com.fenvolio.sharedcontrols;

/**
 * The class has no instance state, and every member is a static compile-time constant. Java copies
 * such values into the code that uses them, so a changed value reaches a caller only after that
 * caller is recompiled.
 */
public final class LayoutIds {

    /**
     * The first value in the run. The last constant, widget_option_bar_seeker, is this value plus
     * 57, giving 58 constants in all.
     */
    public static final int about_screen = 2130903040;
    public static final int alias_dialog_view = 2130903041;
    public static final int alternate_perf = 2130903042;
    public static final int boxgauge_column = 2130903043;
    public static final int chrome_multi_gauge = 2130903044;
    public static final int chrome_new_two = 2130903045;
    public static final int daq_config = 2130903046;
    public static final int dash_replacement = 2130903047;
    public static final int device_list = 2130903048;
    public static final int device_name = 2130903049;
    public static final int digital_four = 2130903050;
    public static final int digital_one = 2130903051;
    public static final int digital_twelve = 2130903052;
    public static final int digital_view_eight = 2130903053;
    public static final int digital_view_six = 2130903054;
    public static final int digital_view_two = 2130903055;
    public static final int dlg_daq_options = 2130903056;
    public static final int dlg_numpad = 2130903057;
    public static final int drag_history = 2130903058;
    public static final int drag_strip = 2130903059;
    public static final int dtc_list_item = 2130903060;
    public static final int dtc_parent_item = 2130903061;
    public static final int dtc_selected_item = 2130903062;
    public static final int file_slot_selection = 2130903063;
    public static final int filedetails = 2130903064;
    public static final int filescreen = 2130903065;
    public static final int gridview_perf = 2130903066;
    public static final int logindialog = 2130903067;
    public static final int lst_item_option = 2130903068;
    public static final int main = 2130903069;
    public static final int main_analog = 2130903070;
    public static final int main_drag = 2130903071;
    public static final int main_dtc = 2130903072;
    public static final int main_perf = 2130903073;
    public static final int main_prefs = 2130903074;
    public static final int main_tuning = 2130903075;
    public static final int main_vigmobile = 2130903076;
    public static final int mesh_three = 2130903077;
    public static final int mesh_two = 2130903078;
    public static final int meter_main = 2130903079;
    public static final int new_eng_group = 2130903080;
    public static final int newnewperf = 2130903081;
    public static final int perf_history_list_item = 2130903082;
    public static final int perf_screen_time_start = 2130903083;
    public static final int perf_tree = 2130903084;
    public static final int pid_list_activity = 2130903085;
    public static final int pid_list_activity_gg = 2130903086;
    public static final int pid_list_item = 2130903087;
    public static final int pid_list_item_gg = 2130903088;
    public static final int power_group = 2130903089;
    public static final int progress_screen = 2130903090;
    public static final int set_shift = 2130903091;
    public static final int splashy_splashy = 2130903092;
    public static final int test_gauges = 2130903093;
    public static final int time_slip_layout = 2130903094;
    public static final int tuning_progress = 2130903095;
    public static final int usercreatedialog = 2130903096;
    public static final int widget_option_bar_seeker = 2130903097;
}
