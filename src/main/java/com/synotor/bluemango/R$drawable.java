/*
 * Gives each drawable resource name a fixed int identifier, in the form Android drawable lookups
 * accept, so code can name a drawable by constant instead of by string. The class holds 967 public
 * static final int fields and no methods or mutable state. The fields appear in character-code
 * order of their names, and each value is exactly one more than the one before it, running from
 * 0x7f080029 to 0x7f0803ef. Because every initializer is a literal, each field is a Java constant
 * variable: readers get the value at build time, and it can serve as a switch case label.
 */
package com.synotor.bluemango;

/**
 * Being final with only static members, the class is used purely as a namespace; '$' is a legal
 * identifier character, so this is a top-level class whose binary name is
 * com.synotor.bluemango.R$drawable. Reflection can read any value with Class.forName on that
 * string, then getField(name).getInt(null); for example, getField("app_icon") yields 0x7f08007e.
 */
public final class R$drawable {
  /**
   * The run begins here at 0x7f080029, which is 2131230761 in decimal. The top byte 0x7f is below
   * 0x80, so this and every later value is a positive int. The abc_ prefix covers the first 79
   * names, 0x7f080029 through 0x7f080077.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080029;
  public static final int abc_action_bar_item_background_material = 0x7f08002a;
  public static final int abc_btn_borderless_material = 0x7f08002b;
  public static final int abc_btn_check_material = 0x7f08002c;
  /**
   * When one name is a prefix of another, the shorter sorts first, so abc_btn_check_material
   * (0x7f08002c) sits just before abc_btn_check_material_anim (0x7f08002d).
   */
  public static final int abc_btn_check_material_anim = 0x7f08002d;
  /**
   * Digit suffixes are compared one character at a time, not as numbers: "000" precedes "015"
   * because '0' precedes '1' at the second digit, giving 0x7f08002e then 0x7f08002f.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08002e;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08002f;
  public static final int abc_btn_colored_material = 0x7f080030;
  public static final int abc_btn_default_mtrl_shape = 0x7f080031;
  /**
   * The radio names repeat the check names' pattern (material, material_anim, _000, _015) at
   * 0x7f080032 through 0x7f080035, exactly four slots after their check counterparts.
   */
  public static final int abc_btn_radio_material = 0x7f080032;
  public static final int abc_btn_radio_material_anim = 0x7f080033;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080034;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080035;
  /**
   * "00001" and "00012" first differ at the fourth character ('0' before '1'), so the two switch
   * names take 0x7f080036 and 0x7f080037 in that order.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080036;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080037;
  public static final int abc_cab_background_internal_bg = 0x7f080038;
  public static final int abc_cab_background_top_material = 0x7f080039;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f08003a;
  public static final int abc_control_background_material = 0x7f08003b;
  public static final int abc_dialog_material_background = 0x7f08003c;
  public static final int abc_edit_text_material = 0x7f08003d;
  public static final int abc_ic_ab_back_material = 0x7f08003e;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08003f;
  public static final int abc_ic_clear_material = 0x7f080040;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080041;
  public static final int abc_ic_go_search_api_material = 0x7f080042;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080043;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080044;
  public static final int abc_ic_menu_overflow_material = 0x7f080045;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080046;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080047;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080048;
  public static final int abc_ic_search_api_material = 0x7f080049;
  public static final int abc_ic_voice_search_api_material = 0x7f08004a;
  /**
   * Dark and light variants come in adjacent pairs because "dark" sorts before "light"; here
   * 0x7f08004b is dark and 0x7f08004c is light.
   */
  public static final int abc_item_background_holo_dark = 0x7f08004b;
  public static final int abc_item_background_holo_light = 0x7f08004c;
  public static final int abc_list_divider_material = 0x7f08004d;
  public static final int abc_list_divider_mtrl_alpha = 0x7f08004e;
  public static final int abc_list_focused_holo = 0x7f08004f;
  public static final int abc_list_longpressed_holo = 0x7f080050;
  public static final int abc_list_pressed_holo_dark = 0x7f080051;
  public static final int abc_list_pressed_holo_light = 0x7f080052;
  /**
   * This pair and the three pairs after it each put _holo_dark one slot below its _holo_light
   * partner, from 0x7f080053 through 0x7f080058.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f080053;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f080054;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f080055;
  public static final int abc_list_selector_disabled_holo_light = 0x7f080056;
  public static final int abc_list_selector_holo_dark = 0x7f080057;
  public static final int abc_list_selector_holo_light = 0x7f080058;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f080059;
  public static final int abc_popup_background_mtrl_mult = 0x7f08005a;
  public static final int abc_ratingbar_indicator_material = 0x7f08005b;
  public static final int abc_ratingbar_material = 0x7f08005c;
  public static final int abc_ratingbar_small_material = 0x7f08005d;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f08005e;
  /**
   * "000" and "005" differ only in the last character, so these two scrubber names are adjacent at
   * 0x7f08005f and 0x7f080060.
   */
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005f;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080060;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080061;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f080062;
  public static final int abc_seekbar_thumb_material = 0x7f080063;
  public static final int abc_seekbar_tick_mark_material = 0x7f080064;
  public static final int abc_seekbar_track_material = 0x7f080065;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f080066;
  public static final int abc_spinner_textfield_background_material = 0x7f080067;
  public static final int abc_star_black_48dp = 0x7f080068;
  public static final int abc_star_half_black_48dp = 0x7f080069;
  public static final int abc_switch_thumb_material = 0x7f08006a;
  public static final int abc_switch_track_mtrl_alpha = 0x7f08006b;
  public static final int abc_tab_indicator_material = 0x7f08006c;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f08006d;
  public static final int abc_text_cursor_material = 0x7f08006e;
  public static final int abc_text_select_handle_left_mtrl = 0x7f08006f;
  public static final int abc_text_select_handle_middle_mtrl = 0x7f080070;
  public static final int abc_text_select_handle_right_mtrl = 0x7f080071;
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f080072;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f080073;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080074;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080075;
  public static final int abc_textfield_search_material = 0x7f080076;
  /**
   * The last abc_ value is 0x7f080077, and the next name takes 0x7f080078, so consecutive name
   * groups leave no unused value between them.
   */
  public static final int abc_vector_test = 0x7f080077;
  public static final int alert_round_shape = 0x7f080078;
  /**
   * These three names share one prefix and take 0x7f080079 through 0x7f08007b; "button" < "input"
   * < "round" fixes their order.
   */
  public static final int alipay_face_button_selector = 0x7f080079;
  public static final int alipay_face_input_selector = 0x7f08007a;
  public static final int alipay_face_round_progress_bg = 0x7f08007b;
  /**
   * "horizontal" sorts before "vertical", so the two divider names take 0x7f08007c and 0x7f08007d.
   */
  public static final int all_divider_horizontal = 0x7f08007c;
  public static final int all_divider_vertical = 0x7f08007d;
  public static final int app_icon = 0x7f08007e;
  /**
   * arrow_down is a prefix of arrow_down_notcheck, so it comes first at 0x7f08007f and the longer
   * name follows at 0x7f080080.
   */
  public static final int arrow_down = 0x7f08007f;
  public static final int arrow_down_notcheck = 0x7f080080;
  /**
   * "hide" sorts before "show", so the pair takes 0x7f080081 then 0x7f080082; the m3_ pair with
   * the same endings follows the same order further down.
   */
  public static final int avd_hide_password = 0x7f080081;
  public static final int avd_show_password = 0x7f080082;
  /**
   * The bg_ prefix covers 223 names, 0x7f080083 through 0x7f080161, second in size only to the ic_
   * group. Any field's value is 0x7f080029 plus its zero-based position in the class.
   */
  public static final int bg_adapt_roland = 0x7f080083;
  public static final int bg_asset_inside = 0x7f080084;
  public static final int bg_asset_inside_with_color = 0x7f080085;
  public static final int bg_asset_student_inside = 0x7f080086;
  public static final int bg_attachment_upload = 0x7f080087;
  public static final int bg_beginner_task_banner = 0x7f080088;
  public static final int bg_beginner_task_progress = 0x7f080089;
  public static final int bg_bluemango_vip_btn = 0x7f08008a;
  public static final int bg_bluemango_vip_card_dark = 0x7f08008b;
  public static final int bg_bluemango_vip_card_light = 0x7f08008c;
  /**
   * Worked check of the position rule: this is the field at index 100, and 0x7f080029 + 100 (0x64)
   * = 0x7f08008d, which matches the literal.
   */
  public static final int bg_btn_adjust_time_confirm = 0x7f08008d;
  public static final int bg_btn_close_volume_bar = 0x7f08008e;
  public static final int bg_btn_dialog_buttom = 0x7f08008f;
  /**
   * "buttom", "left", "right" and "right_blue" sort in that order, so these four dialog button
   * names take 0x7f08008f through 0x7f080092.
   */
  public static final int bg_btn_dialog_left = 0x7f080090;
  public static final int bg_btn_dialog_right = 0x7f080091;
  public static final int bg_btn_dialog_right_blue = 0x7f080092;
  public static final int bg_btn_disconnect_piano = 0x7f080093;
  public static final int bg_btn_reload_video = 0x7f080094;
  public static final int bg_btn_video_play = 0x7f080095;
  public static final int bg_btn_video_play_record = 0x7f080096;
  public static final int bg_button_login = 0x7f080097;
  public static final int bg_clock_in_share_btn = 0x7f080098;
  public static final int bg_common_click = 0x7f080099;
  public static final int bg_common_click_last_item = 0x7f08009a;
  public static final int bg_confirm_instrument = 0x7f08009b;
  public static final int bg_dash_line = 0x7f08009c;
  public static final int bg_dash_rectangle = 0x7f08009d;
  public static final int bg_dash_vertical = 0x7f08009e;
  public static final int bg_desktop_widget_preview = 0x7f08009f;
  public static final int bg_dialog_sheet_item_manage = 0x7f0800a0;
  public static final int bg_dialog_sheet_share = 0x7f0800a1;
  public static final int bg_edit_text_cursor = 0x7f0800a2;
  public static final int bg_edittext_border = 0x7f0800a3;
  public static final int bg_eva_btn_stop = 0x7f0800a4;
  public static final int bg_eva_video_btn_start = 0x7f0800a5;
  public static final int bg_eva_video_btn_stop = 0x7f0800a6;
  public static final int bg_exp_vip_price = 0x7f0800a7;
  public static final int bg_fragment_me_avatar = 0x7f0800a8;
  public static final int bg_gallery_detail_select = 0x7f0800a9;
  public static final int bg_go_pay_it = 0x7f0800aa;
  public static final int bg_gradient_video_room = 0x7f0800ab;
  public static final int bg_guide_enter = 0x7f0800ac;
  public static final int bg_hand_button_selected = 0x7f0800ad;
  public static final int bg_instrument = 0x7f0800ae;
  public static final int bg_instrument_hint = 0x7f0800af;
  public static final int bg_launch_new_bg = 0x7f0800b0;
  /**
   * The selector pair (left, right) comes before the switch names because "sel" < "swi"; each
   * switch side then lists its plain name before its _selected form, 0x7f0800b3 through
   * 0x7f0800b6.
   */
  public static final int bg_login_way_selector_left = 0x7f0800b1;
  public static final int bg_login_way_selector_right = 0x7f0800b2;
  public static final int bg_login_way_switch_left = 0x7f0800b3;
  public static final int bg_login_way_switch_left_selected = 0x7f0800b4;
  public static final int bg_login_way_switch_right = 0x7f0800b5;
  public static final int bg_login_way_switch_right_selected = 0x7f0800b6;
  public static final int bg_login_way_third = 0x7f0800b7;
  public static final int bg_logout_button = 0x7f0800b8;
  public static final int bg_media_change_control_selector = 0x7f0800b9;
  public static final int bg_member_status_busy = 0x7f0800ba;
  public static final int bg_mute_all = 0x7f0800bb;
  public static final int bg_navbar_back = 0x7f0800bc;
  public static final int bg_navbar_close = 0x7f0800bd;
  /**
   * bg_navigation_badge is the shortest of four names sharing its start, so it takes the lowest
   * slot, 0x7f0800be; _number, _number_selector and _text follow in order.
   */
  public static final int bg_navigation_badge = 0x7f0800be;
  public static final int bg_navigation_badge_number = 0x7f0800bf;
  public static final int bg_navigation_badge_number_selector = 0x7f0800c0;
  public static final int bg_navigation_badge_text = 0x7f0800c1;
  public static final int bg_new_gift_free_days = 0x7f0800c2;
  public static final int bg_new_gift_later = 0x7f0800c3;
  public static final int bg_new_gift_redeem = 0x7f0800c4;
  public static final int bg_new_gift_redeem_desc = 0x7f0800c5;
  public static final int bg_new_gift_redeem_ok = 0x7f0800c6;
  public static final int bg_offset_key = 0x7f0800c7;
  public static final int bg_offset_key_button = 0x7f0800c8;
  /**
   * The three oval names order by their colour words, "black_alpha50" < "white" < "yellow", giving
   * 0x7f0800c9 through 0x7f0800cb.
   */
  public static final int bg_oval_black_alpha50 = 0x7f0800c9;
  public static final int bg_oval_white = 0x7f0800ca;
  public static final int bg_oval_yellow = 0x7f0800cb;
  public static final int bg_parent_contal_black_16 = 0x7f0800cc;
  public static final int bg_pdf_download_success = 0x7f0800cd;
  public static final int bg_piano_connect_state = 0x7f0800ce;
  public static final int bg_piano_guide_corner = 0x7f0800cf;
  public static final int bg_piano_start_guide = 0x7f0800d0;
  public static final int bg_piano_start_guide_close = 0x7f0800d1;
  public static final int bg_piano_start_try = 0x7f0800d2;
  public static final int bg_piano_tuner = 0x7f0800d3;
  public static final int bg_play_guide_btn_bg = 0x7f0800d4;
  public static final int bg_play_guide_desc = 0x7f0800d5;
  public static final int bg_play_source_list = 0x7f0800d6;
  public static final int bg_pop_arrow = 0x7f0800d7;
  public static final int bg_pop_arrow_content = 0x7f0800d8;
  public static final int bg_pop_arrow_down = 0x7f0800d9;
  public static final int bg_popup_top_item = 0x7f0800da;
  public static final int bg_popup_window = 0x7f0800db;
  /**
   * The four eadg names are ordered alphabetically by their last word (error, normal, offset,
   * pass) at 0x7f0800dc through 0x7f0800df.
   */
  public static final int bg_practice_guide_eadg_error = 0x7f0800dc;
  public static final int bg_practice_guide_eadg_normal = 0x7f0800dd;
  public static final int bg_practice_guide_eadg_offset = 0x7f0800de;
  public static final int bg_practice_guide_eadg_pass = 0x7f0800df;
  public static final int bg_practice_vip_notice_header = 0x7f0800e0;
  public static final int bg_privacy_checkbox = 0x7f0800e1;
  public static final int bg_privacy_dialog = 0x7f0800e2;
  public static final int bg_purchase_progress = 0x7f0800e3;
  public static final int bg_qr_login_frame = 0x7f0800e4;
  public static final int bg_qr_login_permission_button = 0x7f0800e5;
  public static final int bg_qr_login_permission_icon = 0x7f0800e6;
  public static final int bg_record_sidebutton = 0x7f0800e7;
  /**
   * The bg_rectangle_radius_ names form an 84-name run from 0x7f0800e8 to 0x7f08013b. Suffixes
   * starting with a digit come first, because digits sort before lowercase letters.
   */
  public static final int bg_rectangle_radius_111_alpha15_8 = 0x7f0800e8;
  /**
   * "111", "15d5ff", "222", "333" and "9fd4ff" are compared character by character, which puts
   * "15d5ff" after "111" and before "222".
   */
  public static final int bg_rectangle_radius_15d5ff_0578ff_100 = 0x7f0800e9;
  public static final int bg_rectangle_radius_222_2 = 0x7f0800ea;
  public static final int bg_rectangle_radius_333_24 = 0x7f0800eb;
  public static final int bg_rectangle_radius_333_4 = 0x7f0800ec;
  public static final int bg_rectangle_radius_9fd4ff_100 = 0x7f0800ed;
  public static final int bg_rectangle_radius_9fd4ff_20 = 0x7f0800ee;
  public static final int bg_rectangle_radius_black_alpha28_16 = 0x7f0800ef;
  public static final int bg_rectangle_radius_black_alpha30_8 = 0x7f0800f0;
  public static final int bg_rectangle_radius_black_alpha52_16 = 0x7f0800f1;
  public static final int bg_rectangle_radius_black_alpha60_020 = 0x7f0800f2;
  public static final int bg_rectangle_radius_black_alpha60_14 = 0x7f0800f3;
  public static final int bg_rectangle_radius_black_alpha60_6 = 0x7f0800f4;
  /**
   * alpha72_24, alpha72_4, alpha72_8 and alpha72_8080 fall in that order because '2' < '4' < '8',
   * and "8" is a prefix of "8080".
   */
  public static final int bg_rectangle_radius_black_alpha62_240 = 0x7f0800f5;
  public static final int bg_rectangle_radius_black_alpha72_24 = 0x7f0800f6;
  public static final int bg_rectangle_radius_black_alpha72_4 = 0x7f0800f7;
  public static final int bg_rectangle_radius_black_alpha72_8 = 0x7f0800f8;
  public static final int bg_rectangle_radius_black_alpha72_8080 = 0x7f0800f9;
  public static final int bg_rectangle_radius_black_alpha80_4 = 0x7f0800fa;
  public static final int bg_rectangle_radius_black_boarder_16 = 0x7f0800fb;
  /**
   * blue_100, blue_12, blue_14, blue_16, blue_24, blue_8 are ordered as text, not as numbers, so
   * blue_8 lands after blue_24 at 0x7f080101.
   */
  public static final int bg_rectangle_radius_blue_100 = 0x7f0800fc;
  public static final int bg_rectangle_radius_blue_12 = 0x7f0800fd;
  public static final int bg_rectangle_radius_blue_14 = 0x7f0800fe;
  /**
   * 0x7f0800ff (2131230975) is followed by 0x7f080100 on the next name, an ordinary carry in the
   * hex digits with no jump in the sequence.
   */
  public static final int bg_rectangle_radius_blue_16 = 0x7f0800ff;
  public static final int bg_rectangle_radius_blue_24 = 0x7f080100;
  public static final int bg_rectangle_radius_blue_8 = 0x7f080101;
  public static final int bg_rectangle_radius_blue_alpha_90_100 = 0x7f080102;
  public static final int bg_rectangle_radius_blue_dark_16 = 0x7f080103;
  public static final int bg_rectangle_radius_blue_light_16 = 0x7f080104;
  public static final int bg_rectangle_radius_blue_light_16_0 = 0x7f080105;
  public static final int bg_rectangle_radius_blue_light_8 = 0x7f080106;
  /**
   * Names starting "border_" follow every "blue" name because "bl" < "bo", and they run from
   * 0x7f080107 to 0x7f080111.
   */
  public static final int bg_rectangle_radius_border_333_12_1 = 0x7f080107;
  public static final int bg_rectangle_radius_border_333_24_1 = 0x7f080108;
  public static final int bg_rectangle_radius_border_9fd4ff_4 = 0x7f080109;
  public static final int bg_rectangle_radius_border_blue_100_2 = 0x7f08010a;
  public static final int bg_rectangle_radius_border_blue_16 = 0x7f08010b;
  public static final int bg_rectangle_radius_border_e3_24 = 0x7f08010c;
  public static final int bg_rectangle_radius_border_e3_8 = 0x7f08010d;
  public static final int bg_rectangle_radius_border_e5e6eb_4 = 0x7f08010e;
  public static final int bg_rectangle_radius_border_f2f3f5_12 = 0x7f08010f;
  public static final int bg_rectangle_radius_border_f2f3f5_16 = 0x7f080110;
  public static final int bg_rectangle_radius_border_f2f3f5_8 = 0x7f080111;
  /**
   * Colour-code suffixes starting with letters (e3, e7, e8f6ff, f4, f53f3f and so on) come after
   * the border_ names because 'e' and 'f' follow 'b'.
   */
  public static final int bg_rectangle_radius_e3_4 = 0x7f080112;
  public static final int bg_rectangle_radius_e7_16 = 0x7f080113;
  public static final int bg_rectangle_radius_e8f6ff_18 = 0x7f080114;
  public static final int bg_rectangle_radius_empty_8 = 0x7f080115;
  public static final int bg_rectangle_radius_empty_cyan_8 = 0x7f080116;
  public static final int bg_rectangle_radius_f4_4 = 0x7f080117;
  public static final int bg_rectangle_radius_f53f3f_0_12_12_0 = 0x7f080118;
  public static final int bg_rectangle_radius_f7f8fa_012 = 0x7f080119;
  public static final int bg_rectangle_radius_f7f8fa_16 = 0x7f08011a;
  public static final int bg_rectangle_radius_f7f8fa_16_0 = 0x7f08011b;
  public static final int bg_rectangle_radius_f7f8fa_8 = 0x7f08011c;
  public static final int bg_rectangle_radius_f9_16_0 = 0x7f08011d;
  public static final int bg_rectangle_radius_fb9728_14 = 0x7f08011e;
  public static final int bg_rectangle_radius_fdf4bf_14 = 0x7f08011f;
  public static final int bg_rectangle_radius_ff7032_8 = 0x7f080120;
  public static final int bg_rectangle_radius_ffad32_to_ff7032_25 = 0x7f080121;
  public static final int bg_rectangle_radius_fff3e8_8 = 0x7f080122;
  public static final int bg_rectangle_radius_gradient_black_16 = 0x7f080123;
  public static final int bg_rectangle_radius_grey_0_8 = 0x7f080124;
  public static final int bg_rectangle_radius_grey_14 = 0x7f080125;
  public static final int bg_rectangle_radius_grey_8 = 0x7f080126;
  public static final int bg_rectangle_radius_grey_light_24 = 0x7f080127;
  public static final int bg_rectangle_radius_purple_12 = 0x7f080128;
  public static final int bg_rectangle_radius_purple_24 = 0x7f080129;
  public static final int bg_rectangle_radius_red_12 = 0x7f08012a;
  /**
   * Within the red names, "12" < "1616160" < "2" < "8", another case of text order differing from
   * numeric order.
   */
  public static final int bg_rectangle_radius_red_1616160 = 0x7f08012b;
  public static final int bg_rectangle_radius_red_2 = 0x7f08012c;
  public static final int bg_rectangle_radius_red_8 = 0x7f08012d;
  public static final int bg_rectangle_radius_select_e5e6eb_c9cdd4_52 = 0x7f08012e;
  public static final int bg_rectangle_radius_stroke_blue_100 = 0x7f08012f;
  public static final int bg_rectangle_radius_warm_8 = 0x7f080130;
  /**
   * white_0_16, white_10, white_100, white_12, white_16, white_16_0, white_21, white_8 and
   * white_8008 run from 0x7f080131 to 0x7f080139 in character order.
   */
  public static final int bg_rectangle_radius_white_0_16 = 0x7f080131;
  public static final int bg_rectangle_radius_white_10 = 0x7f080132;
  public static final int bg_rectangle_radius_white_100 = 0x7f080133;
  public static final int bg_rectangle_radius_white_12 = 0x7f080134;
  public static final int bg_rectangle_radius_white_16 = 0x7f080135;
  public static final int bg_rectangle_radius_white_16_0 = 0x7f080136;
  public static final int bg_rectangle_radius_white_21 = 0x7f080137;
  public static final int bg_rectangle_radius_white_8 = 0x7f080138;
  public static final int bg_rectangle_radius_white_8008 = 0x7f080139;
  public static final int bg_rectangle_radius_yellow_dark_16 = 0x7f08013a;
  /**
   * The rectangle run ends at 0x7f08013b. bg_red_point follows at 0x7f08013c because "rec" < "red"
   * at the third letter.
   */
  public static final int bg_rectangle_radius_yellow_gradient_2 = 0x7f08013b;
  public static final int bg_red_point = 0x7f08013c;
  public static final int bg_resource_unavailable_copyright = 0x7f08013d;
  public static final int bg_resource_unavailable_normal = 0x7f08013e;
  public static final int bg_right_slide = 0x7f08013f;
  public static final int bg_round_corner_8dp = 0x7f080140;
  public static final int bg_round_corner_red = 0x7f080141;
  public static final int bg_round_gold = 0x7f080142;
  public static final int bg_round_grey = 0x7f080143;
  public static final int bg_round_rect_black = 0x7f080144;
  public static final int bg_round_rect_white = 0x7f080145;
  public static final int bg_round_yellow = 0x7f080146;
  public static final int bg_seekbar_unselected = 0x7f080147;
  public static final int bg_setting_card = 0x7f080148;
  public static final int bg_setting_version_alert = 0x7f080149;
  public static final int bg_setting_wechat_dialog_button = 0x7f08014a;
  public static final int bg_shape_teacher_account = 0x7f08014b;
  public static final int bg_share_sheet = 0x7f08014c;
  public static final int bg_splash_background = 0x7f08014d;
  public static final int bg_teacher_audited = 0x7f08014e;
  /**
   * bg_toast (0x7f08014f) sits between bg_teacher_audited and bg_verify_code_normal because "te" <
   * "to" < "v".
   */
  public static final int bg_toast = 0x7f08014f;
  public static final int bg_verify_code_normal = 0x7f080150;
  public static final int bg_verify_code_selected = 0x7f080151;
  /**
   * The landscape variant follows its base name directly, 0x7f080152 then 0x7f080153, since the
   * base name is its prefix.
   */
  public static final int bg_video_chat_bottom_layout = 0x7f080152;
  public static final int bg_video_chat_bottom_layout_landscape = 0x7f080153;
  public static final int bg_video_chat_popup_top = 0x7f080154;
  public static final int bg_video_chat_volume_seekbar = 0x7f080155;
  public static final int bg_video_chat_volume_thumb = 0x7f080156;
  public static final int bg_video_count_down = 0x7f080157;
  public static final int bg_video_talk_name = 0x7f080158;
  public static final int bg_video_top = 0x7f080159;
  public static final int bg_video_view = 0x7f08015a;
  public static final int bg_vip_purchased_card = 0x7f08015b;
  public static final int bg_watermark = 0x7f08015c;
  public static final int bg_white_border = 0x7f08015d;
  public static final int bg_white_electric_connect = 0x7f08015e;
  public static final int bg_white_round_16 = 0x7f08015f;
  public static final int bg_widget_clock_login_out = 0x7f080160;
  /**
   * bg_window_top, at 0x7f080161, is the highest value in the bg_ group.
   */
  public static final int bg_window_top = 0x7f080161;
  /**
   * "bo" sorts before "bt", so bottom_navigation_ripple takes 0x7f080162, ahead of the bt_ and
   * btn_ names.
   */
  public static final int bottom_navigation_ripple = 0x7f080162;
  /**
   * bt_ names come before btn_ names because '_' (code 95) is lower than 'n' (code 110).
   */
  public static final int bt_parent_control_blue_20 = 0x7f080163;
  public static final int bt_parent_control_grey_20 = 0x7f080164;
  /**
   * The nine btn_ names take 0x7f080165 through 0x7f08016d; each state's plain name sorts before
   * its _to_ animation name.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f080165;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080166;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f080167;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080168;
  public static final int btn_choose_positionl = 0x7f080169;
  public static final int btn_radio_off_mtrl = 0x7f08016a;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f08016b;
  public static final int btn_radio_on_mtrl = 0x7f08016c;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f08016d;
  /**
   * camera is a prefix of camera_success, so the pair takes 0x7f08016e and 0x7f08016f.
   */
  public static final int camera = 0x7f08016e;
  public static final int camera_success = 0x7f08016f;
  public static final int close_dialog = 0x7f080170;
  public static final int close_guide = 0x7f080171;
  /**
   * The 19 common_ names take 0x7f080172 through 0x7f080184. Each colour set lists the base, then
   * _focused, then _normal, then _normal_background, and the disabled entry falls between dark and
   * light.
   */
  public static final int common_full_open_on_phone = 0x7f080172;
  public static final int common_google_signin_btn_icon_dark = 0x7f080173;
  public static final int common_google_signin_btn_icon_dark_focused = 0x7f080174;
  public static final int common_google_signin_btn_icon_dark_normal = 0x7f080175;
  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080176;
  public static final int common_google_signin_btn_icon_disabled = 0x7f080177;
  public static final int common_google_signin_btn_icon_light = 0x7f080178;
  public static final int common_google_signin_btn_icon_light_focused = 0x7f080179;
  public static final int common_google_signin_btn_icon_light_normal = 0x7f08017a;
  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08017b;
  public static final int common_google_signin_btn_text_dark = 0x7f08017c;
  public static final int common_google_signin_btn_text_dark_focused = 0x7f08017d;
  public static final int common_google_signin_btn_text_dark_normal = 0x7f08017e;
  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08017f;
  public static final int common_google_signin_btn_text_disabled = 0x7f080180;
  public static final int common_google_signin_btn_text_light = 0x7f080181;
  public static final int common_google_signin_btn_text_light_focused = 0x7f080182;
  public static final int common_google_signin_btn_text_light_normal = 0x7f080183;
  public static final int common_google_signin_btn_text_light_normal_background = 0x7f080184;
  /**
   * compat_ follows common_ because "comm" < "comp"; the two compat_ names take 0x7f080185 and
   * 0x7f080186.
   */
  public static final int compat_splash_screen = 0x7f080185;
  public static final int compat_splash_screen_no_icon_background = 0x7f080186;
  public static final int default_org_banner = 0x7f080187;
  /**
   * The five design_ names take 0x7f080188 through 0x7f08018c; design_ic_visibility comes before
   * its _off form.
   */
  public static final int design_fab_background = 0x7f080188;
  public static final int design_ic_visibility = 0x7f080189;
  public static final int design_ic_visibility_off = 0x7f08018a;
  public static final int design_password_eye = 0x7f08018b;
  public static final int design_snackbar_background = 0x7f08018c;
  /**
   * "detecting" sorts before "detection_failed" because their ninth letters are 'n' and 'o'.
   */
  public static final int detecting = 0x7f08018d;
  public static final int detection_failed = 0x7f08018e;
  public static final int dialog_evaluate_bg = 0x7f08018f;
  /**
   * The exo_ prefix covers 81 names, 0x7f080190 through 0x7f0801e0: one edit-mode name, then 17
   * exo_ic_, 16 exo_icon_, 14 exo_legacy_controls_, 8 exo_notification_, one exo_rounded_rectangle
   * and 24 exo_styled_controls_.
   */
  public static final int exo_edit_mode_logo = 0x7f080190;
  /**
   * exo_ic_ names sort ahead of exo_icon_ names because '_' is lower than 'o'; this run ends at
   * exo_ic_subtitle_on, 0x7f0801a1.
   */
  public static final int exo_ic_audiotrack = 0x7f080191;
  public static final int exo_ic_check = 0x7f080192;
  public static final int exo_ic_chevron_left = 0x7f080193;
  public static final int exo_ic_chevron_right = 0x7f080194;
  public static final int exo_ic_default_album_image = 0x7f080195;
  public static final int exo_ic_forward = 0x7f080196;
  public static final int exo_ic_fullscreen_enter = 0x7f080197;
  public static final int exo_ic_fullscreen_exit = 0x7f080198;
  public static final int exo_ic_pause_circle_filled = 0x7f080199;
  public static final int exo_ic_play_circle_filled = 0x7f08019a;
  public static final int exo_ic_rewind = 0x7f08019b;
  public static final int exo_ic_settings = 0x7f08019c;
  public static final int exo_ic_skip_next = 0x7f08019d;
  public static final int exo_ic_skip_previous = 0x7f08019e;
  public static final int exo_ic_speed = 0x7f08019f;
  public static final int exo_ic_subtitle_off = 0x7f0801a0;
  public static final int exo_ic_subtitle_on = 0x7f0801a1;
  /**
   * The 16 exo_icon_ names take 0x7f0801a2 through 0x7f0801b1.
   */
  public static final int exo_icon_circular_play = 0x7f0801a2;
  public static final int exo_icon_fastforward = 0x7f0801a3;
  public static final int exo_icon_fullscreen_enter = 0x7f0801a4;
  public static final int exo_icon_fullscreen_exit = 0x7f0801a5;
  public static final int exo_icon_next = 0x7f0801a6;
  public static final int exo_icon_pause = 0x7f0801a7;
  public static final int exo_icon_play = 0x7f0801a8;
  public static final int exo_icon_previous = 0x7f0801a9;
  public static final int exo_icon_repeat_all = 0x7f0801aa;
  public static final int exo_icon_repeat_off = 0x7f0801ab;
  public static final int exo_icon_repeat_one = 0x7f0801ac;
  public static final int exo_icon_rewind = 0x7f0801ad;
  public static final int exo_icon_shuffle_off = 0x7f0801ae;
  public static final int exo_icon_shuffle_on = 0x7f0801af;
  public static final int exo_icon_stop = 0x7f0801b0;
  public static final int exo_icon_vr = 0x7f0801b1;
  /**
   * The 14 exo_legacy_controls_ names take 0x7f0801b2 through 0x7f0801bf.
   */
  public static final int exo_legacy_controls_fastforward = 0x7f0801b2;
  public static final int exo_legacy_controls_fullscreen_enter = 0x7f0801b3;
  public static final int exo_legacy_controls_fullscreen_exit = 0x7f0801b4;
  public static final int exo_legacy_controls_next = 0x7f0801b5;
  public static final int exo_legacy_controls_pause = 0x7f0801b6;
  public static final int exo_legacy_controls_play = 0x7f0801b7;
  public static final int exo_legacy_controls_previous = 0x7f0801b8;
  public static final int exo_legacy_controls_repeat_all = 0x7f0801b9;
  public static final int exo_legacy_controls_repeat_off = 0x7f0801ba;
  public static final int exo_legacy_controls_repeat_one = 0x7f0801bb;
  public static final int exo_legacy_controls_rewind = 0x7f0801bc;
  public static final int exo_legacy_controls_shuffle_off = 0x7f0801bd;
  public static final int exo_legacy_controls_shuffle_on = 0x7f0801be;
  public static final int exo_legacy_controls_vr = 0x7f0801bf;
  /**
   * The eight exo_notification_ names take 0x7f0801c0 through 0x7f0801c7.
   */
  public static final int exo_notification_fastforward = 0x7f0801c0;
  public static final int exo_notification_next = 0x7f0801c1;
  public static final int exo_notification_pause = 0x7f0801c2;
  public static final int exo_notification_play = 0x7f0801c3;
  public static final int exo_notification_previous = 0x7f0801c4;
  public static final int exo_notification_rewind = 0x7f0801c5;
  public static final int exo_notification_small_icon = 0x7f0801c6;
  public static final int exo_notification_stop = 0x7f0801c7;
  /**
   * exo_rounded_rectangle sits alone at 0x7f0801c8, between the notification and styled groups,
   * because "r" falls between "n" and "s".
   */
  public static final int exo_rounded_rectangle = 0x7f0801c8;
  /**
   * The 24 exo_styled_controls_ names take 0x7f0801c9 through 0x7f0801e0.
   */
  public static final int exo_styled_controls_audiotrack = 0x7f0801c9;
  public static final int exo_styled_controls_check = 0x7f0801ca;
  public static final int exo_styled_controls_fastforward = 0x7f0801cb;
  public static final int exo_styled_controls_fullscreen_enter = 0x7f0801cc;
  public static final int exo_styled_controls_fullscreen_exit = 0x7f0801cd;
  public static final int exo_styled_controls_next = 0x7f0801ce;
  public static final int exo_styled_controls_overflow_hide = 0x7f0801cf;
  public static final int exo_styled_controls_overflow_show = 0x7f0801d0;
  public static final int exo_styled_controls_pause = 0x7f0801d1;
  public static final int exo_styled_controls_play = 0x7f0801d2;
  public static final int exo_styled_controls_previous = 0x7f0801d3;
  public static final int exo_styled_controls_repeat_all = 0x7f0801d4;
  public static final int exo_styled_controls_repeat_off = 0x7f0801d5;
  public static final int exo_styled_controls_repeat_one = 0x7f0801d6;
  public static final int exo_styled_controls_rewind = 0x7f0801d7;
  public static final int exo_styled_controls_settings = 0x7f0801d8;
  public static final int exo_styled_controls_shuffle_off = 0x7f0801d9;
  public static final int exo_styled_controls_shuffle_on = 0x7f0801da;
  /**
   * simple_fastforward comes after shuffle_on because "sh" < "si", which places the two simple_
   * names at 0x7f0801db and 0x7f0801dc.
   */
  public static final int exo_styled_controls_simple_fastforward = 0x7f0801db;
  public static final int exo_styled_controls_simple_rewind = 0x7f0801dc;
  public static final int exo_styled_controls_speed = 0x7f0801dd;
  public static final int exo_styled_controls_subtitle_off = 0x7f0801de;
  public static final int exo_styled_controls_subtitle_on = 0x7f0801df;
  public static final int exo_styled_controls_vr = 0x7f0801e0;
  /**
   * fg_qr_login_frame, at 0x7f0801e1, is the only fg_ name and sorts straight after the exo_
   * names.
   */
  public static final int fg_qr_login_frame = 0x7f0801e1;
  public static final int floating_windows = 0x7f0801e2;
  public static final int floating_windows_success = 0x7f0801e3;
  /**
   * The four gif_sheet_ names order first by follow or practice and then by common or piano,
   * taking 0x7f0801e4 through 0x7f0801e7.
   */
  public static final int gif_sheet_vip_hint_follow_common = 0x7f0801e4;
  public static final int gif_sheet_vip_hint_follow_piano = 0x7f0801e5;
  public static final int gif_sheet_vip_hint_practice_common = 0x7f0801e6;
  public static final int gif_sheet_vip_hint_practice_piano = 0x7f0801e7;
  /**
   * These two names differ only in "disabled" versus "standard", so they are adjacent at
   * 0x7f0801e8 and 0x7f0801e9.
   */
  public static final int googleg_disabled_color_18 = 0x7f0801e8;
  public static final int googleg_standard_color_18 = 0x7f0801e9;
  /**
   * The ic_ prefix is the largest group: 257 names, 0x7f0801ea through 0x7f0802ea, about 27
   * percent of the 967 fields.
   */
  public static final int ic_accept = 0x7f0801ea;
  public static final int ic_album_detail_collect_normal = 0x7f0801eb;
  public static final int ic_alipay = 0x7f0801ec;
  /**
   * black sorts before opaque, and back before forward, which gives 0x7f0801ed through 0x7f0801f1
   * for these arrow names.
   */
  public static final int ic_arrow_back_black_24 = 0x7f0801ed;
  public static final int ic_arrow_back_black_36px = 0x7f0801ee;
  public static final int ic_arrow_back_opaque_36px = 0x7f0801ef;
  public static final int ic_arrow_forward_black_36px = 0x7f0801f0;
  public static final int ic_arrow_forward_opaque_36px = 0x7f0801f1;
  public static final int ic_arrow_left = 0x7f0801f2;
  public static final int ic_arrow_right_black = 0x7f0801f3;
  public static final int ic_arrow_right_gray = 0x7f0801f4;
  public static final int ic_arrow_top = 0x7f0801f5;
  public static final int ic_arrow_top_white_alpha51_18 = 0x7f0801f6;
  public static final int ic_asset_arrow_right_grey = 0x7f0801f7;
  public static final int ic_audio_play_acc = 0x7f0801f8;
  public static final int ic_back_white = 0x7f0801f9;
  public static final int ic_baseline_edit_blue_24px = 0x7f0801fa;
  public static final int ic_baseline_edit_opaque_24px = 0x7f0801fb;
  public static final int ic_beauty_off = 0x7f0801fc;
  public static final int ic_beginner_task_close = 0x7f0801fd;
  public static final int ic_beginner_task_gift_banner = 0x7f0801fe;
  public static final int ic_beginner_task_vip = 0x7f0801ff;
  public static final int ic_black_list_dialog_header = 0x7f080200;
  public static final int ic_bluetooth = 0x7f080201;
  public static final int ic_bluetooth_connected = 0x7f080202;
  /**
   * Each call_ icon is followed by its _low form: answer, answer_low, answer_video,
   * answer_video_low, decline, decline_low, at 0x7f080203 through 0x7f080208.
   */
  public static final int ic_call_answer = 0x7f080203;
  public static final int ic_call_answer_low = 0x7f080204;
  public static final int ic_call_answer_video = 0x7f080205;
  public static final int ic_call_answer_video_low = 0x7f080206;
  public static final int ic_call_decline = 0x7f080207;
  public static final int ic_call_decline_low = 0x7f080208;
  public static final int ic_camera = 0x7f080209;
  public static final int ic_cello = 0x7f08020a;
  public static final int ic_chat_volume = 0x7f08020b;
  public static final int ic_check_blue = 0x7f08020c;
  public static final int ic_check_white_24px = 0x7f08020d;
  public static final int ic_clarinet = 0x7f08020e;
  public static final int ic_clear_black_24 = 0x7f08020f;
  public static final int ic_clear_phone = 0x7f080210;
  public static final int ic_clock_black_24dp = 0x7f080211;
  /**
   * The five close names order as "24px" < "black" < "blue_24px" < "blue_32dp" < "white_24px",
   * taking 0x7f080212 through 0x7f080216.
   */
  public static final int ic_close_24px = 0x7f080212;
  public static final int ic_close_black = 0x7f080213;
  public static final int ic_close_blue_24px = 0x7f080214;
  public static final int ic_close_blue_32dp = 0x7f080215;
  public static final int ic_close_white_24px = 0x7f080216;
  public static final int ic_collection_empty_steps = 0x7f080217;
  public static final int ic_comment = 0x7f080218;
  public static final int ic_comment_new = 0x7f080219;
  /**
   * The seven coupon names run from 0x7f08021a to 0x7f080220; "divider_h" comes before
   * "divider_v".
   */
  public static final int ic_coupon_bg = 0x7f08021a;
  public static final int ic_coupon_card = 0x7f08021b;
  public static final int ic_coupon_confirm = 0x7f08021c;
  public static final int ic_coupon_divider_h = 0x7f08021d;
  public static final int ic_coupon_divider_v = 0x7f08021e;
  public static final int ic_coupon_front = 0x7f08021f;
  public static final int ic_coupon_shining = 0x7f080220;
  public static final int ic_course_share_moments = 0x7f080221;
  public static final int ic_course_share_more = 0x7f080222;
  public static final int ic_course_share_wechat = 0x7f080223;
  public static final int ic_create_collection = 0x7f080224;
  public static final int ic_demo_comment = 0x7f080225;
  public static final int ic_demo_music = 0x7f080226;
  public static final int ic_demo_speed_arrow_down = 0x7f080227;
  public static final int ic_demo_speed_arrow_right = 0x7f080228;
  public static final int ic_demo_tips_expand = 0x7f080229;
  public static final int ic_enter_user_info = 0x7f08022a;
  public static final int ic_epiano_device_connected = 0x7f08022b;
  public static final int ic_epiano_device_disconnected = 0x7f08022c;
  public static final int ic_eva_video_close = 0x7f08022d;
  public static final int ic_eva_video_open = 0x7f08022e;
  public static final int ic_eva_video_zoom_in = 0x7f08022f;
  public static final int ic_exit_full_screen = 0x7f080230;
  public static final int ic_file = 0x7f080231;
  public static final int ic_flip_camera = 0x7f080232;
  public static final int ic_float_camera = 0x7f080233;
  public static final int ic_flute = 0x7f080234;
  public static final int ic_following_high = 0x7f080235;
  public static final int ic_following_low = 0x7f080236;
  public static final int ic_guide_new_follow_correct = 0x7f080237;
  public static final int ic_guide_new_follow_correct_piano = 0x7f080238;
  public static final int ic_guide_new_follow_error = 0x7f080239;
  public static final int ic_guide_new_follow_error_piano = 0x7f08023a;
  public static final int ic_guide_piano_key = 0x7f08023b;
  /**
   * ic_hand, ic_hands_up and ic_hands_up_btn are prefixes of one another in turn, so they take
   * 0x7f08023c, 0x7f08023d and 0x7f08023e.
   */
  public static final int ic_hand = 0x7f08023c;
  public static final int ic_hands_up = 0x7f08023d;
  public static final int ic_hands_up_btn = 0x7f08023e;
  public static final int ic_hangup = 0x7f08023f;
  public static final int ic_hangup_landscape = 0x7f080240;
  public static final int ic_horn = 0x7f080241;
  public static final int ic_keyboard_black_24dp = 0x7f080242;
  public static final int ic_left_hand = 0x7f080243;
  public static final int ic_like_highlight = 0x7f080244;
  public static final int ic_like_normal = 0x7f080245;
  public static final int ic_login_logo = 0x7f080246;
  public static final int ic_login_terms_check_normal = 0x7f080247;
  public static final int ic_login_terms_check_select = 0x7f080248;
  public static final int ic_login_third_facebook = 0x7f080249;
  public static final int ic_login_third_google = 0x7f08024a;
  public static final int ic_m3_chip_check = 0x7f08024b;
  public static final int ic_m3_chip_checked_circle = 0x7f08024c;
  public static final int ic_m3_chip_close = 0x7f08024d;
  public static final int ic_me_goto_vip = 0x7f08024e;
  public static final int ic_member_volume = 0x7f08024f;
  /**
   * ic_mic comes first, then _disable and _enable ('d' < 'e'), at 0x7f080250 through 0x7f080252.
   */
  public static final int ic_mic = 0x7f080250;
  public static final int ic_mic_disable = 0x7f080251;
  public static final int ic_mic_enable = 0x7f080252;
  public static final int ic_mtrl_checked_circle = 0x7f080253;
  public static final int ic_mtrl_chip_checked_black = 0x7f080254;
  public static final int ic_mtrl_chip_checked_circle = 0x7f080255;
  public static final int ic_mtrl_chip_close_circle = 0x7f080256;
  public static final int ic_mute = 0x7f080257;
  public static final int ic_mute_all = 0x7f080258;
  public static final int ic_navbar_add = 0x7f080259;
  public static final int ic_navbar_assistant = 0x7f08025a;
  public static final int ic_navbar_back = 0x7f08025b;
  public static final int ic_navbar_close = 0x7f08025c;
  public static final int ic_navbar_history = 0x7f08025d;
  public static final int ic_navbar_more = 0x7f08025e;
  public static final int ic_navbar_refresh = 0x7f08025f;
  public static final int ic_navbar_share = 0x7f080260;
  /**
   * The ic_navigation_ run holds 25 names, 0x7f080261 through 0x7f080279: eight base names, each
   * followed by its _normal and then its _selected form, plus one name with no such pair.
   */
  public static final int ic_navigation_classroom = 0x7f080261;
  public static final int ic_navigation_classroom_normal = 0x7f080262;
  public static final int ic_navigation_classroom_selected = 0x7f080263;
  public static final int ic_navigation_clock_in = 0x7f080264;
  public static final int ic_navigation_clock_in_normal = 0x7f080265;
  public static final int ic_navigation_clock_in_selected = 0x7f080266;
  public static final int ic_navigation_discovery = 0x7f080267;
  public static final int ic_navigation_discovery_normal = 0x7f080268;
  public static final int ic_navigation_discovery_selected = 0x7f080269;
  /**
   * Worked example of a triple: ic_navigation_me is 0x7f08026a, _normal is 0x7f08026b and
   * _selected is 0x7f08026c, because "" < "_normal" < "_selected".
   */
  public static final int ic_navigation_me = 0x7f08026a;
  public static final int ic_navigation_me_normal = 0x7f08026b;
  public static final int ic_navigation_me_selected = 0x7f08026c;
  public static final int ic_navigation_message = 0x7f08026d;
  public static final int ic_navigation_message_normal = 0x7f08026e;
  public static final int ic_navigation_message_selected = 0x7f08026f;
  public static final int ic_navigation_practice = 0x7f080270;
  public static final int ic_navigation_practice_normal = 0x7f080271;
  public static final int ic_navigation_practice_selected = 0x7f080272;
  public static final int ic_navigation_schedule = 0x7f080273;
  public static final int ic_navigation_schedule_normal = 0x7f080274;
  public static final int ic_navigation_schedule_selected = 0x7f080275;
  /**
   * ic_navigation_teacher_students, at 0x7f080276, has no _normal or _selected companions; it
   * lands between schedule and together because "sc" < "te" < "to".
   */
  public static final int ic_navigation_teacher_students = 0x7f080276;
  public static final int ic_navigation_together = 0x7f080277;
  public static final int ic_navigation_together_normal = 0x7f080278;
  public static final int ic_navigation_together_selected = 0x7f080279;
  public static final int ic_new_user_task = 0x7f08027a;
  public static final int ic_notification = 0x7f08027b;
  public static final int ic_offline = 0x7f08027c;
  public static final int ic_online_store = 0x7f08027d;
  public static final int ic_pdf_download = 0x7f08027e;
  public static final int ic_pdf_download_hint = 0x7f08027f;
  public static final int ic_pdf_download_success = 0x7f080280;
  public static final int ic_pdf_file_error = 0x7f080281;
  public static final int ic_pdf_network_error = 0x7f080282;
  public static final int ic_person_black_24px = 0x7f080283;
  public static final int ic_photo_camera_white_18px = 0x7f080284;
  /**
   * ic_piano opens a run of 17 piano names, 0x7f080285 through 0x7f080295, which ends at
   * ic_piano_pitch_start_error.
   */
  public static final int ic_piano = 0x7f080285;
  public static final int ic_piano_connected = 0x7f080286;
  public static final int ic_piano_disconnected = 0x7f080287;
  /**
   * key_black, key_black_pressed, key_black_small and key_black_small_pending take 0x7f080288
   * through 0x7f08028b, each longer name following its prefix.
   */
  public static final int ic_piano_key_black = 0x7f080288;
  public static final int ic_piano_key_black_pressed = 0x7f080289;
  public static final int ic_piano_key_black_small = 0x7f08028a;
  public static final int ic_piano_key_black_small_pending = 0x7f08028b;
  public static final int ic_piano_key_error = 0x7f08028c;
  public static final int ic_piano_key_offset = 0x7f08028d;
  public static final int ic_piano_key_pass = 0x7f08028e;
  public static final int ic_piano_key_white = 0x7f08028f;
  /**
   * The three pressed white keys order as center, left, right, at 0x7f080290 through 0x7f080292.
   */
  public static final int ic_piano_key_white_pressed_center = 0x7f080290;
  public static final int ic_piano_key_white_pressed_left = 0x7f080291;
  public static final int ic_piano_key_white_pressed_right = 0x7f080292;
  public static final int ic_piano_key_white_small = 0x7f080293;
  public static final int ic_piano_key_white_small_pending = 0x7f080294;
  public static final int ic_piano_pitch_start_error = 0x7f080295;
  public static final int ic_play_arrow_black_36px = 0x7f080296;
  public static final int ic_play_arrow_opaque_36px = 0x7f080297;
  public static final int ic_play_choose = 0x7f080298;
  public static final int ic_play_triangle_white_36px = 0x7f080299;
  public static final int ic_popup_video = 0x7f08029a;
  public static final int ic_position_normal = 0x7f08029b;
  public static final int ic_position_selected = 0x7f08029c;
  public static final int ic_qr_code_normal = 0x7f08029d;
  public static final int ic_qr_code_vip = 0x7f08029e;
  public static final int ic_qr_login_back = 0x7f08029f;
  public static final int ic_qr_login_scan = 0x7f0802a0;
  public static final int ic_real_piano = 0x7f0802a1;
  public static final int ic_record_detail_note_interrupted_legend = 0x7f0802a2;
  public static final int ic_rectangle = 0x7f0802a3;
  public static final int ic_redeem = 0x7f0802a4;
  public static final int ic_result_restart = 0x7f0802a5;
  public static final int ic_result_share = 0x7f0802a6;
  public static final int ic_result_star = 0x7f0802a7;
  public static final int ic_result_unstar = 0x7f0802a8;
  public static final int ic_result_video_white = 0x7f0802a9;
  public static final int ic_reupload = 0x7f0802aa;
  public static final int ic_right = 0x7f0802ab;
  public static final int ic_right_hand = 0x7f0802ac;
  public static final int ic_saxophone = 0x7f0802ad;
  public static final int ic_search_black_24 = 0x7f0802ae;
  public static final int ic_service = 0x7f0802af;
  public static final int ic_setting_wx_dialog_close = 0x7f0802b0;
  public static final int ic_setting_wx_dialog_hint = 0x7f0802b1;
  public static final int ic_share_close = 0x7f0802b2;
  public static final int ic_share_local = 0x7f0802b3;
  public static final int ic_share_more = 0x7f0802b4;
  public static final int ic_share_screen = 0x7f0802b5;
  public static final int ic_share_sns = 0x7f0802b6;
  /**
   * The eight ic_sheet_ names run from 0x7f0802b7 to 0x7f0802be; the tool_paragraph pair puts
   * _normal before _selected.
   */
  public static final int ic_sheet_disabled = 0x7f0802b7;
  public static final int ic_sheet_not_selected = 0x7f0802b8;
  public static final int ic_sheet_pause = 0x7f0802b9;
  public static final int ic_sheet_play = 0x7f0802ba;
  public static final int ic_sheet_printer = 0x7f0802bb;
  public static final int ic_sheet_selected = 0x7f0802bc;
  public static final int ic_sheet_tool_paragraph_normal = 0x7f0802bd;
  public static final int ic_sheet_tool_paragraph_selected = 0x7f0802be;
  public static final int ic_single_mic_disable = 0x7f0802bf;
  public static final int ic_single_mic_enable = 0x7f0802c0;
  public static final int ic_splash = 0x7f0802c1;
  public static final int ic_splash_foreground = 0x7f0802c2;
  public static final int ic_splash_logo = 0x7f0802c3;
  public static final int ic_splash_slogan = 0x7f0802c4;
  /**
   * ic_stop_all precedes ic_stop_all_btn (a prefix), followed by capture and evaluation, at
   * 0x7f0802c5 through 0x7f0802c8.
   */
  public static final int ic_stop_all = 0x7f0802c5;
  public static final int ic_stop_all_btn = 0x7f0802c6;
  public static final int ic_stop_capture = 0x7f0802c7;
  public static final int ic_stop_evaluation = 0x7f0802c8;
  public static final int ic_success_16dp = 0x7f0802c9;
  public static final int ic_support_roland = 0x7f0802ca;
  public static final int ic_swipe_to_left = 0x7f0802cb;
  public static final int ic_switch_camera = 0x7f0802cc;
  public static final int ic_teacher_uploader = 0x7f0802cd;
  public static final int ic_title_phone_login = 0x7f0802ce;
  public static final int ic_toast_piano_disconnect = 0x7f0802cf;
  public static final int ic_trumpet = 0x7f0802d0;
  public static final int ic_turner_black = 0x7f0802d1;
  public static final int ic_unlock = 0x7f0802d2;
  public static final int ic_unmute = 0x7f0802d3;
  public static final int ic_video_audio = 0x7f0802d4;
  public static final int ic_video_chat_more = 0x7f0802d5;
  public static final int ic_video_full = 0x7f0802d6;
  public static final int ic_video_full_result = 0x7f0802d7;
  public static final int ic_video_play = 0x7f0802d8;
  public static final int ic_video_speed_vip = 0x7f0802d9;
  public static final int ic_video_stop = 0x7f0802da;
  public static final int ic_video_stop_record = 0x7f0802db;
  public static final int ic_video_unfold = 0x7f0802dc;
  public static final int ic_video_unfold_disable = 0x7f0802dd;
  public static final int ic_viola = 0x7f0802de;
  public static final int ic_violin = 0x7f0802df;
  public static final int ic_vip_btn_arrow = 0x7f0802e0;
  public static final int ic_vip_logo = 0x7f0802e1;
  public static final int ic_vip_tag = 0x7f0802e2;
  public static final int ic_wallet = 0x7f0802e3;
  public static final int ic_wechat = 0x7f0802e4;
  public static final int ic_wechat_logo_round = 0x7f0802e5;
  public static final int ic_wechat_share = 0x7f0802e6;
  public static final int ic_widget_clock_finish = 0x7f0802e7;
  public static final int ic_widget_clock_un_finish_evening = 0x7f0802e8;
  public static final int ic_widget_clock_un_finish_morning = 0x7f0802e9;
  /**
   * ic_zoomout_white, at 0x7f0802ea, closes the ic_ group.
   */
  public static final int ic_zoomout_white = 0x7f0802ea;
  /**
   * "ic_" sorts before "ico" and "ico_" before "icon" because '_' is lower than both 'o' and 'n';
   * this lone name therefore takes 0x7f0802eb.
   */
  public static final int ico_mine_gender_unselect = 0x7f0802eb;
  /**
   * The 15 icon_ names take 0x7f0802ec through 0x7f0802fa.
   */
  public static final int icon_background = 0x7f0802ec;
  public static final int icon_bell = 0x7f0802ed;
  public static final int icon_collect = 0x7f0802ee;
  public static final int icon_export = 0x7f0802ef;
  public static final int icon_feedback = 0x7f0802f0;
  public static final int icon_hands_normal = 0x7f0802f1;
  public static final int icon_hands_selected = 0x7f0802f2;
  public static final int icon_landscape = 0x7f0802f3;
  public static final int icon_lefthand_selected = 0x7f0802f4;
  public static final int icon_orange_warn = 0x7f0802f5;
  public static final int icon_pencil = 0x7f0802f6;
  public static final int icon_question = 0x7f0802f7;
  public static final int icon_righthand_selected = 0x7f0802f8;
  public static final int icon_share = 0x7f0802f9;
  public static final int icon_tuning_fork = 0x7f0802fa;
  public static final int iv_class_host_be_absent_avatar = 0x7f0802fb;
  /**
   * The nine jpush_ names take 0x7f0802fc through 0x7f080304, just after the single iv_ name at
   * 0x7f0802fb.
   */
  public static final int jpush_btn_blue_bg = 0x7f0802fc;
  public static final int jpush_btn_grey_bg = 0x7f0802fd;
  public static final int jpush_cancel_btn_bg = 0x7f0802fe;
  public static final int jpush_close = 0x7f0802ff;
  public static final int jpush_ic_richpush_actionbar_back = 0x7f080300;
  public static final int jpush_ic_richpush_actionbar_divider = 0x7f080301;
  public static final int jpush_interstitial_bg = 0x7f080302;
  public static final int jpush_richpush_btn_selector = 0x7f080303;
  public static final int jpush_richpush_progressbar = 0x7f080304;
  public static final int jverify_dialog_bg = 0x7f080305;
  public static final int kprogresshud_spinner = 0x7f080306;
  public static final int label_result_title = 0x7f080307;
  /**
   * The launch guides come in four pairs, each base name before its _bg form: launch_guide1 is
   * 0x7f080308, launch_guide1_bg is 0x7f080309, and launch_guide4_bg ends the run at 0x7f08030f.
   */
  public static final int launch_guide1 = 0x7f080308;
  public static final int launch_guide1_bg = 0x7f080309;
  public static final int launch_guide2 = 0x7f08030a;
  public static final int launch_guide2_bg = 0x7f08030b;
  public static final int launch_guide3 = 0x7f08030c;
  public static final int launch_guide3_bg = 0x7f08030d;
  public static final int launch_guide4 = 0x7f08030e;
  public static final int launch_guide4_bg = 0x7f08030f;
  /**
   * m3_ comes before material_ because the digit '3' sorts below the letter 'a'; the 11 m3_ names
   * take 0x7f080310 through 0x7f08031a.
   */
  public static final int m3_appbar_background = 0x7f080310;
  public static final int m3_avd_hide_password = 0x7f080311;
  public static final int m3_avd_show_password = 0x7f080312;
  public static final int m3_password_eye = 0x7f080313;
  public static final int m3_popupmenu_background_overlay = 0x7f080314;
  public static final int m3_radiobutton_ripple = 0x7f080315;
  public static final int m3_selection_control_ripple = 0x7f080316;
  public static final int m3_tabs_background = 0x7f080317;
  public static final int m3_tabs_line_indicator = 0x7f080318;
  public static final int m3_tabs_rounded_line_indicator = 0x7f080319;
  public static final int m3_tabs_transparent_background = 0x7f08031a;
  /**
   * The ten material_ names take 0x7f08031b through 0x7f080324.
   */
  public static final int material_cursor_drawable = 0x7f08031b;
  public static final int material_ic_calendar_black_24dp = 0x7f08031c;
  public static final int material_ic_clear_black_24dp = 0x7f08031d;
  public static final int material_ic_edit_black_24dp = 0x7f08031e;
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f08031f;
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f080320;
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f080321;
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f080322;
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f080323;
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f080324;
  /**
   * The 20 me_ names take 0x7f080325 through 0x7f080338; me_ precedes metronome_ because '_' sorts
   * below 't'.
   */
  public static final int me_default_avatar = 0x7f080325;
  public static final int me_gif_gift = 0x7f080326;
  public static final int me_icon_class_guide = 0x7f080327;
  public static final int me_icon_coupon = 0x7f080328;
  public static final int me_icon_creator = 0x7f080329;
  public static final int me_icon_diary = 0x7f08032a;
  public static final int me_icon_feedback = 0x7f08032b;
  public static final int me_icon_koc = 0x7f08032c;
  public static final int me_icon_orders = 0x7f08032d;
  public static final int me_icon_recommend = 0x7f08032e;
  public static final int me_icon_setting = 0x7f08032f;
  public static final int me_icon_student = 0x7f080330;
  public static final int me_icon_subject_info = 0x7f080331;
  public static final int me_icon_subscription = 0x7f080332;
  public static final int me_icon_teacher = 0x7f080333;
  /**
   * me_icon_vip is a prefix of me_icon_vip_expire, so it takes 0x7f080334 and the _expire form
   * takes 0x7f080335.
   */
  public static final int me_icon_vip = 0x7f080334;
  public static final int me_icon_vip_expire = 0x7f080335;
  public static final int me_vip_bg_expire = 0x7f080336;
  public static final int me_vip_bg_student = 0x7f080337;
  public static final int me_vip_bg_teacher = 0x7f080338;
  /**
   * The four metronome_ names order as ic_normal, ic_selected, origin_speed_bg,
   * origin_speed_bg_clicked, from 0x7f080339 to 0x7f08033c.
   */
  public static final int metronome_ic_normal = 0x7f080339;
  public static final int metronome_ic_selected = 0x7f08033a;
  public static final int metronome_origin_speed_bg = 0x7f08033b;
  public static final int metronome_origin_speed_bg_clicked = 0x7f08033c;
  public static final int microphone = 0x7f08033d;
  public static final int microphone_success = 0x7f08033e;
  /**
   * The six mp_ocr_ names take 0x7f08033f through 0x7f080344.
   */
  public static final int mp_ocr_ic_back_normal = 0x7f08033f;
  public static final int mp_ocr_ic_back_pressed = 0x7f080340;
  public static final int mp_ocr_ic_close = 0x7f080341;
  public static final int mp_ocr_ic_flash_off = 0x7f080342;
  public static final int mp_ocr_ic_flash_on = 0x7f080343;
  public static final int mp_ocr_selector_btn_back = 0x7f080344;
  /**
   * The 37 mtrl_ names take 0x7f080345 through 0x7f080369; "mp" sorts before "mt", so this group
   * follows the mp_ocr_ names.
   */
  public static final int mtrl_bottomsheet_drag_handle = 0x7f080345;
  /**
   * The checkbox names list the plain button first, then its compound forms in character order,
   * from 0x7f080346 to 0x7f08034f.
   */
  public static final int mtrl_checkbox_button = 0x7f080346;
  public static final int mtrl_checkbox_button_checked_unchecked = 0x7f080347;
  public static final int mtrl_checkbox_button_icon = 0x7f080348;
  public static final int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080349;
  public static final int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08034a;
  public static final int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08034b;
  public static final int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08034c;
  public static final int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08034d;
  public static final int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08034e;
  public static final int mtrl_checkbox_button_unchecked_checked = 0x7f08034f;
  public static final int mtrl_dialog_background = 0x7f080350;
  public static final int mtrl_dropdown_arrow = 0x7f080351;
  public static final int mtrl_ic_arrow_drop_down = 0x7f080352;
  public static final int mtrl_ic_arrow_drop_up = 0x7f080353;
  public static final int mtrl_ic_cancel = 0x7f080354;
  public static final int mtrl_ic_check_mark = 0x7f080355;
  public static final int mtrl_ic_checkbox_checked = 0x7f080356;
  public static final int mtrl_ic_checkbox_unchecked = 0x7f080357;
  public static final int mtrl_ic_error = 0x7f080358;
  public static final int mtrl_ic_indeterminate = 0x7f080359;
  public static final int mtrl_navigation_bar_item_background = 0x7f08035a;
  public static final int mtrl_popupmenu_background = 0x7f08035b;
  public static final int mtrl_popupmenu_background_overlay = 0x7f08035c;
  /**
   * The ten mtrl_switch_thumb names run from 0x7f08035d to 0x7f080366, with the bare name first
   * and the checked, pressed and unchecked forms after it.
   */
  public static final int mtrl_switch_thumb = 0x7f08035d;
  public static final int mtrl_switch_thumb_checked = 0x7f08035e;
  public static final int mtrl_switch_thumb_checked_pressed = 0x7f08035f;
  public static final int mtrl_switch_thumb_checked_unchecked = 0x7f080360;
  public static final int mtrl_switch_thumb_pressed = 0x7f080361;
  public static final int mtrl_switch_thumb_pressed_checked = 0x7f080362;
  public static final int mtrl_switch_thumb_pressed_unchecked = 0x7f080363;
  public static final int mtrl_switch_thumb_unchecked = 0x7f080364;
  public static final int mtrl_switch_thumb_unchecked_checked = 0x7f080365;
  public static final int mtrl_switch_thumb_unchecked_pressed = 0x7f080366;
  public static final int mtrl_switch_track = 0x7f080367;
  public static final int mtrl_switch_track_decoration = 0x7f080368;
  public static final int mtrl_tabs_default_indicator = 0x7f080369;
  /**
   * navigation_empty_icon, at 0x7f08036a, sorts ahead of network_ because "na" < "ne".
   */
  public static final int navigation_empty_icon = 0x7f08036a;
  /**
   * The six network_ names take 0x7f08036b through 0x7f080370;
   * network_detection_progressbar_drawable falls between "commonly" and "good" by letter order.
   */
  public static final int network_bad = 0x7f08036b;
  public static final int network_commonly = 0x7f08036c;
  public static final int network_detection_progressbar_drawable = 0x7f08036d;
  public static final int network_good = 0x7f08036e;
  public static final int network_poor = 0x7f08036f;
  public static final int network_very_bad = 0x7f080370;
  /**
   * The 12 notification_ names take 0x7f080371 through 0x7f08037c; notify_ follows because
   * "notifi" < "notify".
   */
  public static final int notification_action_background = 0x7f080371;
  public static final int notification_bg = 0x7f080372;
  public static final int notification_bg_low = 0x7f080373;
  public static final int notification_bg_low_normal = 0x7f080374;
  public static final int notification_bg_low_pressed = 0x7f080375;
  public static final int notification_bg_normal = 0x7f080376;
  public static final int notification_bg_normal_pressed = 0x7f080377;
  public static final int notification_icon_background = 0x7f080378;
  public static final int notification_oversize_large_icon_bg = 0x7f080379;
  public static final int notification_template_icon_bg = 0x7f08037a;
  public static final int notification_template_icon_low_bg = 0x7f08037b;
  public static final int notification_tile_bg = 0x7f08037c;
  public static final int notify_panel_notification_icon_bg = 0x7f08037d;
  /**
   * permission_ names (0x7f08037e, 0x7f08037f) come before permissionx_ names (0x7f080380 to
   * 0x7f080384) because '_' sorts below 'x'.
   */
  public static final int permission_all_success = 0x7f08037e;
  public static final int permission_success = 0x7f08037f;
  public static final int permissionx_default_dialog_bg = 0x7f080380;
  public static final int permissionx_ic_alert = 0x7f080381;
  public static final int permissionx_ic_install = 0x7f080382;
  public static final int permissionx_ic_notification = 0x7f080383;
  public static final int permissionx_ic_setting = 0x7f080384;
  public static final int pointer_left = 0x7f080385;
  public static final int pointer_right = 0x7f080386;
  /**
   * The six popup_ names take 0x7f080387 through 0x7f08038c; popup_window_ is last because "w"
   * follows "u" and "d".
   */
  public static final int popup_down_triangle_black_alpha_8 = 0x7f080387;
  public static final int popup_down_triangle_red = 0x7f080388;
  public static final int popup_up_triangle_blue = 0x7f080389;
  public static final int popup_up_triangle_blue_light = 0x7f08038a;
  public static final int popup_up_triangle_red = 0x7f08038b;
  public static final int popup_window_up_triangle_grey = 0x7f08038c;
  /**
   * The position names form two triples, student at 0x7f08038d to 0x7f08038f and teacher at
   * 0x7f080390 to 0x7f080392, each base name before _normal and _selected.
   */
  public static final int position_student = 0x7f08038d;
  public static final int position_student_normal = 0x7f08038e;
  public static final int position_student_selected = 0x7f08038f;
  public static final int position_teacher = 0x7f080390;
  public static final int position_teacher_normal = 0x7f080391;
  public static final int position_teacher_selected = 0x7f080392;
  /**
   * The four progress_ names take 0x7f080393 through 0x7f080396.
   */
  public static final int progress_drawable_horizontal = 0x7f080393;
  public static final int progress_error = 0x7f080394;
  public static final int progress_info = 0x7f080395;
  public static final int progress_succeed = 0x7f080396;
  public static final int purchase_vip_icon = 0x7f080397;
  /**
   * The eight record_ names take 0x7f080398 through 0x7f08039f; records_empty follows at
   * 0x7f0803a0 because '_' sorts below 's'.
   */
  public static final int record_detail_arrow_back_36px = 0x7f080398;
  public static final int record_detail_arrow_forward_36px = 0x7f080399;
  public static final int record_detail_arrow_play_36px = 0x7f08039a;
  public static final int record_detail_download_audio_btn = 0x7f08039b;
  public static final int record_item_bg = 0x7f08039c;
  public static final int record_play_fab_src = 0x7f08039d;
  public static final int record_result_hint_round = 0x7f08039e;
  public static final int record_result_hint_round_white = 0x7f08039f;
  public static final int records_empty = 0x7f0803a0;
  /**
   * sel_, select_ and selector_ fall in that order because '_' is lower than 'e' and then lower
   * than 'o'.
   */
  public static final int sel_dialog_single_back = 0x7f0803a1;
  public static final int sel_pay_channel = 0x7f0803a2;
  public static final int select_position_check_bg = 0x7f0803a3;
  public static final int selector_bg_sheet_instrument_tag = 0x7f0803a4;
  public static final int selector_color_white_to_gray = 0x7f0803a5;
  public static final int selector_login_send_code = 0x7f0803a6;
  /**
   * shape_, share_ and sheet_ follow one another by their fourth and third letters, from
   * 0x7f0803a7 to 0x7f0803ae.
   */
  public static final int shape_blue_circle = 0x7f0803a7;
  public static final int shape_sheet_intonation = 0x7f0803a8;
  public static final int shape_sheet_intonation_video = 0x7f0803a9;
  public static final int shape_white_circle = 0x7f0803aa;
  public static final int share_info_back = 0x7f0803ab;
  public static final int share_result_btn = 0x7f0803ac;
  public static final int sheet_practice_side_round = 0x7f0803ad;
  public static final int sheet_side_background = 0x7f0803ae;
  /**
   * sl_baseline_edit_24px, at 0x7f0803af, sorts after the sheet_ names because "sh" < "sl".
   */
  public static final int sl_baseline_edit_24px = 0x7f0803af;
  public static final int splash_page_control = 0x7f0803b0;
  public static final int splash_page_drag_indicator = 0x7f0803b1;
  public static final int stop_error = 0x7f0803b2;
  /**
   * The three switch names take 0x7f0803b3 through 0x7f0803b5; "btn" sorts before "instrument".
   */
  public static final int switch_btn_select = 0x7f0803b3;
  public static final int switch_btn_unselect = 0x7f0803b4;
  public static final int switch_instrument_page_controll = 0x7f0803b5;
  /**
   * test_ comes before text_ because 's' < 'x' at the third letter.
   */
  public static final int test_level_drawable = 0x7f0803b6;
  public static final int text_cursor_shape = 0x7f0803b7;
  /**
   * The seven toolbar_ names list customize first, then each hand form followed by its _warm form,
   * 0x7f0803b8 through 0x7f0803be.
   */
  public static final int toolbar_icon_customize = 0x7f0803b8;
  public static final int toolbar_icon_hands = 0x7f0803b9;
  public static final int toolbar_icon_hands_warm = 0x7f0803ba;
  public static final int toolbar_icon_lefthand = 0x7f0803bb;
  public static final int toolbar_icon_lefthand_warm = 0x7f0803bc;
  public static final int toolbar_icon_righthand = 0x7f0803bd;
  public static final int toolbar_icon_righthand_warm = 0x7f0803be;
  public static final int tooltip_frame_dark = 0x7f0803bf;
  public static final int tooltip_frame_light = 0x7f0803c0;
  /**
   * The 19 ucrop_ names take 0x7f0803c1 through 0x7f0803d3.
   */
  public static final int ucrop_crop = 0x7f0803c1;
  public static final int ucrop_ic_angle = 0x7f0803c2;
  public static final int ucrop_ic_crop = 0x7f0803c3;
  public static final int ucrop_ic_crop_unselected = 0x7f0803c4;
  public static final int ucrop_ic_cross = 0x7f0803c5;
  public static final int ucrop_ic_done = 0x7f0803c6;
  public static final int ucrop_ic_next = 0x7f0803c7;
  public static final int ucrop_ic_reset = 0x7f0803c8;
  public static final int ucrop_ic_rotate = 0x7f0803c9;
  public static final int ucrop_ic_rotate_unselected = 0x7f0803ca;
  public static final int ucrop_ic_scale = 0x7f0803cb;
  public static final int ucrop_ic_scale_unselected = 0x7f0803cc;
  public static final int ucrop_rotate = 0x7f0803cd;
  public static final int ucrop_scale = 0x7f0803ce;
  public static final int ucrop_shadow_upside = 0x7f0803cf;
  public static final int ucrop_vector_ic_crop = 0x7f0803d0;
  public static final int ucrop_vector_loader = 0x7f0803d1;
  public static final int ucrop_vector_loader_animated = 0x7f0803d2;
  public static final int ucrop_wrapper_controls_shape = 0x7f0803d3;
  /**
   * The 20 umcsdk_ names take 0x7f0803d4 through 0x7f0803e7.
   */
  public static final int umcsdk_check_image = 0x7f0803d4;
  public static final int umcsdk_dialog_loading = 0x7f0803d5;
  public static final int umcsdk_exception_bg = 0x7f0803d6;
  public static final int umcsdk_exception_icon = 0x7f0803d7;
  public static final int umcsdk_get_smscode_btn_bg = 0x7f0803d8;
  public static final int umcsdk_load_complete_w = 0x7f0803d9;
  public static final int umcsdk_load_dot_white = 0x7f0803da;
  public static final int umcsdk_loading = 0x7f0803db;
  public static final int umcsdk_login_btn_bg = 0x7f0803dc;
  public static final int umcsdk_login_btn_normal = 0x7f0803dd;
  public static final int umcsdk_login_btn_press = 0x7f0803de;
  public static final int umcsdk_login_btn_unable = 0x7f0803df;
  public static final int umcsdk_mobile_logo = 0x7f0803e0;
  public static final int umcsdk_return_bg = 0x7f0803e1;
  public static final int umcsdk_shape_input = 0x7f0803e2;
  public static final int umcsdk_sms_normal = 0x7f0803e3;
  public static final int umcsdk_sms_press = 0x7f0803e4;
  public static final int umcsdk_sms_unable = 0x7f0803e5;
  public static final int umcsdk_toast_bg = 0x7f0803e6;
  public static final int umcsdk_uncheck_image = 0x7f0803e7;
  /**
   * vector is 0x7f0803e8, which is 2131231720 in decimal.
   */
  public static final int vector = 0x7f0803e8;
  public static final int version_upgrade = 0x7f0803e9;
  /**
   * The five video_ names take 0x7f0803ea through 0x7f0803ee; thumb comes before thumb_normal and
   * thumb_pressed.
   */
  public static final int video_praise_selector = 0x7f0803ea;
  public static final int video_seek_progress = 0x7f0803eb;
  public static final int video_seek_thumb = 0x7f0803ec;
  public static final int video_seek_thumb_normal = 0x7f0803ed;
  public static final int video_seek_thumb_pressed = 0x7f0803ee;
  /**
   * This last field is 0x7f0803ef (2131231727), exactly 966 above the first, which matches 967
   * fields in a gap-free run.
   */
  public static final int zface_circle_bg = 0x7f0803ef;

  /**
   * The private constructor keeps other classes from making instances, and no code in the class
   * calls it, since all data is reached statically.
   */
  private R$drawable() {
  }
}
