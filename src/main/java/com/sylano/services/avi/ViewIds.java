/*
 * Mirrors view identifiers from the generated R.id class as public int constants, one field per id
 * name, so callers can reach views through ViewIds instead of R.id. Every value is read straight
 * from R.id with no computation, and the class has no methods or other state. A caller passes one
 * of these ints to a lookup such as findViewById on a view or activity. The result depends on
 * which inflated tree is searched, because one id can be declared in several layouts.
 */
package com.sylano.services.avi;

public final class ViewIds {
    /**
     * Each constant copies R.id under the same name, so searching for either name finds the other.
     * R.id keeps one integer per name, so dtc_name is the same number in every layout that
     * declares it, and which view a lookup returns depends on the tree being searched, not on this
     * constant.
     */
    public static final int dtc_item = com.sylano.services.avi.R.id.dtc_item;
    public static final int dtc_msg = com.sylano.services.avi.R.id.dtc_msg;
    public static final int dtc_name = com.sylano.services.avi.R.id.dtc_name;
    public static final int dtc_parent_name = com.sylano.services.avi.R.id.dtc_parent_name;
    public static final int dtc_type = com.sylano.services.avi.R.id.dtc_type;
    /**
     * These are plain ints, not view references. They keep their meaning across configuration
     * changes, while the views they identify are new objects after each inflation, so views must
     * be looked up again rather than cached across inflations.
     */
    public static final int file_name = com.sylano.services.avi.R.id.file_name;
    /**
     * one_file, two_file, stock_file and three_file are separate ids with no numeric relation.
     * Their values are assigned by the resource build, not by declaration order, so code must
     * never compute one from another.
     */
    public static final int one_file = com.sylano.services.avi.R.id.one_file;
    public static final int pid_desc = com.sylano.services.avi.R.id.pid_desc;
    public static final int pid_name = com.sylano.services.avi.R.id.pid_name;
    public static final int two_file = com.sylano.services.avi.R.id.two_file;
    public static final int stock_file = com.sylano.services.avi.R.id.stock_file;
    public static final int three_file = com.sylano.services.avi.R.id.three_file;
    public static final int vehicle_name = com.sylano.services.avi.R.id.vehicle_name;
    public static final int text_file_description = com.sylano.services.avi.R.id.text_file_description;
    public static final int tuning_relative = com.sylano.services.avi.R.id.tuning_relative;
    public static final int program = com.sylano.services.avi.R.id.program;
    public static final int screendisplay_digital = com.sylano.services.avi.R.id.screendisplay_digital;
    public static final int search = com.sylano.services.avi.R.id.search;
    public static final int digital_flippy = com.sylano.services.avi.R.id.digital_flippy;
    /**
     * Generic names such as scrollView1, button1, textView1 and linearLayout1 are still single
     * app-wide ids. If two layouts reuse the same generic name, both map to this one int, and the
     * layout being searched decides which view is found.
     */
    public static final int scrollView1 = com.sylano.services.avi.R.id.scrollView1;
    public static final int widget_optionbarseeker_bar = com.sylano.services.avi.R.id.widget_optionbarseeker_bar;
    /**
     * UserName, Password and saveCredentials are only locators. This class holds no entered
     * values; whatever the views contain must be read from the views found with these ids.
     */
    public static final int UserNameLabel = com.sylano.services.avi.R.id.UserNameLabel;
    public static final int UserName = com.sylano.services.avi.R.id.UserName;
    public static final int PasswordLabel = com.sylano.services.avi.R.id.PasswordLabel;
    public static final int Password = com.sylano.services.avi.R.id.Password;
    public static final int saveCredentials = com.sylano.services.avi.R.id.saveCredentials;
    public static final int widget_optionbarseeker_text = com.sylano.services.avi.R.id.widget_optionbarseeker_text;
    /**
     * Case is part of the name. PRGauge_hc_rpm and pRGauge_hc_multi_et differ in their first
     * letters, and both Java and the resource build treat such names as distinct, so the exact
     * spelling must be kept when moving or copying a field.
     */
    public static final int PRGauge_hc_rpm = com.sylano.services.avi.R.id.PRGauge_hc_rpm;
    public static final int hc_multi_box = com.sylano.services.avi.R.id.hc_multi_box;
    public static final int lst_item_option_icon = com.sylano.services.avi.R.id.lst_item_option_icon;
    public static final int lst_item_option_name = com.sylano.services.avi.R.id.lst_item_option_name;
    public static final int auto_save = com.sylano.services.avi.R.id.auto_save;
    public static final int start_less_than = com.sylano.services.avi.R.id.start_less_than;
    public static final int spinner_start = com.sylano.services.avi.R.id.spinner_start;
    public static final int edit_value_start = com.sylano.services.avi.R.id.edit_value_start;
    public static final int stop_less_than = com.sylano.services.avi.R.id.stop_less_than;
    public static final int spinner_stop = com.sylano.services.avi.R.id.spinner_stop;
    public static final int edit_value_stop = com.sylano.services.avi.R.id.edit_value_stop;
    public static final int button1 = com.sylano.services.avi.R.id.button1;
    public static final int spinner_transspeed = com.sylano.services.avi.R.id.spinner_transspeed;
    public static final int seekBar_brightness_day = com.sylano.services.avi.R.id.seekBar_brightness_day;
    public static final int seekBar_brightness_night = com.sylano.services.avi.R.id.seekBar_brightness_night;
    public static final int pRGaugeDualPid13 = com.sylano.services.avi.R.id.pRGaugeDualPid13;
    public static final int pRGauge_hc_chrome_vbatt = com.sylano.services.avi.R.id.pRGauge_hc_chrome_vbatt;
    public static final int pRGauge_hc_multi_et = com.sylano.services.avi.R.id.pRGauge_hc_multi_et;
    /**
     * PRGauge010 and PRGauge020 are different names from PRGauge02 and PRGauge03 declared further
     * down. Leading zeros in an id name carry no numeric meaning, so each maps to its own R.id
     * entry.
     */
    public static final int PRGauge010 = com.sylano.services.avi.R.id.PRGauge010;
    public static final int PRGauge020 = com.sylano.services.avi.R.id.PRGauge020;
    public static final int PRGauge023 = com.sylano.services.avi.R.id.PRGauge023;
    public static final int PRGauge033 = com.sylano.services.avi.R.id.PRGauge033;
    public static final int eng_group = com.sylano.services.avi.R.id.eng_group;
    /**
     * power_group, digital_four, main_perf and test_gauges also exist in LayoutIds under the same
     * names, but those fields read R.layout while these read R.id. The two kinds of ints are
     * different resources with different values, so one must never stand in for the other.
     */
    public static final int power_group = com.sylano.services.avi.R.id.power_group;
    public static final int digital_8 = com.sylano.services.avi.R.id.digital_8;
    public static final int digital_four = com.sylano.services.avi.R.id.digital_four;
    public static final int digital_six = com.sylano.services.avi.R.id.digital_six;
    public static final int digital_two = com.sylano.services.avi.R.id.digital_two;
    /**
     * Button ids are declared out of numeric order and with mixed padding, so Button4 and the
     * later Button04 are two separate ids. The class offers no array to index by number, so each
     * button must be named explicitly.
     */
    public static final int Button4 = com.sylano.services.avi.R.id.Button4;
    public static final int Button6 = com.sylano.services.avi.R.id.Button6;
    public static final int Button15 = com.sylano.services.avi.R.id.Button15;
    public static final int Button7 = com.sylano.services.avi.R.id.Button7;
    public static final int Button8 = com.sylano.services.avi.R.id.Button8;
    public static final int Button9 = com.sylano.services.avi.R.id.Button9;
    public static final int Button13 = com.sylano.services.avi.R.id.Button13;
    public static final int Button10 = com.sylano.services.avi.R.id.Button10;
    public static final int Button01 = com.sylano.services.avi.R.id.Button01;
    public static final int Button05 = com.sylano.services.avi.R.id.Button05;
    public static final int Button02 = com.sylano.services.avi.R.id.Button02;
    public static final int Button03 = com.sylano.services.avi.R.id.Button03;
    /**
     * The ids from StageLeft through Red are independent constants. Nothing here groups them or
     * fixes an order, so code that steps through them in sequence has to list them itself.
     */
    public static final int StageLeft = com.sylano.services.avi.R.id.StageLeft;
    public static final int StageRight = com.sylano.services.avi.R.id.StageRight;
    public static final int preStageLeft = com.sylano.services.avi.R.id.preStageLeft;
    public static final int preStageRight = com.sylano.services.avi.R.id.preStageRight;
    public static final int TopAmber = com.sylano.services.avi.R.id.TopAmber;
    public static final int SecondAmber = com.sylano.services.avi.R.id.SecondAmber;
    public static final int ThirdAmber = com.sylano.services.avi.R.id.ThirdAmber;
    public static final int Green = com.sylano.services.avi.R.id.Green;
    public static final int Red = com.sylano.services.avi.R.id.Red;
    public static final int pidlist_button_layout = com.sylano.services.avi.R.id.pidlist_button_layout;
    public static final int zero_sixty = com.sylano.services.avi.R.id.zero_sixty;
    /**
     * tableLayout1 and the later TableLayout01 differ in case and padding and are two distinct
     * ids, as are tableRow1 and TableRow01. Using one in place of the other finds nothing, or
     * finds a different view.
     */
    public static final int tableLayout1 = com.sylano.services.avi.R.id.tableLayout1;
    /**
     * The tableRow ids appear out of numeric order. Their values come from the resource build, so
     * tableRow2 is not tableRow1 plus one.
     */
    public static final int tableRow1 = com.sylano.services.avi.R.id.tableRow1;
    public static final int tableRow2 = com.sylano.services.avi.R.id.tableRow2;
    public static final int tableRow3 = com.sylano.services.avi.R.id.tableRow3;
    public static final int tableRow7 = com.sylano.services.avi.R.id.tableRow7;
    public static final int tableRow4 = com.sylano.services.avi.R.id.tableRow4;
    public static final int tableRow8 = com.sylano.services.avi.R.id.tableRow8;
    public static final int tableRow9 = com.sylano.services.avi.R.id.tableRow9;
    public static final int tableRow10 = com.sylano.services.avi.R.id.tableRow10;
    public static final int tableRow5 = com.sylano.services.avi.R.id.tableRow5;
    public static final int tableRow11 = com.sylano.services.avi.R.id.tableRow11;
    public static final int tableRow6 = com.sylano.services.avi.R.id.tableRow6;
    public static final int Button16 = com.sylano.services.avi.R.id.Button16;
    /**
     * The NewBox and boxgauge names are kept exactly as declared in the layouts, including
     * irregular spellings. Each field must match an R.id name, so correcting a spelling here
     * without renaming the id in its layout breaks compilation.
     */
    public static final int NewBoxGaugeeightonetwo = com.sylano.services.avi.R.id.NewBoxGaugeeightonetwo;
    public static final int NewBoxGaugeeightonethree = com.sylano.services.avi.R.id.NewBoxGaugeeightonethree;
    public static final int NewBoxGaugeeighttwofour = com.sylano.services.avi.R.id.NewBoxGaugeeighttwofour;
    public static final int NewBoxGaugethreefour = com.sylano.services.avi.R.id.NewBoxGaugethreefour;
    public static final int NewBoxeighttwotwo = com.sylano.services.avi.R.id.NewBoxeighttwotwo;
    public static final int NewBoxGaugeeighttwothree = com.sylano.services.avi.R.id.NewBoxGaugeeighttwothree;
    public static final int NewBoxGaugonefour = com.sylano.services.avi.R.id.NewBoxGaugonefour;
    public static final int NewBoxGaugetwofour = com.sylano.services.avi.R.id.NewBoxGaugetwofour;
    public static final int NewBoxGaugetwothree = com.sylano.services.avi.R.id.NewBoxGaugetwothree;
    public static final int NewBoxGaugesixonethree = com.sylano.services.avi.R.id.NewBoxGaugesixonethree;
    public static final int NewBoxGaugeightonefour = com.sylano.services.avi.R.id.NewBoxGaugeightonefour;
    public static final int NewBoxGaugefouronetwo = com.sylano.services.avi.R.id.NewBoxGaugefouronetwo;
    public static final int NewBoxfourtwotwo = com.sylano.services.avi.R.id.NewBoxfourtwotwo;
    public static final int NewBoxGaugeFour = com.sylano.services.avi.R.id.NewBoxGaugeFour;
    public static final int NewBoxGaugeThree = com.sylano.services.avi.R.id.NewBoxGaugeThree;
    public static final int NewBoxGaugeonethree = com.sylano.services.avi.R.id.NewBoxGaugeonethree;
    public static final int NewBoxoneoneone = com.sylano.services.avi.R.id.NewBoxoneoneone;
    public static final int NewBoxGaugeTwo = com.sylano.services.avi.R.id.NewBoxGaugeTwo;
    public static final int NewBoxtwotwo = com.sylano.services.avi.R.id.NewBoxtwotwo;
    public static final int NewBoxGaugesixtwothree = com.sylano.services.avi.R.id.NewBoxGaugesixtwothree;
    public static final int NewBoxGaugesixonetwo = com.sylano.services.avi.R.id.NewBoxGaugesixonetwo;
    /**
     * Each boxgauge id is separate from the similarly named NewBox ids above. Similar names give
     * no shared value and no grouping.
     */
    public static final int boxgaugetwoone = com.sylano.services.avi.R.id.boxgaugetwoone;
    public static final int boxgaugesixtwoone = com.sylano.services.avi.R.id.boxgaugesixtwoone;
    public static final int boxgaugefouroneone = com.sylano.services.avi.R.id.boxgaugefouroneone;
    public static final int box_gauge = com.sylano.services.avi.R.id.box_gauge;
    public static final int boxgaugeeighttwoone = com.sylano.services.avi.R.id.boxgaugeeighttwoone;
    public static final int chrome_multi_speed = com.sylano.services.avi.R.id.chrome_multi_speed;
    public static final int PRGauge_MultiChrome_rpm = com.sylano.services.avi.R.id.PRGauge_MultiChrome_rpm;
    public static final int pRGauge_chrome_multi_et = com.sylano.services.avi.R.id.pRGauge_chrome_multi_et;
    public static final int pRGauge_multi_chrome_vbatt = com.sylano.services.avi.R.id.pRGauge_multi_chrome_vbatt;
    public static final int multiLineGraphGauge1 = com.sylano.services.avi.R.id.multiLineGraphGauge1;
    public static final int linearLayout1 = com.sylano.services.avi.R.id.linearLayout1;
    public static final int PRGauge_newChrome_mph = com.sylano.services.avi.R.id.PRGauge_newChrome_mph;
    public static final int PRGauge_newChrome_rpm = com.sylano.services.avi.R.id.PRGauge_newChrome_rpm;
    public static final int TableLayout01 = com.sylano.services.avi.R.id.TableLayout01;
    public static final int TableRow01 = com.sylano.services.avi.R.id.TableRow01;
    /**
     * The Mode, PID, Len and Rate ids come as TextView and EditText pairs that share a suffix.
     * Nothing in code links a pair, so each view is looked up on its own.
     */
    public static final int TextViewMode = com.sylano.services.avi.R.id.TextViewMode;
    public static final int EditTextMode = com.sylano.services.avi.R.id.EditTextMode;
    public static final int TableRow02 = com.sylano.services.avi.R.id.TableRow02;
    public static final int TextViewPID = com.sylano.services.avi.R.id.TextViewPID;
    public static final int EditTextPID = com.sylano.services.avi.R.id.EditTextPID;
    public static final int TableRow03 = com.sylano.services.avi.R.id.TableRow03;
    public static final int TextViewLen = com.sylano.services.avi.R.id.TextViewLen;
    public static final int EditTextLen = com.sylano.services.avi.R.id.EditTextLen;
    public static final int TableRow04 = com.sylano.services.avi.R.id.TableRow04;
    public static final int TextViewRate = com.sylano.services.avi.R.id.TextViewRate;
    public static final int EditTextRate = com.sylano.services.avi.R.id.EditTextRate;
    public static final int LinearLayout01 = com.sylano.services.avi.R.id.LinearLayout01;
    public static final int BtnSubmitDAQConfig = com.sylano.services.avi.R.id.BtnSubmitDAQConfig;
    public static final int linearLayoutrow = com.sylano.services.avi.R.id.linearLayoutrow;
    public static final int screendisplay = com.sylano.services.avi.R.id.screendisplay;
    public static final int screen_display_DAQ = com.sylano.services.avi.R.id.screen_display_DAQ;
    public static final int start_perf = com.sylano.services.avi.R.id.start_perf;
    public static final int viewFlipper1 = com.sylano.services.avi.R.id.viewFlipper1;
    public static final int time_perf = com.sylano.services.avi.R.id.time_perf;
    public static final int editText1 = com.sylano.services.avi.R.id.editText1;
    public static final int boxgaugeone = com.sylano.services.avi.R.id.boxgaugeone;
    /**
     * From here to other_device_linear_layout the unqualified R is used. With no imports in this
     * file it resolves to com.sylano.services.avi.R, giving the same values as the fully qualified
     * form elsewhere.
     */
    public static final int connected_address = R.id.connected_address;
    public static final int connected_name = R.id.connected_name;
    public static final int new_devices = R.id.new_devices;
    public static final int button_disconnect = R.id.button_disconnect;
    public static final int title_paired_devices = R.id.title_paired_devices;
    public static final int title_new_devices = R.id.title_new_devices;
    public static final int paired_devices = R.id.paired_devices;
    public static final int other_device_linear_layout = R.id.other_device_linear_layout;
    /**
     * The dlg_daq_options_ prefix is a naming convention only. These ids are not scoped to one
     * layout, and their values come from the same app-wide R.id table as every other field.
     */
    public static final int dlg_daq_options_work_pane = com.sylano.services.avi.R.id.dlg_daq_options_work_pane;
    public static final int dlg_daq_options_list = com.sylano.services.avi.R.id.dlg_daq_options_list;
    public static final int dlg_daq_options_title = com.sylano.services.avi.R.id.dlg_daq_options_title;
    public static final int dlg_daq_options_warning = com.sylano.services.avi.R.id.dlg_daq_options_warning;
    public static final int dlg_daq_options_control = com.sylano.services.avi.R.id.dlg_daq_options_control;
    public static final int dlg_daq_options_slider_bar = com.sylano.services.avi.R.id.dlg_daq_options_slider_bar;
    public static final int dlg_daq_options_hor_scroll = com.sylano.services.avi.R.id.dlg_daq_options_hor_scroll;
    public static final int dlg_daq_options_hor_linear = com.sylano.services.avi.R.id.dlg_daq_options_hor_linear;
    public static final int dlg_daq_options_btn_set = com.sylano.services.avi.R.id.dlg_daq_options_btn_set;
    public static final int main_dash = com.sylano.services.avi.R.id.main_dash;
    public static final int main_digital = com.sylano.services.avi.R.id.main_digital;
    public static final int NewBoxGaugeonetwo = com.sylano.services.avi.R.id.NewBoxGaugeonetwo;
    /**
     * allPids, favoritePids and recentPids are three independent ids. Telling them apart, for
     * example in a shared click handler, means comparing the view's id against each constant.
     */
    public static final int allPids = com.sylano.services.avi.R.id.allPids;
    public static final int favoritePids = com.sylano.services.avi.R.id.favoritePids;
    public static final int recentPids = com.sylano.services.avi.R.id.recentPids;
    public static final int pid_title = com.sylano.services.avi.R.id.pid_title;
    public static final int lstPids = com.sylano.services.avi.R.id.lstPids;
    public static final int pid_item = com.sylano.services.avi.R.id.pid_item;
    /**
     * R.id names can be declared by menu resources as well as layouts. Either way the constant is
     * the same kind of int, and this class does not record which resource declared it.
     */
    public static final int about = com.sylano.services.avi.R.id.about;
    public static final int ShowDeviceList = com.sylano.services.avi.R.id.ShowDeviceList;
    public static final int RecordLog = com.sylano.services.avi.R.id.RecordLog;
    public static final int Email5 = com.sylano.services.avi.R.id.Email5;
    public static final int EmailLabel = com.sylano.services.avi.R.id.EmailLabel;
    public static final int VerifyPasswordLabel = com.sylano.services.avi.R.id.VerifyPasswordLabel;
    public static final int PasswordVerify = com.sylano.services.avi.R.id.PasswordVerify;
    public static final int NameLabel = com.sylano.services.avi.R.id.NameLabel;
    public static final int Name = com.sylano.services.avi.R.id.Name;
    public static final int StopRecord = com.sylano.services.avi.R.id.StopRecord;
    /**
     * Button04 is separate from Button4 declared earlier. The names differ, so the resource build
     * gives them different values.
     */
    public static final int Button04 = com.sylano.services.avi.R.id.Button04;
    public static final int NewBoxGaugethreethree = com.sylano.services.avi.R.id.NewBoxGaugethreethree;
    public static final int NewBoxGaugethreetwo = com.sylano.services.avi.R.id.NewBoxGaugethreetwo;
    public static final int NewBoxsixtwotwo = com.sylano.services.avi.R.id.NewBoxsixtwotwo;
    public static final int NewBoxtwotwotwo = com.sylano.services.avi.R.id.NewBoxtwotwotwo;
    public static final int PRGauge02 = com.sylano.services.avi.R.id.PRGauge02;
    public static final int PRGauge03 = com.sylano.services.avi.R.id.PRGauge03;
    public static final int RelativeLayout01 = com.sylano.services.avi.R.id.RelativeLayout01;
    /**
     * The four aboutStuff ids share a prefix only. Each resolves to its own view, and any of them
     * missing from the inflated layout makes its lookup return null.
     */
    public static final int aboutStuffAPKVersions = com.sylano.services.avi.R.id.aboutStuffAPKVersions;
    public static final int aboutStuffDatabases = com.sylano.services.avi.R.id.aboutStuffDatabases;
    public static final int aboutStuffInfo = com.sylano.services.avi.R.id.aboutStuffInfo;
    public static final int aboutStuffStatus = com.sylano.services.avi.R.id.aboutStuffStatus;
    public static final int boxgaugeeightoneone = com.sylano.services.avi.R.id.boxgaugeeightoneone;
    public static final int boxgaugefourtwoone = com.sylano.services.avi.R.id.boxgaugefourtwoone;
    public static final int boxgaugeoneone = com.sylano.services.avi.R.id.boxgaugeoneone;
    public static final int boxgaugesixoneone = com.sylano.services.avi.R.id.boxgaugesixoneone;
    public static final int boxgaugethreeone = com.sylano.services.avi.R.id.boxgaugethreeone;
    public static final int boxgaugetwooneone = com.sylano.services.avi.R.id.boxgaugetwooneone;
    public static final int button3 = com.sylano.services.avi.R.id.button3;
    /**
     * clear_codes and main_clear_dtcs are different names and therefore different ids. A check for
     * one will not match the other.
     */
    public static final int clear_codes = com.sylano.services.avi.R.id.clear_codes;
    public static final int directions = com.sylano.services.avi.R.id.directions;
    public static final int drag_display = com.sylano.services.avi.R.id.drag_display;
    public static final int drag_test_spinner = com.sylano.services.avi.R.id.drag_test_spinner;
    public static final int horiz_one = com.sylano.services.avi.R.id.horiz_one;
    public static final int imageView1 = com.sylano.services.avi.R.id.imageView1;
    public static final int lstDTC = com.sylano.services.avi.R.id.lstDTC;
    public static final int main_clear_dtcs = com.sylano.services.avi.R.id.main_clear_dtcs;
    public static final int main_collapse_all = com.sylano.services.avi.R.id.main_collapse_all;
    public static final int main_expand_all = com.sylano.services.avi.R.id.main_expand_all;
    /**
     * This main_perf is R.id.main_perf. LayoutIds.main_perf reads R.layout.main_perf, a different
     * resource type with its own value.
     */
    public static final int main_perf = com.sylano.services.avi.R.id.main_perf;
    public static final int main_read_dtcs = com.sylano.services.avi.R.id.main_read_dtcs;
    public static final int menu_preferences = com.sylano.services.avi.R.id.menu_preferences;
    public static final int rpm_shift = com.sylano.services.avi.R.id.rpm_shift;
    public static final int scprogressbar1 = com.sylano.services.avi.R.id.scprogressbar1;
    public static final int search_codes = com.sylano.services.avi.R.id.search_codes;
    public static final int speed_shift = com.sylano.services.avi.R.id.speed_shift;
    public static final int spinner1 = com.sylano.services.avi.R.id.spinner1;
    public static final int splashy = com.sylano.services.avi.R.id.splashy;
    public static final int test_gauges = com.sylano.services.avi.R.id.test_gauges;
    /**
     * textView1 to textView4 are declared in order, but their values are still assigned
     * independently. Stepping from one to the next by arithmetic is not valid.
     */
    public static final int textView1 = com.sylano.services.avi.R.id.textView1;
    public static final int textView2 = com.sylano.services.avi.R.id.textView2;
    public static final int textView3 = com.sylano.services.avi.R.id.textView3;
    public static final int textView4 = com.sylano.services.avi.R.id.textView4;
    public static final int textViewMajorVersion = com.sylano.services.avi.R.id.textViewMajorVersion;
    public static final int text_display = com.sylano.services.avi.R.id.text_display;
    public static final int text_gears_indy = com.sylano.services.avi.R.id.text_gears_indy;
    /**
     * title is a short generic id. Since R.id names are app-wide, every layout that declares an id
     * named title shares this one value.
     */
    public static final int title = com.sylano.services.avi.R.id.title;
    /**
     * vert_one and vert_one1, and likewise vert_two/vert_two2 and vert_three/vert_three3, are
     * separate names and so separate ids. The trailing digit is part of the name, not an index.
     */
    public static final int vert_five5 = com.sylano.services.avi.R.id.vert_five5;
    public static final int vert_four4 = com.sylano.services.avi.R.id.vert_four4;
    public static final int vert_one = com.sylano.services.avi.R.id.vert_one;
    public static final int vert_one1 = com.sylano.services.avi.R.id.vert_one1;
    public static final int vert_three = com.sylano.services.avi.R.id.vert_three;
    public static final int vert_three3 = com.sylano.services.avi.R.id.vert_three3;
    public static final int vert_two = com.sylano.services.avi.R.id.vert_two;
    public static final int vert_two2 = com.sylano.services.avi.R.id.vert_two2;
}
