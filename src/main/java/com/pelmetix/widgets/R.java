package com.pelmetix.widgets;

public final class R {
	public static final class layout {
		public static final int preference_color_picker_widget = 2131361853;
		public static final int preference_gravity_widget = 2131361856;
		public static final int preference_checkbox_action_widget = 2131361846;
		public static final int preference_checkbox_action = 2131361845;
		public static final int preference_gravity_board = 2131361854;
		public static final int preference_gravity_dialog = 2131361855;
		public static final int preference_action_widget = 2131361844;
		public static final int preference_color_picker_swatches_dialog = 2131361852;
		public static final int preference_color_picker_swatches = 2131361851;
		public static final int preference_color_picker_dialog = 2131361850;
		public static final int preference_color_multi_choice_widget = 2131361849;
		public static final int preference_color_multi_choice_grid_item = 2131361848;
		public static final int preference_color_multi_choice_dialog = 2131361847;
		public static final int gallery_album_selection_dialog = 2131361822;
		public static final int gallery_album_list_item = 2131361821;
		public static final int file_list_item = 2131361820;
		public static final int directory_selection_dialog = 2131361819;
		public static final int more_apps_list_item = 2131361827;
		public static final int more_apps_activity = 2131361826;
		public static final int more_apps_list_item_virtual = 2131361828;
	}
	public static final class drawable {
		public static final int mark_tick_off_pressed = 2131165317;
		public static final int bg_color_picker_preference_fill = 2131165268;
		public static final int ic_gravity_thumb = 2131165302;
		public static final int bg_color_picker_preference = 2131165267;
		public static final int color_seekselector = 2131165272;
		public static final int mark_tick_simple = 2131165320;
		public static final int ic_gravity_board = 2131165299;
		public static final int color_seekselector_flip = 2131165273;
		public static final int bg_dim = 2131165270;
		public static final int more_apps_market = 2131165331;
		public static final int ic_gravity_board_vertical = 2131165301;
		public static final int ic_folder = 2131165297;
		public static final int mark_tick = 2131165315;
		public static final int ic_folder_open = 2131165298;
		public static final int color_hue = 2131165271;
		public static final int mark_tick_off_normal = 2131165316;
		public static final int ic_file = 2131165296;
		public static final int color_selector = 2131165274;
		public static final int ic_gravity_board_horizontal = 2131165300;
		public static final int mark_tick_on_normal = 2131165318;
		public static final int bg_color_picker_preference_full = 2131165269;
		public static final int ic_menu_selectall_holo_dark = 2131165306;
		public static final int mark_tick_on_pressed = 2131165319;
	}
	public static final class id {
		public static final int library_gravity_dialog_btn_horz_right = 2131230806;
		public static final int current_dir = 2131230776;
		public static final int widget_frame_outer = 2131230883;
		public static final int color_hsv_hue = 2131230771;
		public static final int library_gravity_dialog_horz_group = 2131230810;
		public static final int app_icon = 2131230749;
		public static final int library_gravity_dialog_btn_vert_top = 2131230809;
		public static final int summary = 2131230865;
		public static final int color = 2131230767;
		public static final int color_container = 2131230768;
		public static final int library_gravity_dialog_btn_horz_center = 2131230804;
		public static final int library_gravity_dialog_btn_vert_center = 2131230808;
		public static final int pager = 2131230828;
		public static final int widget_frame_inner = 2131230882;
		public static final int header = 2131230794;
		public static final int progress = 2131230831;
		public static final int library_gravity_dialog_btn_horz_left = 2131230805;
		public static final int library_widget_gravity_board_disabler = 2131230813;
		public static final int gravity_board = 2131230792;
		public static final int color_hex = 2131230769;
		public static final int library_gravity_dialog_btn_vert_bottom = 2131230807;
		public static final int checkbox = 2131230759;
		public static final int library_widget_gravity_board = 2131230812;
		public static final int library_gravity_dialog_vert_group = 2131230811;
		public static final int action_button_iv = 2131230729;
		public static final int color_value = 2131230773;
		public static final int title = 2131230873;
		public static final int close = 2131230765;
		public static final int file_list = 2131230789;
		public static final int checkbox_action_container = 2131230761;
		public static final int check = 2131230758;
		public static final int tap_to_select = 2131230867;
		public static final int color_value_multi = 2131230774;
		public static final int app_name = 2131230750;
		public static final int preview = 2131230830;
		public static final int app_descr = 2131230748;
		public static final int dev_name = 2131230782;
		public static final int grid = 2131230793;
		public static final int action_widget = 2131230740;
		public static final int action_button = 2131230728;
		public static final int color_hsv_value = 2131230772;
		public static final int checkbox_action_pref = 2131230762;
		public static final int checkbox_action_button = 2131230760;
		public static final int color_hsv_alpha = 2131230770;
		public static final int checkbox_container = 2131230763;
	}
	public static final class style {
		public static final int Theme_Uni_Black_DialogWhenLarge = 2131493145;
	}
	public static final class string {
		public static final int left = 2131427413;
		public static final int rate_app = 2131427500;
		public static final int never_show_again = 2131427449;
		public static final int slide_show = 2131427515;
		public static final int hours_suffix = 2131427411;
		public static final int no_thanks = 2131427451;
		public static final int album_summary = 2131427361;
		public static final int center = 2131427365;
		public static final int tab_embedded = 2131427518;
		public static final int right = 2131427501;
		public static final int top = 2131427522;
		public static final int tab_swatches = 2131427520;
		public static final int no_albums_found = 2131427450;
		public static final int seconds_suffix = 2131427511;
		public static final int tap_to_select = 2131427521;
		public static final int tab_recent = 2131427519;
		public static final int vertical = 2131427525;
		public static final int tab_custom = 2131427517;
		public static final int horizontal = 2131427410;
		public static final int gallery = 2131427397;
		public static final int close = 2131427369;
		public static final int select_folder_title = 2131427513;
		public static final int minutes_suffix = 2131427425;
		public static final int current_wallpaper = 2131427389;
		public static final int select_album_title = 2131427512;
		public static final int ggv_loading = 2131427409;
		public static final int bottom = 2131427364;
	}
	public static final class dimen {
		public static final int preference_right_margin = 2131099753;
		public static final int preference_left_margin = 2131099752;
		public static final int preference_checkbox_action_middle_margin = 2131099751;
	}
}
