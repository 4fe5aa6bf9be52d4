/*
 * Holds 908 public static final int constants whose values run without a gap from 0x7f070000 up to
 * 0x7f07038b, one value per name, listed in ASCII order of the names so that each value is one
 * higher than the one before it. Each field is a compile-time constant, so a class that refers to
 * one gets the literal number copied into its own compiled code. A value changed here therefore
 * reaches a caller only after that caller is recompiled. The class cannot be instantiated or
 * subclassed, so these fields are its only members for other code to use.
 */
package com.synotor.bluemango;

/**
 * A top-level class whose name contains a dollar sign, which Java allows in identifiers, so source
 * code must spell it exactly as R$dimen. Being final, it cannot be extended. Every field below is
 * public, static, final and set from an int literal, which makes each one a constant expression
 * that can also serve as a case label in a switch statement.
 */
public final class R$dimen {
  /**
   * The AU_ names come first because uppercase letters sort before lowercase ones in ASCII: 'A' is
   * 0x41 and 'a' is 0x61, so AU_DIVIDER_SPACE1 precedes abc_action_bar_content_inset_material.
   * This first field takes the base value 0x7f070000, and the five AU_ entries end at 0x7f070004.
   */
  public static final int AU_DIVIDER_SPACE1 = 0x7f070000;
  
  public static final int AU_HEIGHT4 = 0x7f070001;
  
  /**
   * Names are compared character by character, not by the numbers written inside them. After the
   * shared AU_SPACE, '1' (0x31) is less than '3' (0x33), so AU_SPACE12 gets 0x7f070002 and
   * AU_SPACE3 gets 0x7f070003, even though 12 is larger than 3.
   */
  public static final int AU_SPACE12 = 0x7f070002;
  
  public static final int AU_SPACE3 = 0x7f070003;
  
  public static final int AU_TEXT_SIZE4 = 0x7f070004;
  
  /**
   * The abc_ block runs from 0x7f070005 here to 0x7f070055 at
   * abc_text_size_title_material_toolbar. 0x55 minus 0x05 plus one is 81, which matches the 81
   * declarations, so the block has no gap. A value rises with the position of its name in sorted
   * order, not with any size the name mentions.
   */
  public static final int abc_action_bar_content_inset_material = 0x7f070005;
  
  /**
   * Both content_inset names share the prefix abc_action_bar_content_inset_. After it, 'm' of
   * material sorts before 'w' of with_nav, which puts them at 0x7f070005 and 0x7f070006 in that
   * order.
   */
  public static final int abc_action_bar_content_inset_with_nav = 0x7f070006;
  
  public static final int abc_action_bar_default_height_material = 0x7f070007;
  
  public static final int abc_action_bar_default_padding_end_material = 0x7f070008;
  
  public static final int abc_action_bar_default_padding_start_material = 0x7f070009;
  
  /**
   * abc_action_bar_elevation_material is 0x7f07000a, higher than
   * abc_action_bar_default_height_material at 0x7f070007, only because 'e' sorts after 'd'.
   * Neither number says anything about the height or elevation the names refer to.
   */
  public static final int abc_action_bar_elevation_material = 0x7f07000a;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 0x7f07000b;
  
  public static final int abc_action_bar_overflow_padding_end_material = 0x7f07000c;
  
  public static final int abc_action_bar_overflow_padding_start_material = 0x7f07000d;
  
  /**
   * stacked_max_height comes before stacked_tab_max_width because 'm' sorts before 't' after the
   * shared stacked_. That gives 0x7f07000e and 0x7f07000f.
   */
  public static final int abc_action_bar_stacked_max_height = 0x7f07000e;
  
  public static final int abc_action_bar_stacked_tab_max_width = 0x7f07000f;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f070010;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 0x7f070011;
  
  /**
   * Of the three action_button minimums, min_height comes first ('h' before 'w').
   * min_width_material comes before min_width_overflow_material because 'm' sorts before 'o', so
   * the run is 0x7f070012, 0x7f070013 and 0x7f070014.
   */
  public static final int abc_action_button_min_height_material = 0x7f070012;
  
  public static final int abc_action_button_min_width_material = 0x7f070013;
  
  public static final int abc_action_button_min_width_overflow_material = 0x7f070014;
  
  public static final int abc_alert_dialog_button_bar_height = 0x7f070015;
  
  public static final int abc_alert_dialog_button_dimen = 0x7f070016;
  
  public static final int abc_button_inset_horizontal_material = 0x7f070017;
  
  public static final int abc_button_inset_vertical_material = 0x7f070018;
  
  public static final int abc_button_padding_horizontal_material = 0x7f070019;
  
  public static final int abc_button_padding_vertical_material = 0x7f07001a;
  
  public static final int abc_cascading_menus_min_smallest_width = 0x7f07001b;
  
  /**
   * abc_config_prefDialogWidth keeps its mixed case. Java identifiers are case sensitive, so a
   * reference must use exactly this spelling to compile. Its value, 0x7f07001c, simply follows
   * abc_cascading_menus_min_smallest_width at 0x7f07001b.
   */
  public static final int abc_config_prefDialogWidth = 0x7f07001c;
  
  public static final int abc_control_corner_material = 0x7f07001d;
  
  public static final int abc_control_inset_material = 0x7f07001e;
  
  public static final int abc_control_padding_material = 0x7f07001f;
  
  public static final int abc_dialog_corner_radius_material = 0x7f070020;
  
  /**
   * The four fixed dialog sizes pair height and width with major and minor. Since 'a' sorts before
   * 'i', major precedes minor in each pair, giving height_major 0x7f070021, height_minor
   * 0x7f070022, width_major 0x7f070023 and width_minor 0x7f070024.
   */
  public static final int abc_dialog_fixed_height_major = 0x7f070021;
  
  public static final int abc_dialog_fixed_height_minor = 0x7f070022;
  
  public static final int abc_dialog_fixed_width_major = 0x7f070023;
  
  public static final int abc_dialog_fixed_width_minor = 0x7f070024;
  
  public static final int abc_dialog_list_padding_bottom_no_buttons = 0x7f070025;
  
  public static final int abc_dialog_list_padding_top_no_title = 0x7f070026;
  
  public static final int abc_dialog_min_width_major = 0x7f070027;
  
  public static final int abc_dialog_min_width_minor = 0x7f070028;
  
  public static final int abc_dialog_padding_material = 0x7f070029;
  
  public static final int abc_dialog_padding_top_material = 0x7f07002a;
  
  public static final int abc_dialog_title_divider_material = 0x7f07002b;
  
  /**
   * The dark and light disabled alphas sit side by side at 0x7f07002c and 0x7f07002d because 'd'
   * sorts before 'l'. The unprefixed disabled_alpha_material_dark and _light further down, at
   * 0x7f07009b and 0x7f07009c, are separate fields with different values despite the shared
   * ending.
   */
  public static final int abc_disabled_alpha_material_dark = 0x7f07002c;
  
  public static final int abc_disabled_alpha_material_light = 0x7f07002d;
  
  public static final int abc_dropdownitem_icon_width = 0x7f07002e;
  
  public static final int abc_dropdownitem_text_padding_left = 0x7f07002f;
  
  public static final int abc_dropdownitem_text_padding_right = 0x7f070030;
  
  public static final int abc_edit_text_inset_bottom_material = 0x7f070031;
  
  public static final int abc_edit_text_inset_horizontal_material = 0x7f070032;
  
  public static final int abc_edit_text_inset_top_material = 0x7f070033;
  
  public static final int abc_floating_window_z = 0x7f070034;
  
  public static final int abc_list_item_height_large_material = 0x7f070035;
  
  public static final int abc_list_item_height_material = 0x7f070036;
  
  public static final int abc_list_item_height_small_material = 0x7f070037;
  
  public static final int abc_list_item_padding_horizontal_material = 0x7f070038;
  
  public static final int abc_panel_menu_list_width = 0x7f070039;
  
  public static final int abc_progress_bar_height_material = 0x7f07003a;
  
  public static final int abc_search_view_preferred_height = 0x7f07003b;
  
  public static final int abc_search_view_preferred_width = 0x7f07003c;
  
  public static final int abc_seekbar_track_background_height_material = 0x7f07003d;
  
  public static final int abc_seekbar_track_progress_height_material = 0x7f07003e;
  
  public static final int abc_select_dialog_padding_start_material = 0x7f07003f;
  
  /**
   * The three star entries read big, medium, small in value order 0x7f070040, 0x7f070041,
   * 0x7f070042. That order comes from the letters b < m < s, not from the sizes the words suggest.
   */
  public static final int abc_star_big = 0x7f070040;
  
  public static final int abc_star_medium = 0x7f070041;
  
  public static final int abc_star_small = 0x7f070042;
  
  public static final int abc_switch_padding = 0x7f070043;
  
  /**
   * The abc_text_size_ run holds 18 fields from 0x7f070044 to 0x7f070055. Within it, display_1
   * through display_4 take 0x7f070048 to 0x7f07004b. Single digits there follow numeric order
   * because each name has just one digit in that position.
   */
  public static final int abc_text_size_body_1_material = 0x7f070044;
  
  public static final int abc_text_size_body_2_material = 0x7f070045;
  
  public static final int abc_text_size_button_material = 0x7f070046;
  
  public static final int abc_text_size_caption_material = 0x7f070047;
  
  public static final int abc_text_size_display_1_material = 0x7f070048;
  
  public static final int abc_text_size_display_2_material = 0x7f070049;
  
  public static final int abc_text_size_display_3_material = 0x7f07004a;
  
  public static final int abc_text_size_display_4_material = 0x7f07004b;
  
  public static final int abc_text_size_headline_material = 0x7f07004c;
  
  public static final int abc_text_size_large_material = 0x7f07004d;
  
  public static final int abc_text_size_medium_material = 0x7f07004e;
  
  public static final int abc_text_size_menu_header_material = 0x7f07004f;
  
  public static final int abc_text_size_menu_material = 0x7f070050;
  
  public static final int abc_text_size_small_material = 0x7f070051;
  
  public static final int abc_text_size_subhead_material = 0x7f070052;
  
  public static final int abc_text_size_subtitle_material_toolbar = 0x7f070053;
  
  /**
   * abc_text_size_title_material (0x7f070054) comes before abc_text_size_title_material_toolbar
   * (0x7f070055) because a name that is a prefix of another sorts first. The same rule sets
   * subtitle_material_toolbar at 0x7f070053 ahead of both, since "sub" sorts before "tit".
   */
  public static final int abc_text_size_title_material = 0x7f070054;
  
  public static final int abc_text_size_title_material_toolbar = 0x7f070055;
  
  /**
   * These five entries share one prefix and take 0x7f070056 through 0x7f07005a. Inside the run,
   * input_num_size precedes margin, which precedes the three longer names that follow, because 'i'
   * < 'm' < 't' at the first differing position.
   */
  public static final int alipay_face_input_num_size = 0x7f070056;
  
  public static final int alipay_face_margin = 0x7f070057;
  
  public static final int alipay_face_toyger_circle_surfaceview_height = 0x7f070058;
  
  public static final int alipay_face_toyger_circle_surfaceview_width = 0x7f070059;
  
  public static final int alipay_face_toyger_circle_tips_margin_top = 0x7f07005a;
  
  /**
   * Single entries fill the next two values: 0x7f07005b here and 0x7f07005c for
   * back_button_text_size. Nothing but the sort order of the names ties them to their neighbours.
   */
  public static final int appcompat_dialog_background_inset = 0x7f07005b;
  
  public static final int back_button_text_size = 0x7f07005c;
  
  /**
   * Three entries sharing one prefix take 0x7f07005d to 0x7f07005f. compat_inset_shadow sorts
   * before the two default_ names ('c' < 'd'), and default_elevation precedes default_radius ('e'
   * < 'r').
   */
  public static final int cardview_compat_inset_shadow = 0x7f07005d;
  
  public static final int cardview_default_elevation = 0x7f07005e;
  
  public static final int cardview_default_radius = 0x7f07005f;
  
  /**
   * clock_face_margin_start (0x7f070060) is a field of its own. It is unrelated in value to
   * material_clock_face_margin_top at 0x7f070242; the two names only sound alike and sort into
   * different places.
   */
  public static final int clock_face_margin_start = 0x7f070060;
  
  /**
   * The seven compat_ fields take 0x7f070061 to 0x7f070067. Several share their endings with abc_
   * fields; for example abc_button_inset_horizontal_material is 0x7f070017, while
   * compat_button_inset_horizontal_material is 0x7f070061. Choosing the wrong prefix therefore
   * yields a different constant, and the compiler cannot catch that.
   */
  public static final int compat_button_inset_horizontal_material = 0x7f070061;
  
  public static final int compat_button_inset_vertical_material = 0x7f070062;
  
  public static final int compat_button_padding_horizontal_material = 0x7f070063;
  
  public static final int compat_button_padding_vertical_material = 0x7f070064;
  
  public static final int compat_control_corner_material = 0x7f070065;
  
  public static final int compat_notification_large_icon_max_height = 0x7f070066;
  
  public static final int compat_notification_large_icon_max_width = 0x7f070067;
  
  /**
   * def_drawer_elevation (0x7f070068) sorts ahead of default_gap (0x7f070069). The two names split
   * at the fourth character, where '_' (0x5F) is less than 'a' (0x61). default_toolbar_height
   * follows at 0x7f07006a.
   */
  public static final int def_drawer_elevation = 0x7f070068;
  
  public static final int default_gap = 0x7f070069;
  
  public static final int default_toolbar_height = 0x7f07006a;
  
  /**
   * The design_ block has 48 fields, from 0x7f07006b here to design_textinput_caption_translate_y
   * at 0x7f07009a. 0x9a minus 0x6b plus one is 48, matching the count of declarations.
   */
  public static final int design_appbar_elevation = 0x7f07006b;
  
  /**
   * The twelve bottom_navigation entries run from 0x7f07006c to 0x7f070077. active_item_max_width
   * and active_item_min_width come before active_text_size because 'i' of item sorts before 't' of
   * text.
   */
  public static final int design_bottom_navigation_active_item_max_width = 0x7f07006c;
  
  public static final int design_bottom_navigation_active_item_min_width = 0x7f07006d;
  
  public static final int design_bottom_navigation_active_text_size = 0x7f07006e;
  
  public static final int design_bottom_navigation_elevation = 0x7f07006f;
  
  public static final int design_bottom_navigation_height = 0x7f070070;
  
  public static final int design_bottom_navigation_icon_size = 0x7f070071;
  
  public static final int design_bottom_navigation_item_max_width = 0x7f070072;
  
  public static final int design_bottom_navigation_item_min_width = 0x7f070073;
  
  public static final int design_bottom_navigation_label_padding = 0x7f070074;
  
  public static final int design_bottom_navigation_margin = 0x7f070075;
  
  public static final int design_bottom_navigation_shadow_height = 0x7f070076;
  
  public static final int design_bottom_navigation_text_size = 0x7f070077;
  
  /**
   * The three bottom_sheet entries take 0x7f070078 to 0x7f07007a, ordered elevation,
   * modal_elevation, peek_height_min by their first differing letters e < m < p. They come after
   * the bottom_navigation entries because 'n' sorts before 's'.
   */
  public static final int design_bottom_sheet_elevation = 0x7f070078;
  
  public static final int design_bottom_sheet_modal_elevation = 0x7f070079;
  
  public static final int design_bottom_sheet_peek_height_min = 0x7f07007a;
  
  /**
   * Seven fab entries run from 0x7f07007b to 0x7f070081. translation_z_hovered_focused precedes
   * translation_z_pressed ('h' < 'p'), and size_mini precedes size_normal ('m' < 'n').
   */
  public static final int design_fab_border_width = 0x7f07007b;
  
  public static final int design_fab_elevation = 0x7f07007c;
  
  public static final int design_fab_image_size = 0x7f07007d;
  
  public static final int design_fab_size_mini = 0x7f07007e;
  
  public static final int design_fab_size_normal = 0x7f07007f;
  
  public static final int design_fab_translation_z_hovered_focused = 0x7f070080;
  
  public static final int design_fab_translation_z_pressed = 0x7f070081;
  
  /**
   * Nine navigation entries span 0x7f070082 to 0x7f07008a. Every item_ name falls between
   * icon_size and max_width, since 'i' of item sorts after 'c' of icon and before 'm' of max.
   */
  public static final int design_navigation_elevation = 0x7f070082;
  
  public static final int design_navigation_icon_padding = 0x7f070083;
  
  public static final int design_navigation_icon_size = 0x7f070084;
  
  public static final int design_navigation_item_horizontal_padding = 0x7f070085;
  
  public static final int design_navigation_item_icon_padding = 0x7f070086;
  
  public static final int design_navigation_item_vertical_padding = 0x7f070087;
  
  public static final int design_navigation_max_width = 0x7f070088;
  
  public static final int design_navigation_padding_bottom = 0x7f070089;
  
  public static final int design_navigation_separator_vertical_padding = 0x7f07008a;
  
  /**
   * The eleven snackbar entries take 0x7f07008b to 0x7f070095.
   * design_snackbar_action_text_color_alpha (0x7f07008c) has namesakes in
   * m3_snackbar_action_text_color_alpha (0x7f07020b) and mtrl_snackbar_action_text_color_alpha
   * (0x7f07031e), three distinct constants with one shared ending.
   */
  public static final int design_snackbar_action_inline_max_width = 0x7f07008b;
  
  public static final int design_snackbar_action_text_color_alpha = 0x7f07008c;
  
  public static final int design_snackbar_background_corner_radius = 0x7f07008d;
  
  public static final int design_snackbar_elevation = 0x7f07008e;
  
  public static final int design_snackbar_extra_spacing_horizontal = 0x7f07008f;
  
  public static final int design_snackbar_max_width = 0x7f070090;
  
  public static final int design_snackbar_min_width = 0x7f070091;
  
  public static final int design_snackbar_padding_horizontal = 0x7f070092;
  
  public static final int design_snackbar_padding_vertical = 0x7f070093;
  
  /**
   * padding_vertical_2lines (0x7f070094) directly follows padding_vertical (0x7f070093), because
   * the shorter name is a prefix of the longer and so sorts first.
   */
  public static final int design_snackbar_padding_vertical_2lines = 0x7f070094;
  
  public static final int design_snackbar_text_size = 0x7f070095;
  
  /**
   * Four tab entries take 0x7f070096 to 0x7f070099. text_size precedes text_size_2line by the
   * prefix rule, and max_width precedes scrollable_min_width since 'm' < 's'.
   */
  public static final int design_tab_max_width = 0x7f070096;
  
  public static final int design_tab_scrollable_min_width = 0x7f070097;
  
  public static final int design_tab_text_size = 0x7f070098;
  
  public static final int design_tab_text_size_2line = 0x7f070099;
  
  public static final int design_textinput_caption_translate_y = 0x7f07009a;
  
  /**
   * These two unprefixed alphas, 0x7f07009b and 0x7f07009c, come after the design_ block because
   * "di" sorts after "de". They are separate from the abc_-prefixed pair with the same ending.
   */
  public static final int disabled_alpha_material_dark = 0x7f07009b;
  
  public static final int disabled_alpha_material_light = 0x7f07009c;
  
  /**
   * The exo_ block has 35 fields from 0x7f07009d to 0x7f0700bf, beginning with five error_message
   * entries at 0x7f07009d to 0x7f0700a1. 0xbf minus 0x9d plus one is 35, matching the count of
   * declarations.
   */
  public static final int exo_error_message_height = 0x7f07009d;
  
  public static final int exo_error_message_margin_bottom = 0x7f07009e;
  
  public static final int exo_error_message_text_padding_horizontal = 0x7f07009f;
  
  public static final int exo_error_message_text_padding_vertical = 0x7f0700a0;
  
  public static final int exo_error_message_text_size = 0x7f0700a1;
  
  /**
   * Five icon_ entries take 0x7f0700a2 to 0x7f0700a6. icon_padding precedes icon_padding_bottom by
   * the prefix rule, and icon_size precedes icon_text_size ('s' < 't').
   */
  public static final int exo_icon_horizontal_margin = 0x7f0700a2;
  
  public static final int exo_icon_padding = 0x7f0700a3;
  
  public static final int exo_icon_padding_bottom = 0x7f0700a4;
  
  public static final int exo_icon_size = 0x7f0700a5;
  
  public static final int exo_icon_text_size = 0x7f0700a6;
  
  public static final int exo_media_button_height = 0x7f0700a7;
  
  public static final int exo_media_button_width = 0x7f0700a8;
  
  /**
   * exo_setting_width (0x7f0700a9) comes before exo_settings_height (0x7f0700aa) even though it is
   * singular. After the shared "setting", '_' (0x5F) sorts before 's' (0x73), which places every
   * exo_settings_ field after it.
   */
  public static final int exo_setting_width = 0x7f0700a9;
  
  public static final int exo_settings_height = 0x7f0700aa;
  
  public static final int exo_settings_icon_size = 0x7f0700ab;
  
  public static final int exo_settings_main_text_size = 0x7f0700ac;
  
  public static final int exo_settings_offset = 0x7f0700ad;
  
  public static final int exo_settings_sub_text_size = 0x7f0700ae;
  
  public static final int exo_settings_text_height = 0x7f0700af;
  
  /**
   * Five small_icon entries take 0x7f0700b0 to 0x7f0700b4. height precedes horizontal_margin
   * because 'e' sorts before 'o' at the second letter.
   */
  public static final int exo_small_icon_height = 0x7f0700b0;
  
  public static final int exo_small_icon_horizontal_margin = 0x7f0700b1;
  
  public static final int exo_small_icon_padding_horizontal = 0x7f0700b2;
  
  public static final int exo_small_icon_padding_vertical = 0x7f0700b3;
  
  public static final int exo_small_icon_width = 0x7f0700b4;
  
  /**
   * The styled_ entries fill 0x7f0700b5 to 0x7f0700bf, the end of the exo_ block. Inside the run,
   * bottom_bar names precede controls, minimal_controls and progress, by b < c < m < p.
   */
  public static final int exo_styled_bottom_bar_height = 0x7f0700b5;
  
  public static final int exo_styled_bottom_bar_margin_top = 0x7f0700b6;
  
  public static final int exo_styled_bottom_bar_time_padding = 0x7f0700b7;
  
  public static final int exo_styled_controls_padding = 0x7f0700b8;
  
  public static final int exo_styled_minimal_controls_margin_bottom = 0x7f0700b9;
  
  public static final int exo_styled_progress_bar_height = 0x7f0700ba;
  
  public static final int exo_styled_progress_dragged_thumb_size = 0x7f0700bb;
  
  public static final int exo_styled_progress_enabled_thumb_size = 0x7f0700bc;
  
  public static final int exo_styled_progress_layout_height = 0x7f0700bd;
  
  public static final int exo_styled_progress_margin_bottom = 0x7f0700be;
  
  public static final int exo_styled_progress_touch_target_height = 0x7f0700bf;
  
  /**
   * Three fastscroll entries take 0x7f0700c0 to 0x7f0700c2. The four single entries after them, up
   * to height_menu_item at 0x7f0700c6, sit between here and the alpha entries purely by spelling.
   */
  public static final int fastscroll_default_thickness = 0x7f0700c0;
  
  public static final int fastscroll_margin = 0x7f0700c1;
  
  public static final int fastscroll_minimum_range = 0x7f0700c2;
  
  public static final int gallery_item_decoration = 0x7f0700c3;
  
  /**
   * half_share_avatar (0x7f0700c4) sorts under 'h'. It is unrelated in value to share_avatar at
   * 0x7f070360 because the whole name, not its ending, decides its place.
   */
  public static final int half_share_avatar = 0x7f0700c4;
  
  public static final int height_list_item = 0x7f0700c5;
  
  public static final int height_menu_item = 0x7f0700c6;
  
  /**
   * Seven alpha entries span 0x7f0700c7 to 0x7f0700cd: highlight colored, dark and light, then
   * hint and hint_pressed in dark and light. hint_alpha_ precedes hint_pressed_ since 'a' sorts
   * before 'p'.
   */
  public static final int highlight_alpha_material_colored = 0x7f0700c7;
  
  public static final int highlight_alpha_material_dark = 0x7f0700c8;
  
  public static final int highlight_alpha_material_light = 0x7f0700c9;
  
  public static final int hint_alpha_material_dark = 0x7f0700ca;
  
  public static final int hint_alpha_material_light = 0x7f0700cb;
  
  public static final int hint_pressed_alpha_material_dark = 0x7f0700cc;
  
  public static final int hint_pressed_alpha_material_light = 0x7f0700cd;
  
  /**
   * Three item_touch_helper entries take 0x7f0700ce to 0x7f0700d0. swipe_escape_max_velocity
   * precedes swipe_escape_velocity because 'm' sorts before 'v'.
   */
  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700ce;
  
  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700cf;
  
  public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700d0;
  
  /**
   * Three login entries take 0x7f0700d1 to 0x7f0700d3. first_btn_horizontal and first_btn_vertical
   * come before icon because 'f' sorts before 'i'.
   */
  public static final int login_first_btn_horizontal = 0x7f0700d1;
  
  public static final int login_first_btn_vertical = 0x7f0700d2;
  
  public static final int login_icon = 0x7f0700d3;
  
  /**
   * The m3_ block is the largest, with 362 fields from 0x7f0700d4 here to
   * m3_toolbar_text_size_title at 0x7f07023d. It sorts after login ('l' < 'm') and before
   * material_ because '3' (0x33) is less than 'a' (0x61). Its first seven alert_dialog entries run
   * to 0x7f0700da.
   */
  public static final int m3_alert_dialog_action_bottom_padding = 0x7f0700d4;
  
  public static final int m3_alert_dialog_action_top_padding = 0x7f0700d5;
  
  public static final int m3_alert_dialog_corner_size = 0x7f0700d6;
  
  public static final int m3_alert_dialog_elevation = 0x7f0700d7;
  
  public static final int m3_alert_dialog_icon_margin = 0x7f0700d8;
  
  public static final int m3_alert_dialog_icon_size = 0x7f0700d9;
  
  public static final int m3_alert_dialog_title_bottom_margin = 0x7f0700da;
  
  /**
   * Eight appbar entries take 0x7f0700db to 0x7f0700e2. scrim_height_trigger (0x7f0700dd) precedes
   * its _large and _medium forms by the prefix rule, and those follow at 0x7f0700de and 0x7f0700df
   * because 'l' < 'm'.
   */
  public static final int m3_appbar_expanded_title_margin_bottom = 0x7f0700db;
  
  public static final int m3_appbar_expanded_title_margin_horizontal = 0x7f0700dc;
  
  public static final int m3_appbar_scrim_height_trigger = 0x7f0700dd;
  
  public static final int m3_appbar_scrim_height_trigger_large = 0x7f0700de;
  
  public static final int m3_appbar_scrim_height_trigger_medium = 0x7f0700df;
  
  public static final int m3_appbar_size_compact = 0x7f0700e0;
  
  public static final int m3_appbar_size_large = 0x7f0700e1;
  
  public static final int m3_appbar_size_medium = 0x7f0700e2;
  
  /**
   * Eight badge entries run from 0x7f0700e3 to 0x7f0700ea. The plain names (horizontal_offset,
   * offset, size, vertical_offset) all come before the with_text_ names, because 'w' sorts after
   * 'h', 'o', 's' and 'v'.
   */
  public static final int m3_badge_horizontal_offset = 0x7f0700e3;
  
  public static final int m3_badge_offset = 0x7f0700e4;
  
  public static final int m3_badge_size = 0x7f0700e5;
  
  public static final int m3_badge_vertical_offset = 0x7f0700e6;
  
  public static final int m3_badge_with_text_horizontal_offset = 0x7f0700e7;
  
  public static final int m3_badge_with_text_offset = 0x7f0700e8;
  
  public static final int m3_badge_with_text_size = 0x7f0700e9;
  
  public static final int m3_badge_with_text_vertical_offset = 0x7f0700ea;
  
  /**
   * Six bottom_nav entries take 0x7f0700eb to 0x7f0700f0, and three bottom_sheet entries follow at
   * 0x7f0700f1 to 0x7f0700f3. "nav" sorts before "sheet" because 'n' < 's'.
   */
  public static final int m3_bottom_nav_item_active_indicator_height = 0x7f0700eb;
  
  public static final int m3_bottom_nav_item_active_indicator_margin_horizontal = 0x7f0700ec;
  
  public static final int m3_bottom_nav_item_active_indicator_width = 0x7f0700ed;
  
  public static final int m3_bottom_nav_item_padding_bottom = 0x7f0700ee;
  
  public static final int m3_bottom_nav_item_padding_top = 0x7f0700ef;
  
  public static final int m3_bottom_nav_min_height = 0x7f0700f0;
  
  public static final int m3_bottom_sheet_drag_handle_bottom_padding = 0x7f0700f1;
  
  public static final int m3_bottom_sheet_elevation = 0x7f0700f2;
  
  public static final int m3_bottom_sheet_modal_elevation = 0x7f0700f3;
  
  /**
   * m3_bottomappbar_ entries start at 0x7f0700f4, after every m3_bottom_sheet_ entry. After the
   * shared "m3_bottom", '_' (0x5F) sorts before 'a' (0x61), so all the underscore forms come
   * first. The six entries end at 0x7f0700f9.
   */
  public static final int m3_bottomappbar_fab_cradle_margin = 0x7f0700f4;
  
  public static final int m3_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f0700f5;
  
  public static final int m3_bottomappbar_fab_cradle_vertical_offset = 0x7f0700f6;
  
  public static final int m3_bottomappbar_fab_end_margin = 0x7f0700f7;
  
  public static final int m3_bottomappbar_height = 0x7f0700f8;
  
  public static final int m3_bottomappbar_horizontal_padding = 0x7f0700f9;
  
  /**
   * The 25 btn entries run from 0x7f0700fa to 0x7f070112. The value passes 0x7f0700ff and
   * continues at 0x7f070100 at m3_btn_icon_btn_padding_left, a carry into the next hex digit that
   * keeps the step of one.
   */
  public static final int m3_btn_dialog_btn_min_width = 0x7f0700fa;
  
  public static final int m3_btn_dialog_btn_spacing = 0x7f0700fb;
  
  public static final int m3_btn_disabled_elevation = 0x7f0700fc;
  
  public static final int m3_btn_disabled_translation_z = 0x7f0700fd;
  
  public static final int m3_btn_elevated_btn_elevation = 0x7f0700fe;
  
  public static final int m3_btn_elevation = 0x7f0700ff;
  
  public static final int m3_btn_icon_btn_padding_left = 0x7f070100;
  
  public static final int m3_btn_icon_btn_padding_right = 0x7f070101;
  
  public static final int m3_btn_icon_only_default_padding = 0x7f070102;
  
  public static final int m3_btn_icon_only_default_size = 0x7f070103;
  
  public static final int m3_btn_icon_only_icon_padding = 0x7f070104;
  
  public static final int m3_btn_icon_only_min_width = 0x7f070105;
  
  public static final int m3_btn_inset = 0x7f070106;
  
  public static final int m3_btn_max_width = 0x7f070107;
  
  public static final int m3_btn_padding_bottom = 0x7f070108;
  
  public static final int m3_btn_padding_left = 0x7f070109;
  
  public static final int m3_btn_padding_right = 0x7f07010a;
  
  public static final int m3_btn_padding_top = 0x7f07010b;
  
  public static final int m3_btn_stroke_size = 0x7f07010c;
  
  public static final int m3_btn_text_btn_icon_padding_left = 0x7f07010d;
  
  public static final int m3_btn_text_btn_icon_padding_right = 0x7f07010e;
  
  public static final int m3_btn_text_btn_padding_left = 0x7f07010f;
  
  public static final int m3_btn_text_btn_padding_right = 0x7f070110;
  
  public static final int m3_btn_translation_z_base = 0x7f070111;
  
  public static final int m3_btn_translation_z_hovered = 0x7f070112;
  
  /**
   * Nine card entries take 0x7f070113 to 0x7f07011b. The four elevated_ names (0x7f070115 to
   * 0x7f070118) come before elevation (0x7f070119): after the shared "elevat", 'e' sorts before
   * 'i'.
   */
  public static final int m3_card_disabled_z = 0x7f070113;
  
  public static final int m3_card_dragged_z = 0x7f070114;
  
  public static final int m3_card_elevated_disabled_z = 0x7f070115;
  
  public static final int m3_card_elevated_dragged_z = 0x7f070116;
  
  public static final int m3_card_elevated_elevation = 0x7f070117;
  
  public static final int m3_card_elevated_hovered_z = 0x7f070118;
  
  public static final int m3_card_elevation = 0x7f070119;
  
  public static final int m3_card_hovered_z = 0x7f07011a;
  
  public static final int m3_card_stroke_width = 0x7f07011b;
  
  /**
   * Six carousel entries take 0x7f07011c to 0x7f070121. small_item_size_max precedes
   * small_item_size_min ('a' < 'i'), so the maximum gets the lower value, 0x7f070120.
   */
  public static final int m3_carousel_debug_keyline_width = 0x7f07011c;
  
  public static final int m3_carousel_extra_small_item_size = 0x7f07011d;
  
  public static final int m3_carousel_gone_size = 0x7f07011e;
  
  public static final int m3_carousel_small_item_default_corner_size = 0x7f07011f;
  
  public static final int m3_carousel_small_item_size_max = 0x7f070120;
  
  public static final int m3_carousel_small_item_size_min = 0x7f070121;
  
  /**
   * Seven chip entries take 0x7f070122 to 0x7f070128, ahead of m3_comp_ because 'h' sorts before
   * 'o' after "m3_c".
   */
  public static final int m3_chip_checked_hovered_translation_z = 0x7f070122;
  
  public static final int m3_chip_corner_size = 0x7f070123;
  
  public static final int m3_chip_disabled_translation_z = 0x7f070124;
  
  public static final int m3_chip_dragged_translation_z = 0x7f070125;
  
  public static final int m3_chip_elevated_elevation = 0x7f070126;
  
  public static final int m3_chip_hovered_translation_z = 0x7f070127;
  
  public static final int m3_chip_icon_size = 0x7f070128;
  
  /**
   * The m3_comp_ run holds 166 fields from 0x7f070129 here to 0x7f0701ce at the last top_app_bar
   * entry. 0x1ce minus 0x129 plus one is 166. Component names sort by their first word, so
   * assist_chip, badge and bottom_app_bar lead it.
   */
  public static final int m3_comp_assist_chip_container_height = 0x7f070129;
  
  public static final int m3_comp_assist_chip_elevated_container_elevation = 0x7f07012a;
  
  public static final int m3_comp_assist_chip_flat_container_elevation = 0x7f07012b;
  
  public static final int m3_comp_assist_chip_flat_outline_width = 0x7f07012c;
  
  public static final int m3_comp_assist_chip_with_icon_icon_size = 0x7f07012d;
  
  public static final int m3_comp_badge_large_size = 0x7f07012e;
  
  public static final int m3_comp_badge_size = 0x7f07012f;
  
  public static final int m3_comp_bottom_app_bar_container_elevation = 0x7f070130;
  
  public static final int m3_comp_bottom_app_bar_container_height = 0x7f070131;
  
  public static final int m3_comp_checkbox_selected_disabled_container_opacity = 0x7f070132;
  
  public static final int m3_comp_circular_progress_indicator_active_indicator_width = 0x7f070133;
  
  public static final int m3_comp_divider_thickness = 0x7f070134;
  
  /**
   * elevated_button and elevated_card (0x7f070135 to 0x7f070138) come before extended_fab
   * (0x7f070139) because 'l' sorts before 'x' after "m3_comp_e".
   */
  public static final int m3_comp_elevated_button_container_elevation = 0x7f070135;
  
  public static final int m3_comp_elevated_button_disabled_container_elevation = 0x7f070136;
  
  public static final int m3_comp_elevated_card_container_elevation = 0x7f070137;
  
  public static final int m3_comp_elevated_card_icon_size = 0x7f070138;
  
  /**
   * Nine extended_fab_primary entries span 0x7f070139 to 0x7f070141. For each of focus, hover and
   * pressed, container_elevation sorts before state_layer_opacity ('c' < 's'). The two alternate,
   * for example focus container at 0x7f07013b and focus opacity at 0x7f07013c.
   */
  public static final int m3_comp_extended_fab_primary_container_elevation = 0x7f070139;
  
  public static final int m3_comp_extended_fab_primary_container_height = 0x7f07013a;
  
  public static final int m3_comp_extended_fab_primary_focus_container_elevation = 0x7f07013b;
  
  public static final int m3_comp_extended_fab_primary_focus_state_layer_opacity = 0x7f07013c;
  
  public static final int m3_comp_extended_fab_primary_hover_container_elevation = 0x7f07013d;
  
  public static final int m3_comp_extended_fab_primary_hover_state_layer_opacity = 0x7f07013e;
  
  public static final int m3_comp_extended_fab_primary_icon_size = 0x7f07013f;
  
  public static final int m3_comp_extended_fab_primary_pressed_container_elevation = 0x7f070140;
  
  public static final int m3_comp_extended_fab_primary_pressed_state_layer_opacity = 0x7f070141;
  
  /**
   * Twelve fab_primary entries run from 0x7f070142 to 0x7f07014d. icon_size (0x7f070147) precedes
   * large_container_height (0x7f070148) since 'i' < 'l', so the large and small variants do not
   * sit next to the base sizes.
   */
  public static final int m3_comp_fab_primary_container_elevation = 0x7f070142;
  
  public static final int m3_comp_fab_primary_container_height = 0x7f070143;
  
  public static final int m3_comp_fab_primary_focus_state_layer_opacity = 0x7f070144;
  
  public static final int m3_comp_fab_primary_hover_container_elevation = 0x7f070145;
  
  public static final int m3_comp_fab_primary_hover_state_layer_opacity = 0x7f070146;
  
  public static final int m3_comp_fab_primary_icon_size = 0x7f070147;
  
  public static final int m3_comp_fab_primary_large_container_height = 0x7f070148;
  
  public static final int m3_comp_fab_primary_large_icon_size = 0x7f070149;
  
  public static final int m3_comp_fab_primary_pressed_container_elevation = 0x7f07014a;
  
  public static final int m3_comp_fab_primary_pressed_state_layer_opacity = 0x7f07014b;
  
  public static final int m3_comp_fab_primary_small_container_height = 0x7f07014c;
  
  public static final int m3_comp_fab_primary_small_icon_size = 0x7f07014d;
  
  /**
   * The filled_ family spans autocomplete, button, card and text_field, from 0x7f07014e to
   * 0x7f070157. Its card opacities for dragged, focus, hover and pressed are split around
   * icon_size at 0x7f070155 because 'i' sorts between 'h' and 'p'.
   */
  public static final int m3_comp_filled_autocomplete_menu_container_elevation = 0x7f07014e;
  
  public static final int m3_comp_filled_button_container_elevation = 0x7f07014f;
  
  public static final int m3_comp_filled_button_with_icon_icon_size = 0x7f070150;
  
  public static final int m3_comp_filled_card_container_elevation = 0x7f070151;
  
  public static final int m3_comp_filled_card_dragged_state_layer_opacity = 0x7f070152;
  
  public static final int m3_comp_filled_card_focus_state_layer_opacity = 0x7f070153;
  
  public static final int m3_comp_filled_card_hover_state_layer_opacity = 0x7f070154;
  
  public static final int m3_comp_filled_card_icon_size = 0x7f070155;
  
  public static final int m3_comp_filled_card_pressed_state_layer_opacity = 0x7f070156;
  
  public static final int m3_comp_filled_text_field_disabled_active_indicator_opacity = 0x7f070157;
  
  public static final int m3_comp_filter_chip_container_height = 0x7f070158;
  
  public static final int m3_comp_filter_chip_elevated_container_elevation = 0x7f070159;
  
  public static final int m3_comp_filter_chip_flat_container_elevation = 0x7f07015a;
  
  public static final int m3_comp_filter_chip_flat_unselected_outline_width = 0x7f07015b;
  
  public static final int m3_comp_filter_chip_with_icon_icon_size = 0x7f07015c;
  
  public static final int m3_comp_input_chip_container_elevation = 0x7f07015d;
  
  public static final int m3_comp_input_chip_container_height = 0x7f07015e;
  
  public static final int m3_comp_input_chip_unselected_outline_width = 0x7f07015f;
  
  public static final int m3_comp_input_chip_with_avatar_avatar_size = 0x7f070160;
  
  public static final int m3_comp_input_chip_with_leading_icon_leading_icon_size = 0x7f070161;
  
  public static final int m3_comp_linear_progress_indicator_active_indicator_height = 0x7f070162;
  
  public static final int m3_comp_menu_container_elevation = 0x7f070163;
  
  /**
   * Eight navigation_bar entries take 0x7f070164 to 0x7f07016b, seven navigation_drawer entries
   * follow at 0x7f07016c to 0x7f070172, and five navigation_rail entries close at 0x7f070177. The
   * order bar < drawer < rail comes from b < d < r.
   */
  public static final int m3_comp_navigation_bar_active_indicator_height = 0x7f070164;
  
  public static final int m3_comp_navigation_bar_active_indicator_width = 0x7f070165;
  
  public static final int m3_comp_navigation_bar_container_elevation = 0x7f070166;
  
  public static final int m3_comp_navigation_bar_container_height = 0x7f070167;
  
  public static final int m3_comp_navigation_bar_focus_state_layer_opacity = 0x7f070168;
  
  public static final int m3_comp_navigation_bar_hover_state_layer_opacity = 0x7f070169;
  
  public static final int m3_comp_navigation_bar_icon_size = 0x7f07016a;
  
  public static final int m3_comp_navigation_bar_pressed_state_layer_opacity = 0x7f07016b;
  
  public static final int m3_comp_navigation_drawer_container_width = 0x7f07016c;
  
  public static final int m3_comp_navigation_drawer_focus_state_layer_opacity = 0x7f07016d;
  
  public static final int m3_comp_navigation_drawer_hover_state_layer_opacity = 0x7f07016e;
  
  public static final int m3_comp_navigation_drawer_icon_size = 0x7f07016f;
  
  public static final int m3_comp_navigation_drawer_modal_container_elevation = 0x7f070170;
  
  public static final int m3_comp_navigation_drawer_pressed_state_layer_opacity = 0x7f070171;
  
  public static final int m3_comp_navigation_drawer_standard_container_elevation = 0x7f070172;
  
  public static final int m3_comp_navigation_rail_active_indicator_height = 0x7f070173;
  
  public static final int m3_comp_navigation_rail_active_indicator_width = 0x7f070174;
  
  public static final int m3_comp_navigation_rail_container_elevation = 0x7f070175;
  
  public static final int m3_comp_navigation_rail_container_width = 0x7f070176;
  
  public static final int m3_comp_navigation_rail_icon_size = 0x7f070177;
  
  public static final int m3_comp_outlined_autocomplete_menu_container_elevation = 0x7f070178;
  
  public static final int m3_comp_outlined_button_disabled_outline_opacity = 0x7f070179;
  
  public static final int m3_comp_outlined_button_outline_width = 0x7f07017a;
  
  public static final int m3_comp_outlined_card_container_elevation = 0x7f07017b;
  
  public static final int m3_comp_outlined_card_disabled_outline_opacity = 0x7f07017c;
  
  public static final int m3_comp_outlined_card_icon_size = 0x7f07017d;
  
  public static final int m3_comp_outlined_card_outline_width = 0x7f07017e;
  
  public static final int m3_comp_outlined_icon_button_unselected_outline_width = 0x7f07017f;
  
  public static final int m3_comp_outlined_text_field_disabled_input_text_opacity = 0x7f070180;
  
  public static final int m3_comp_outlined_text_field_disabled_label_text_opacity = 0x7f070181;
  
  public static final int m3_comp_outlined_text_field_disabled_supporting_text_opacity = 0x7f070182;
  
  public static final int m3_comp_outlined_text_field_focus_outline_width = 0x7f070183;
  
  public static final int m3_comp_outlined_text_field_outline_width = 0x7f070184;
  
  /**
   * Nine primary_navigation_tab entries take 0x7f070185 to 0x7f07018d. The active_ names come
   * first, then divider_height, then inactive_, and with_icon last, following a < d < i < w.
   */
  public static final int m3_comp_primary_navigation_tab_active_focus_state_layer_opacity = 0x7f070185;
  
  public static final int m3_comp_primary_navigation_tab_active_hover_state_layer_opacity = 0x7f070186;
  
  public static final int m3_comp_primary_navigation_tab_active_indicator_height = 0x7f070187;
  
  public static final int m3_comp_primary_navigation_tab_active_pressed_state_layer_opacity = 0x7f070188;
  
  public static final int m3_comp_primary_navigation_tab_divider_height = 0x7f070189;
  
  public static final int m3_comp_primary_navigation_tab_inactive_focus_state_layer_opacity = 0x7f07018a;
  
  public static final int m3_comp_primary_navigation_tab_inactive_hover_state_layer_opacity = 0x7f07018b;
  
  public static final int m3_comp_primary_navigation_tab_inactive_pressed_state_layer_opacity = 0x7f07018c;
  
  public static final int m3_comp_primary_navigation_tab_with_icon_icon_size = 0x7f07018d;
  
  /**
   * Eight radio_button entries run from 0x7f07018e to 0x7f070195. The disabled pair precedes the
   * selected triple, which precedes the unselected triple (d < s < u).
   */
  public static final int m3_comp_radio_button_disabled_selected_icon_opacity = 0x7f07018e;
  
  public static final int m3_comp_radio_button_disabled_unselected_icon_opacity = 0x7f07018f;
  
  public static final int m3_comp_radio_button_selected_focus_state_layer_opacity = 0x7f070190;
  
  public static final int m3_comp_radio_button_selected_hover_state_layer_opacity = 0x7f070191;
  
  public static final int m3_comp_radio_button_selected_pressed_state_layer_opacity = 0x7f070192;
  
  public static final int m3_comp_radio_button_unselected_focus_state_layer_opacity = 0x7f070193;
  
  public static final int m3_comp_radio_button_unselected_hover_state_layer_opacity = 0x7f070194;
  
  public static final int m3_comp_radio_button_unselected_pressed_state_layer_opacity = 0x7f070195;
  
  /**
   * Five search_bar entries (0x7f070196 to 0x7f07019a) precede three search_view entries
   * (0x7f07019b to 0x7f07019d) because 'b' sorts before 'v'.
   */
  public static final int m3_comp_search_bar_avatar_size = 0x7f070196;
  
  public static final int m3_comp_search_bar_container_elevation = 0x7f070197;
  
  public static final int m3_comp_search_bar_container_height = 0x7f070198;
  
  public static final int m3_comp_search_bar_hover_state_layer_opacity = 0x7f070199;
  
  public static final int m3_comp_search_bar_pressed_state_layer_opacity = 0x7f07019a;
  
  public static final int m3_comp_search_view_container_elevation = 0x7f07019b;
  
  public static final int m3_comp_search_view_docked_header_container_height = 0x7f07019c;
  
  public static final int m3_comp_search_view_full_screen_header_container_height = 0x7f07019d;
  
  public static final int m3_comp_secondary_navigation_tab_active_indicator_height = 0x7f07019e;
  
  public static final int m3_comp_secondary_navigation_tab_focus_state_layer_opacity = 0x7f07019f;
  
  public static final int m3_comp_secondary_navigation_tab_hover_state_layer_opacity = 0x7f0701a0;
  
  public static final int m3_comp_secondary_navigation_tab_pressed_state_layer_opacity = 0x7f0701a1;
  
  /**
   * Five sheet entries take 0x7f0701a2 to 0x7f0701a6; bottom_ comes before side_. The four slider
   * entries after them end at 0x7f0701aa.
   */
  public static final int m3_comp_sheet_bottom_docked_modal_container_elevation = 0x7f0701a2;
  
  public static final int m3_comp_sheet_bottom_docked_standard_container_elevation = 0x7f0701a3;
  
  public static final int m3_comp_sheet_side_docked_container_width = 0x7f0701a4;
  
  public static final int m3_comp_sheet_side_docked_modal_container_elevation = 0x7f0701a5;
  
  public static final int m3_comp_sheet_side_docked_standard_container_elevation = 0x7f0701a6;
  
  public static final int m3_comp_slider_disabled_active_track_opacity = 0x7f0701a7;
  
  public static final int m3_comp_slider_disabled_handle_opacity = 0x7f0701a8;
  
  public static final int m3_comp_slider_disabled_inactive_track_opacity = 0x7f0701a9;
  
  public static final int m3_comp_slider_inactive_track_height = 0x7f0701aa;
  
  public static final int m3_comp_snackbar_container_elevation = 0x7f0701ab;
  
  public static final int m3_comp_suggestion_chip_container_height = 0x7f0701ac;
  
  public static final int m3_comp_suggestion_chip_elevated_container_elevation = 0x7f0701ad;
  
  public static final int m3_comp_suggestion_chip_flat_container_elevation = 0x7f0701ae;
  
  public static final int m3_comp_suggestion_chip_flat_outline_width = 0x7f0701af;
  
  public static final int m3_comp_suggestion_chip_with_leading_icon_leading_icon_size = 0x7f0701b0;
  
  /**
   * Thirteen switch entries span 0x7f0701b1 to 0x7f0701bd. track_height (0x7f0701b9) and
   * track_width (0x7f0701ba) fall between the selected_ and unselected_ names because s < t < u.
   */
  public static final int m3_comp_switch_disabled_selected_handle_opacity = 0x7f0701b1;
  
  public static final int m3_comp_switch_disabled_selected_icon_opacity = 0x7f0701b2;
  
  public static final int m3_comp_switch_disabled_track_opacity = 0x7f0701b3;
  
  public static final int m3_comp_switch_disabled_unselected_handle_opacity = 0x7f0701b4;
  
  public static final int m3_comp_switch_disabled_unselected_icon_opacity = 0x7f0701b5;
  
  public static final int m3_comp_switch_selected_focus_state_layer_opacity = 0x7f0701b6;
  
  public static final int m3_comp_switch_selected_hover_state_layer_opacity = 0x7f0701b7;
  
  public static final int m3_comp_switch_selected_pressed_state_layer_opacity = 0x7f0701b8;
  
  public static final int m3_comp_switch_track_height = 0x7f0701b9;
  
  public static final int m3_comp_switch_track_width = 0x7f0701ba;
  
  public static final int m3_comp_switch_unselected_focus_state_layer_opacity = 0x7f0701bb;
  
  public static final int m3_comp_switch_unselected_hover_state_layer_opacity = 0x7f0701bc;
  
  public static final int m3_comp_switch_unselected_pressed_state_layer_opacity = 0x7f0701bd;
  
  public static final int m3_comp_text_button_focus_state_layer_opacity = 0x7f0701be;
  
  public static final int m3_comp_text_button_hover_state_layer_opacity = 0x7f0701bf;
  
  public static final int m3_comp_text_button_pressed_state_layer_opacity = 0x7f0701c0;
  
  /**
   * time_input (0x7f0701c1) precedes the eight time_picker entries (0x7f0701c2 to 0x7f0701c9)
   * because 'i' sorts before 'p'.
   */
  public static final int m3_comp_time_input_time_input_field_focus_outline_width = 0x7f0701c1;
  
  public static final int m3_comp_time_picker_container_elevation = 0x7f0701c2;
  
  public static final int m3_comp_time_picker_period_selector_focus_state_layer_opacity = 0x7f0701c3;
  
  public static final int m3_comp_time_picker_period_selector_hover_state_layer_opacity = 0x7f0701c4;
  
  public static final int m3_comp_time_picker_period_selector_outline_width = 0x7f0701c5;
  
  public static final int m3_comp_time_picker_period_selector_pressed_state_layer_opacity = 0x7f0701c6;
  
  public static final int m3_comp_time_picker_time_selector_focus_state_layer_opacity = 0x7f0701c7;
  
  public static final int m3_comp_time_picker_time_selector_hover_state_layer_opacity = 0x7f0701c8;
  
  public static final int m3_comp_time_picker_time_selector_pressed_state_layer_opacity = 0x7f0701c9;
  
  /**
   * These five top_app_bar entries close the m3_comp_ run at 0x7f0701ce. small_container_height
   * precedes small_on_scroll_container_elevation since 'c' sorts before 'o'.
   */
  public static final int m3_comp_top_app_bar_large_container_height = 0x7f0701ca;
  
  public static final int m3_comp_top_app_bar_medium_container_height = 0x7f0701cb;
  
  public static final int m3_comp_top_app_bar_small_container_elevation = 0x7f0701cc;
  
  public static final int m3_comp_top_app_bar_small_container_height = 0x7f0701cd;
  
  public static final int m3_comp_top_app_bar_small_on_scroll_container_elevation = 0x7f0701ce;
  
  /**
   * After m3_comp_ the single m3_datepicker_elevation and m3_divider_heavy_thickness take
   * 0x7f0701cf and 0x7f0701d0, and six extended_fab entries follow to 0x7f0701d6.
   */
  public static final int m3_datepicker_elevation = 0x7f0701cf;
  
  public static final int m3_divider_heavy_thickness = 0x7f0701d0;
  
  public static final int m3_extended_fab_bottom_padding = 0x7f0701d1;
  
  public static final int m3_extended_fab_end_padding = 0x7f0701d2;
  
  public static final int m3_extended_fab_icon_padding = 0x7f0701d3;
  
  public static final int m3_extended_fab_min_height = 0x7f0701d4;
  
  public static final int m3_extended_fab_start_padding = 0x7f0701d5;
  
  public static final int m3_extended_fab_top_padding = 0x7f0701d6;
  
  /**
   * Four fab entries (0x7f0701d7 to 0x7f0701da) precede large_fab (0x7f0701db, 0x7f0701dc). These
   * m3_fab_ names sit apart from the m3_comp_fab_ entries at 0x7f070142 onward, so the two
   * families never share a value.
   */
  public static final int m3_fab_border_width = 0x7f0701d7;
  
  public static final int m3_fab_corner_size = 0x7f0701d8;
  
  public static final int m3_fab_translation_z_hovered_focused = 0x7f0701d9;
  
  public static final int m3_fab_translation_z_pressed = 0x7f0701da;
  
  public static final int m3_large_fab_max_image_size = 0x7f0701db;
  
  public static final int m3_large_fab_size = 0x7f0701dc;
  
  public static final int m3_menu_elevation = 0x7f0701dd;
  
  /**
   * The navigation entries run from drawer_layout_corner_size at 0x7f0701de through seven item
   * entries, two menu entries and nine rail entries ending at 0x7f0701f0.
   */
  public static final int m3_navigation_drawer_layout_corner_size = 0x7f0701de;
  
  public static final int m3_navigation_item_horizontal_padding = 0x7f0701df;
  
  public static final int m3_navigation_item_icon_padding = 0x7f0701e0;
  
  public static final int m3_navigation_item_shape_inset_bottom = 0x7f0701e1;
  
  public static final int m3_navigation_item_shape_inset_end = 0x7f0701e2;
  
  public static final int m3_navigation_item_shape_inset_start = 0x7f0701e3;
  
  public static final int m3_navigation_item_shape_inset_top = 0x7f0701e4;
  
  public static final int m3_navigation_item_vertical_padding = 0x7f0701e5;
  
  public static final int m3_navigation_menu_divider_horizontal_padding = 0x7f0701e6;
  
  public static final int m3_navigation_menu_headline_horizontal_padding = 0x7f0701e7;
  
  public static final int m3_navigation_rail_default_width = 0x7f0701e8;
  
  public static final int m3_navigation_rail_elevation = 0x7f0701e9;
  
  public static final int m3_navigation_rail_icon_size = 0x7f0701ea;
  
  public static final int m3_navigation_rail_item_active_indicator_height = 0x7f0701eb;
  
  public static final int m3_navigation_rail_item_active_indicator_margin_horizontal = 0x7f0701ec;
  
  public static final int m3_navigation_rail_item_active_indicator_width = 0x7f0701ed;
  
  public static final int m3_navigation_rail_item_min_height = 0x7f0701ee;
  
  public static final int m3_navigation_rail_item_padding_bottom = 0x7f0701ef;
  
  public static final int m3_navigation_rail_item_padding_top = 0x7f0701f0;
  
  /**
   * Five ripple alphas take 0x7f0701f1 to 0x7f0701f5. pressed_alpha precedes
   * selectable_pressed_alpha ('p' < 's').
   */
  public static final int m3_ripple_default_alpha = 0x7f0701f1;
  
  public static final int m3_ripple_focused_alpha = 0x7f0701f2;
  
  public static final int m3_ripple_hovered_alpha = 0x7f0701f3;
  
  public static final int m3_ripple_pressed_alpha = 0x7f0701f4;
  
  public static final int m3_ripple_selectable_pressed_alpha = 0x7f0701f5;
  
  /**
   * Eight searchbar entries (0x7f0701f6 to 0x7f0701fd) precede three searchview entries. The
   * searchview run crosses from 0x7f0701ff to 0x7f070200 at m3_searchview_height with the same
   * step of one.
   */
  public static final int m3_searchbar_elevation = 0x7f0701f6;
  
  public static final int m3_searchbar_height = 0x7f0701f7;
  
  public static final int m3_searchbar_margin_horizontal = 0x7f0701f8;
  
  public static final int m3_searchbar_margin_vertical = 0x7f0701f9;
  
  public static final int m3_searchbar_outlined_stroke_width = 0x7f0701fa;
  
  public static final int m3_searchbar_padding_start = 0x7f0701fb;
  
  public static final int m3_searchbar_text_margin_start_no_navigation_icon = 0x7f0701fc;
  
  public static final int m3_searchbar_text_size = 0x7f0701fd;
  
  public static final int m3_searchview_divider_size = 0x7f0701fe;
  
  public static final int m3_searchview_elevation = 0x7f0701ff;
  
  public static final int m3_searchview_height = 0x7f070200;
  
  /**
   * Four side_sheet entries take 0x7f070201 to 0x7f070204. They sort before simple_item at
   * 0x7f070205 because 'd' is less than 'm' after "si".
   */
  public static final int m3_side_sheet_margin_detached = 0x7f070201;
  
  public static final int m3_side_sheet_modal_elevation = 0x7f070202;
  
  public static final int m3_side_sheet_standard_elevation = 0x7f070203;
  
  public static final int m3_side_sheet_width = 0x7f070204;
  
  public static final int m3_simple_item_color_hovered_alpha = 0x7f070205;
  
  public static final int m3_simple_item_color_selected_alpha = 0x7f070206;
  
  /**
   * slider, small_fab and snackbar pairs follow one another from 0x7f070207 to 0x7f07020c in the
   * order sl < sm < sn.
   */
  public static final int m3_slider_inactive_track_height = 0x7f070207;
  
  public static final int m3_slider_thumb_elevation = 0x7f070208;
  
  public static final int m3_small_fab_max_image_size = 0x7f070209;
  
  public static final int m3_small_fab_size = 0x7f07020a;
  
  public static final int m3_snackbar_action_text_color_alpha = 0x7f07020b;
  
  public static final int m3_snackbar_margin = 0x7f07020c;
  
  /**
   * Six elevation levels take 0x7f07020d to 0x7f070212. Since each level has a single digit, text
   * order and numeric order agree, and level0 gets the lowest value.
   */
  public static final int m3_sys_elevation_level0 = 0x7f07020d;
  
  public static final int m3_sys_elevation_level1 = 0x7f07020e;
  
  public static final int m3_sys_elevation_level2 = 0x7f07020f;
  
  public static final int m3_sys_elevation_level3 = 0x7f070210;
  
  public static final int m3_sys_elevation_level4 = 0x7f070211;
  
  public static final int m3_sys_elevation_level5 = 0x7f070212;
  
  /**
   * The easing entries fill 36 values, 0x7f070213 to 0x7f070236: nine curve names, each with four
   * control entries in the order x1, x2, y1, y2. Within every curve x sorts before y and 1 before
   * 2, so the four values of a curve are consecutive.
   */
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x1 = 0x7f070213;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_x2 = 0x7f070214;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y1 = 0x7f070215;
  
  public static final int m3_sys_motion_easing_emphasized_accelerate_control_y2 = 0x7f070216;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x1 = 0x7f070217;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_x2 = 0x7f070218;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y1 = 0x7f070219;
  
  public static final int m3_sys_motion_easing_emphasized_decelerate_control_y2 = 0x7f07021a;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_x1 = 0x7f07021b;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_x2 = 0x7f07021c;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_y1 = 0x7f07021d;
  
  public static final int m3_sys_motion_easing_legacy_accelerate_control_y2 = 0x7f07021e;
  
  /**
   * legacy_control_ (0x7f07021f to 0x7f070222) sits between legacy_accelerate_ and
   * legacy_decelerate_, because after "legacy_" 'a' < 'c' < 'd'. The standard_ curves later follow
   * the same pattern.
   */
  public static final int m3_sys_motion_easing_legacy_control_x1 = 0x7f07021f;
  
  public static final int m3_sys_motion_easing_legacy_control_x2 = 0x7f070220;
  
  public static final int m3_sys_motion_easing_legacy_control_y1 = 0x7f070221;
  
  public static final int m3_sys_motion_easing_legacy_control_y2 = 0x7f070222;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_x1 = 0x7f070223;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_x2 = 0x7f070224;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_y1 = 0x7f070225;
  
  public static final int m3_sys_motion_easing_legacy_decelerate_control_y2 = 0x7f070226;
  
  public static final int m3_sys_motion_easing_linear_control_x1 = 0x7f070227;
  
  public static final int m3_sys_motion_easing_linear_control_x2 = 0x7f070228;
  
  public static final int m3_sys_motion_easing_linear_control_y1 = 0x7f070229;
  
  public static final int m3_sys_motion_easing_linear_control_y2 = 0x7f07022a;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_x1 = 0x7f07022b;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_x2 = 0x7f07022c;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_y1 = 0x7f07022d;
  
  public static final int m3_sys_motion_easing_standard_accelerate_control_y2 = 0x7f07022e;
  
  public static final int m3_sys_motion_easing_standard_control_x1 = 0x7f07022f;
  
  public static final int m3_sys_motion_easing_standard_control_x2 = 0x7f070230;
  
  public static final int m3_sys_motion_easing_standard_control_y1 = 0x7f070231;
  
  public static final int m3_sys_motion_easing_standard_control_y2 = 0x7f070232;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_x1 = 0x7f070233;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_x2 = 0x7f070234;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_y1 = 0x7f070235;
  
  public static final int m3_sys_motion_easing_standard_decelerate_control_y2 = 0x7f070236;
  
  /**
   * Four state_layer opacities take 0x7f070237 to 0x7f07023a in the order dragged, focus, hover,
   * pressed (d < f < h < p).
   */
  public static final int m3_sys_state_dragged_state_layer_opacity = 0x7f070237;
  
  public static final int m3_sys_state_focus_state_layer_opacity = 0x7f070238;
  
  public static final int m3_sys_state_hover_state_layer_opacity = 0x7f070239;
  
  public static final int m3_sys_state_pressed_state_layer_opacity = 0x7f07023a;
  
  /**
   * Two timepicker entries and m3_toolbar_text_size_title, at 0x7f07023b to 0x7f07023d, end the
   * m3_ block.
   */
  public static final int m3_timepicker_display_stroke_width = 0x7f07023b;
  
  public static final int m3_timepicker_window_elevation = 0x7f07023c;
  
  public static final int m3_toolbar_text_size_title = 0x7f07023d;
  
  /**
   * The material_ block has 37 fields from 0x7f07023e to 0x7f070262. bottom_sheet_max_width opens
   * it since 'b' sorts before the 'c' of clock and cursor.
   */
  public static final int material_bottom_sheet_max_width = 0x7f07023e;
  
  /**
   * Thirteen clock entries span 0x7f07023f to 0x7f07024b. material_clock_size comes last, after
   * period_toggle_width at 0x7f07024a, because 's' sorts after 'p', although its name is the
   * shortest.
   */
  public static final int material_clock_display_height = 0x7f07023f;
  
  public static final int material_clock_display_padding = 0x7f070240;
  
  public static final int material_clock_display_width = 0x7f070241;
  
  public static final int material_clock_face_margin_top = 0x7f070242;
  
  public static final int material_clock_hand_center_dot_radius = 0x7f070243;
  
  public static final int material_clock_hand_padding = 0x7f070244;
  
  public static final int material_clock_hand_stroke_width = 0x7f070245;
  
  public static final int material_clock_number_text_size = 0x7f070246;
  
  public static final int material_clock_period_toggle_height = 0x7f070247;
  
  public static final int material_clock_period_toggle_horizontal_gap = 0x7f070248;
  
  public static final int material_clock_period_toggle_vertical_gap = 0x7f070249;
  
  public static final int material_clock_period_toggle_width = 0x7f07024a;
  
  public static final int material_clock_size = 0x7f07024b;
  
  public static final int material_cursor_inset = 0x7f07024c;
  
  public static final int material_cursor_width = 0x7f07024d;
  
  public static final int material_divider_thickness = 0x7f07024e;
  
  /**
   * Four emphasis entries take 0x7f07024f to 0x7f070252. disabled precedes disabled_background by
   * the prefix rule.
   */
  public static final int material_emphasis_disabled = 0x7f07024f;
  
  public static final int material_emphasis_disabled_background = 0x7f070250;
  
  public static final int material_emphasis_high_type = 0x7f070251;
  
  public static final int material_emphasis_medium = 0x7f070252;
  
  /**
   * The font_1_3 and font_2_0 entries split into filled_edittext_ and box_collapsed_ families.
   * filled_ names come before font_ ones ('i' < 'o'), so 0x7f070253 to 0x7f070256 are the edittext
   * paddings and 0x7f070257 and 0x7f070258 are the box paddings.
   */
  public static final int material_filled_edittext_font_1_3_padding_bottom = 0x7f070253;
  
  public static final int material_filled_edittext_font_1_3_padding_top = 0x7f070254;
  
  public static final int material_filled_edittext_font_2_0_padding_bottom = 0x7f070255;
  
  public static final int material_filled_edittext_font_2_0_padding_top = 0x7f070256;
  
  public static final int material_font_1_3_box_collapsed_padding_top = 0x7f070257;
  
  public static final int material_font_2_0_box_collapsed_padding_top = 0x7f070258;
  
  public static final int material_helper_text_default_padding_top = 0x7f070259;
  
  public static final int material_helper_text_font_1_3_padding_horizontal = 0x7f07025a;
  
  public static final int material_helper_text_font_1_3_padding_top = 0x7f07025b;
  
  public static final int material_input_text_to_prefix_suffix_padding = 0x7f07025c;
  
  public static final int material_textinput_default_width = 0x7f07025d;
  
  public static final int material_textinput_max_width = 0x7f07025e;
  
  public static final int material_textinput_min_width = 0x7f07025f;
  
  /**
   * time_picker_ names (0x7f070260, 0x7f070261) sort before timepicker_ (0x7f070262) because '_'
   * (0x5F) is less than 'p' (0x70).
   */
  public static final int material_time_picker_minimum_screen_height = 0x7f070260;
  
  public static final int material_time_picker_minimum_screen_width = 0x7f070261;
  
  public static final int material_timepicker_dialog_buttons_margin_top = 0x7f070262;
  
  /**
   * Three me_common entries (0x7f070263 to 0x7f070265) come before the metronome ones. After "me",
   * '_' sorts before 't'.
   */
  public static final int me_common_font = 0x7f070263;
  
  public static final int me_common_pad1 = 0x7f070264;
  
  public static final int me_common_pad2 = 0x7f070265;
  
  /**
   * Ten metronome entries take 0x7f070266 to 0x7f07026f. origin_font, origin_h, origin_ms and
   * origin_w follow f < h < m < w.
   */
  public static final int metronome_origin_font = 0x7f070266;
  
  public static final int metronome_origin_h = 0x7f070267;
  
  public static final int metronome_origin_ms = 0x7f070268;
  
  public static final int metronome_origin_w = 0x7f070269;
  
  public static final int metronome_play_size = 0x7f07026a;
  
  public static final int metronome_sign_m = 0x7f07026b;
  
  public static final int metronome_sign_size = 0x7f07026c;
  
  public static final int metronome_speed_font = 0x7f07026d;
  
  public static final int metronome_speed_title_font = 0x7f07026e;
  
  public static final int metronome_speed_title_m = 0x7f07026f;
  
  /**
   * Five mp_ocr entries take 0x7f070270 to 0x7f070274. The uppercase AU_ names come before common_
   * because 'A' (0x41) sorts before 'c' (0x63).
   */
  public static final int mp_ocr_AU_MARGIN_UNIVERSAL = 0x7f070270;
  
  public static final int mp_ocr_AU_SPACE12 = 0x7f070271;
  
  public static final int mp_ocr_AU_TEXTSIZE5 = 0x7f070272;
  
  /**
   * common_dimen_118dp (0x7f070273) precedes common_dimen_4px (0x7f070274) because '1' sorts
   * before '4' as text. The numbers in the names play no part in the order.
   */
  public static final int mp_ocr_common_dimen_118dp = 0x7f070273;
  
  public static final int mp_ocr_common_dimen_4px = 0x7f070274;
  
  /**
   * The mtrl_ block has 196 fields from 0x7f070275 to 0x7f070338. It follows mp_ocr because 'p'
   * sorts before 't' after "m". Its first five entries are alert_dialog insets.
   */
  public static final int mtrl_alert_dialog_background_inset_bottom = 0x7f070275;
  
  public static final int mtrl_alert_dialog_background_inset_end = 0x7f070276;
  
  public static final int mtrl_alert_dialog_background_inset_start = 0x7f070277;
  
  public static final int mtrl_alert_dialog_background_inset_top = 0x7f070278;
  
  public static final int mtrl_alert_dialog_picker_background_inset = 0x7f070279;
  
  /**
   * Eight badge entries take 0x7f07027a to 0x7f070281. The toolbar_action_menu_item offsets fall
   * between text_size and with_text_size since 't' < 'w'.
   */
  public static final int mtrl_badge_horizontal_edge_offset = 0x7f07027a;
  
  public static final int mtrl_badge_long_text_horizontal_padding = 0x7f07027b;
  
  public static final int mtrl_badge_size = 0x7f07027c;
  
  public static final int mtrl_badge_text_horizontal_edge_offset = 0x7f07027d;
  
  public static final int mtrl_badge_text_size = 0x7f07027e;
  
  public static final int mtrl_badge_toolbar_action_menu_item_horizontal_offset = 0x7f07027f;
  
  public static final int mtrl_badge_toolbar_action_menu_item_vertical_offset = 0x7f070280;
  
  public static final int mtrl_badge_with_text_size = 0x7f070281;
  
  /**
   * mtrl_bottomappbar_fabOffsetEndMode (0x7f070282) precedes mtrl_bottomappbar_fab_bottom_margin
   * (0x7f070283). After "fab", uppercase 'O' (0x4F) sorts before '_' (0x5F).
   */
  public static final int mtrl_bottomappbar_fabOffsetEndMode = 0x7f070282;
  
  public static final int mtrl_bottomappbar_fab_bottom_margin = 0x7f070283;
  
  public static final int mtrl_bottomappbar_fab_cradle_margin = 0x7f070284;
  
  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 0x7f070285;
  
  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 0x7f070286;
  
  public static final int mtrl_bottomappbar_height = 0x7f070287;
  
  /**
   * Twenty-four btn entries span 0x7f070288 to 0x7f07029f. mtrl_btn_z closes the run because 'z'
   * sorts after every other letter used here.
   */
  public static final int mtrl_btn_corner_radius = 0x7f070288;
  
  public static final int mtrl_btn_dialog_btn_min_width = 0x7f070289;
  
  public static final int mtrl_btn_disabled_elevation = 0x7f07028a;
  
  public static final int mtrl_btn_disabled_z = 0x7f07028b;
  
  public static final int mtrl_btn_elevation = 0x7f07028c;
  
  public static final int mtrl_btn_focused_z = 0x7f07028d;
  
  public static final int mtrl_btn_hovered_z = 0x7f07028e;
  
  public static final int mtrl_btn_icon_btn_padding_left = 0x7f07028f;
  
  public static final int mtrl_btn_icon_padding = 0x7f070290;
  
  public static final int mtrl_btn_inset = 0x7f070291;
  
  public static final int mtrl_btn_letter_spacing = 0x7f070292;
  
  public static final int mtrl_btn_max_width = 0x7f070293;
  
  public static final int mtrl_btn_padding_bottom = 0x7f070294;
  
  public static final int mtrl_btn_padding_left = 0x7f070295;
  
  public static final int mtrl_btn_padding_right = 0x7f070296;
  
  public static final int mtrl_btn_padding_top = 0x7f070297;
  
  public static final int mtrl_btn_pressed_z = 0x7f070298;
  
  public static final int mtrl_btn_snackbar_margin_horizontal = 0x7f070299;
  
  public static final int mtrl_btn_stroke_size = 0x7f07029a;
  
  public static final int mtrl_btn_text_btn_icon_padding = 0x7f07029b;
  
  public static final int mtrl_btn_text_btn_padding_left = 0x7f07029c;
  
  public static final int mtrl_btn_text_btn_padding_right = 0x7f07029d;
  
  public static final int mtrl_btn_text_size = 0x7f07029e;
  
  public static final int mtrl_btn_z = 0x7f07029f;
  
  /**
   * Forty-two calendar entries run from 0x7f0702a0 to 0x7f0702c9. 0x2c9 minus 0x2a0 plus one is
   * 42. The year_ names come last since 'y' sorts after action, day, header, month, navigation,
   * selection, text and title.
   */
  public static final int mtrl_calendar_action_confirm_button_min_width = 0x7f0702a0;
  
  public static final int mtrl_calendar_action_height = 0x7f0702a1;
  
  public static final int mtrl_calendar_action_padding = 0x7f0702a2;
  
  public static final int mtrl_calendar_bottom_padding = 0x7f0702a3;
  
  public static final int mtrl_calendar_content_padding = 0x7f0702a4;
  
  public static final int mtrl_calendar_day_corner = 0x7f0702a5;
  
  public static final int mtrl_calendar_day_height = 0x7f0702a6;
  
  public static final int mtrl_calendar_day_horizontal_padding = 0x7f0702a7;
  
  public static final int mtrl_calendar_day_today_stroke = 0x7f0702a8;
  
  public static final int mtrl_calendar_day_vertical_padding = 0x7f0702a9;
  
  public static final int mtrl_calendar_day_width = 0x7f0702aa;
  
  public static final int mtrl_calendar_days_of_week_height = 0x7f0702ab;
  
  public static final int mtrl_calendar_dialog_background_inset = 0x7f0702ac;
  
  public static final int mtrl_calendar_header_content_padding = 0x7f0702ad;
  
  public static final int mtrl_calendar_header_content_padding_fullscreen = 0x7f0702ae;
  
  public static final int mtrl_calendar_header_divider_thickness = 0x7f0702af;
  
  public static final int mtrl_calendar_header_height = 0x7f0702b0;
  
  public static final int mtrl_calendar_header_height_fullscreen = 0x7f0702b1;
  
  public static final int mtrl_calendar_header_selection_line_height = 0x7f0702b2;
  
  public static final int mtrl_calendar_header_text_padding = 0x7f0702b3;
  
  public static final int mtrl_calendar_header_toggle_margin_bottom = 0x7f0702b4;
  
  public static final int mtrl_calendar_header_toggle_margin_top = 0x7f0702b5;
  
  public static final int mtrl_calendar_landscape_header_width = 0x7f0702b6;
  
  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 0x7f0702b7;
  
  public static final int mtrl_calendar_month_horizontal_padding = 0x7f0702b8;
  
  public static final int mtrl_calendar_month_vertical_padding = 0x7f0702b9;
  
  public static final int mtrl_calendar_navigation_bottom_padding = 0x7f0702ba;
  
  public static final int mtrl_calendar_navigation_height = 0x7f0702bb;
  
  public static final int mtrl_calendar_navigation_top_padding = 0x7f0702bc;
  
  public static final int mtrl_calendar_pre_l_text_clip_padding = 0x7f0702bd;
  
  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 0x7f0702be;
  
  public static final int mtrl_calendar_selection_text_baseline_to_bottom = 0x7f0702bf;
  
  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 0x7f0702c0;
  
  public static final int mtrl_calendar_selection_text_baseline_to_top = 0x7f0702c1;
  
  public static final int mtrl_calendar_text_input_padding_top = 0x7f0702c2;
  
  public static final int mtrl_calendar_title_baseline_to_top = 0x7f0702c3;
  
  public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 0x7f0702c4;
  
  public static final int mtrl_calendar_year_corner = 0x7f0702c5;
  
  public static final int mtrl_calendar_year_height = 0x7f0702c6;
  
  public static final int mtrl_calendar_year_horizontal_padding = 0x7f0702c7;
  
  public static final int mtrl_calendar_year_vertical_padding = 0x7f0702c8;
  
  public static final int mtrl_calendar_year_width = 0x7f0702c9;
  
  /**
   * Six card entries take 0x7f0702ca to 0x7f0702cf, followed by two chip entries and three
   * exposed_dropdown_menu entries ending at 0x7f0702d4.
   */
  public static final int mtrl_card_checked_icon_margin = 0x7f0702ca;
  
  public static final int mtrl_card_checked_icon_size = 0x7f0702cb;
  
  public static final int mtrl_card_corner_radius = 0x7f0702cc;
  
  public static final int mtrl_card_dragged_z = 0x7f0702cd;
  
  public static final int mtrl_card_elevation = 0x7f0702ce;
  
  public static final int mtrl_card_spacing = 0x7f0702cf;
  
  public static final int mtrl_chip_pressed_translation_z = 0x7f0702d0;
  
  public static final int mtrl_chip_text_size = 0x7f0702d1;
  
  public static final int mtrl_exposed_dropdown_menu_popup_elevation = 0x7f0702d2;
  
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 0x7f0702d3;
  
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 0x7f0702d4;
  
  /**
   * Sixteen extended_fab entries take 0x7f0702d5 to 0x7f0702e4. end_padding precedes
   * end_padding_icon and start_padding precedes start_padding_icon by the prefix rule.
   */
  public static final int mtrl_extended_fab_bottom_padding = 0x7f0702d5;
  
  public static final int mtrl_extended_fab_disabled_elevation = 0x7f0702d6;
  
  public static final int mtrl_extended_fab_disabled_translation_z = 0x7f0702d7;
  
  public static final int mtrl_extended_fab_elevation = 0x7f0702d8;
  
  public static final int mtrl_extended_fab_end_padding = 0x7f0702d9;
  
  public static final int mtrl_extended_fab_end_padding_icon = 0x7f0702da;
  
  public static final int mtrl_extended_fab_icon_size = 0x7f0702db;
  
  public static final int mtrl_extended_fab_icon_text_spacing = 0x7f0702dc;
  
  public static final int mtrl_extended_fab_min_height = 0x7f0702dd;
  
  public static final int mtrl_extended_fab_min_width = 0x7f0702de;
  
  public static final int mtrl_extended_fab_start_padding = 0x7f0702df;
  
  public static final int mtrl_extended_fab_start_padding_icon = 0x7f0702e0;
  
  public static final int mtrl_extended_fab_top_padding = 0x7f0702e1;
  
  public static final int mtrl_extended_fab_translation_z_base = 0x7f0702e2;
  
  public static final int mtrl_extended_fab_translation_z_hovered_focused = 0x7f0702e3;
  
  public static final int mtrl_extended_fab_translation_z_pressed = 0x7f0702e4;
  
  /**
   * Four fab entries span 0x7f0702e5 to 0x7f0702e8. mtrl_fab_min_touch_target (0x7f0702e6) is
   * distinct from mtrl_min_touch_target_size at 0x7f0702f1.
   */
  public static final int mtrl_fab_elevation = 0x7f0702e5;
  
  public static final int mtrl_fab_min_touch_target = 0x7f0702e6;
  
  public static final int mtrl_fab_translation_z_hovered_focused = 0x7f0702e7;
  
  public static final int mtrl_fab_translation_z_pressed = 0x7f0702e8;
  
  /**
   * Eight ripple alphas take 0x7f0702e9 to 0x7f0702f0. The high_ four come before the low_ four
   * because 'h' < 'l'. Each set is ordered default, focused, hovered, pressed.
   */
  public static final int mtrl_high_ripple_default_alpha = 0x7f0702e9;
  
  public static final int mtrl_high_ripple_focused_alpha = 0x7f0702ea;
  
  public static final int mtrl_high_ripple_hovered_alpha = 0x7f0702eb;
  
  public static final int mtrl_high_ripple_pressed_alpha = 0x7f0702ec;
  
  public static final int mtrl_low_ripple_default_alpha = 0x7f0702ed;
  
  public static final int mtrl_low_ripple_focused_alpha = 0x7f0702ee;
  
  public static final int mtrl_low_ripple_hovered_alpha = 0x7f0702ef;
  
  public static final int mtrl_low_ripple_pressed_alpha = 0x7f0702f0;
  
  public static final int mtrl_min_touch_target_size = 0x7f0702f1;
  
  /**
   * Seventeen navigation entries span 0x7f0702f2 to 0x7f070302: two bar_ entries, elevation, five
   * item_ entries, then nine rail_ entries. This follows b < e < i < r.
   */
  public static final int mtrl_navigation_bar_item_default_icon_size = 0x7f0702f2;
  
  public static final int mtrl_navigation_bar_item_default_margin = 0x7f0702f3;
  
  public static final int mtrl_navigation_elevation = 0x7f0702f4;
  
  public static final int mtrl_navigation_item_horizontal_padding = 0x7f0702f5;
  
  public static final int mtrl_navigation_item_icon_padding = 0x7f0702f6;
  
  public static final int mtrl_navigation_item_icon_size = 0x7f0702f7;
  
  public static final int mtrl_navigation_item_shape_horizontal_margin = 0x7f0702f8;
  
  public static final int mtrl_navigation_item_shape_vertical_margin = 0x7f0702f9;
  
  public static final int mtrl_navigation_rail_active_text_size = 0x7f0702fa;
  
  public static final int mtrl_navigation_rail_compact_width = 0x7f0702fb;
  
  public static final int mtrl_navigation_rail_default_width = 0x7f0702fc;
  
  public static final int mtrl_navigation_rail_elevation = 0x7f0702fd;
  
  public static final int mtrl_navigation_rail_icon_margin = 0x7f0702fe;
  
  public static final int mtrl_navigation_rail_icon_size = 0x7f0702ff;
  
  public static final int mtrl_navigation_rail_margin = 0x7f070300;
  
  public static final int mtrl_navigation_rail_text_bottom_margin = 0x7f070301;
  
  public static final int mtrl_navigation_rail_text_size = 0x7f070302;
  
  /**
   * Fourteen progress entries take 0x7f070303 to 0x7f070310. The circular_ names come before
   * indicator_ and track_ (c < i < t). Inset and size each precede their extra_small, medium and
   * small forms by the prefix rule.
   */
  public static final int mtrl_progress_circular_inset = 0x7f070303;
  
  public static final int mtrl_progress_circular_inset_extra_small = 0x7f070304;
  
  public static final int mtrl_progress_circular_inset_medium = 0x7f070305;
  
  public static final int mtrl_progress_circular_inset_small = 0x7f070306;
  
  public static final int mtrl_progress_circular_radius = 0x7f070307;
  
  public static final int mtrl_progress_circular_size = 0x7f070308;
  
  public static final int mtrl_progress_circular_size_extra_small = 0x7f070309;
  
  public static final int mtrl_progress_circular_size_medium = 0x7f07030a;
  
  public static final int mtrl_progress_circular_size_small = 0x7f07030b;
  
  public static final int mtrl_progress_circular_track_thickness_extra_small = 0x7f07030c;
  
  public static final int mtrl_progress_circular_track_thickness_medium = 0x7f07030d;
  
  public static final int mtrl_progress_circular_track_thickness_small = 0x7f07030e;
  
  public static final int mtrl_progress_indicator_full_rounded_corner_radius = 0x7f07030f;
  
  public static final int mtrl_progress_track_thickness = 0x7f070310;
  
  /**
   * Three shape corner sizes take 0x7f070311 to 0x7f070313 in the order large, medium, small, set
   * by l < m < s.
   */
  public static final int mtrl_shape_corner_size_large_component = 0x7f070311;
  
  public static final int mtrl_shape_corner_size_medium_component = 0x7f070312;
  
  public static final int mtrl_shape_corner_size_small_component = 0x7f070313;
  
  /**
   * Ten slider entries span 0x7f070314 to 0x7f07031d. Six snackbar entries follow to 0x7f070323
   * and five switch entries to 0x7f070328.
   */
  public static final int mtrl_slider_halo_radius = 0x7f070314;
  
  public static final int mtrl_slider_label_padding = 0x7f070315;
  
  public static final int mtrl_slider_label_radius = 0x7f070316;
  
  public static final int mtrl_slider_label_square_side = 0x7f070317;
  
  public static final int mtrl_slider_thumb_elevation = 0x7f070318;
  
  public static final int mtrl_slider_thumb_radius = 0x7f070319;
  
  public static final int mtrl_slider_tick_radius = 0x7f07031a;
  
  public static final int mtrl_slider_track_height = 0x7f07031b;
  
  public static final int mtrl_slider_track_side_padding = 0x7f07031c;
  
  public static final int mtrl_slider_widget_height = 0x7f07031d;
  
  public static final int mtrl_snackbar_action_text_color_alpha = 0x7f07031e;
  
  public static final int mtrl_snackbar_background_corner_radius = 0x7f07031f;
  
  public static final int mtrl_snackbar_background_overlay_color_alpha = 0x7f070320;
  
  public static final int mtrl_snackbar_margin = 0x7f070321;
  
  public static final int mtrl_snackbar_message_margin_horizontal = 0x7f070322;
  
  public static final int mtrl_snackbar_padding_horizontal = 0x7f070323;
  
  public static final int mtrl_switch_text_padding = 0x7f070324;
  
  public static final int mtrl_switch_thumb_elevation = 0x7f070325;
  
  public static final int mtrl_switch_thumb_size = 0x7f070326;
  
  public static final int mtrl_switch_track_height = 0x7f070327;
  
  public static final int mtrl_switch_track_width = 0x7f070328;
  
  /**
   * Nine textinput entries take 0x7f070329 to 0x7f070331. box_ names come before counter_, end_,
   * outline_ and start_ by b < c < e < o < s.
   */
  public static final int mtrl_textinput_box_corner_radius_medium = 0x7f070329;
  
  public static final int mtrl_textinput_box_corner_radius_small = 0x7f07032a;
  
  public static final int mtrl_textinput_box_label_cutout_padding = 0x7f07032b;
  
  public static final int mtrl_textinput_box_stroke_width_default = 0x7f07032c;
  
  public static final int mtrl_textinput_box_stroke_width_focused = 0x7f07032d;
  
  public static final int mtrl_textinput_counter_margin_start = 0x7f07032e;
  
  public static final int mtrl_textinput_end_icon_margin_start = 0x7f07032f;
  
  public static final int mtrl_textinput_outline_box_expanded_padding = 0x7f070330;
  
  public static final int mtrl_textinput_start_icon_margin_end = 0x7f070331;
  
  /**
   * toolbar_default_height (0x7f070332) precedes the five tooltip entries. Those keep camelCase
   * names such as arrowSize and must be referenced with that exact case.
   * transition_shared_axis_slide_distance closes the mtrl_ block at 0x7f070338.
   */
  public static final int mtrl_toolbar_default_height = 0x7f070332;
  
  public static final int mtrl_tooltip_arrowSize = 0x7f070333;
  
  public static final int mtrl_tooltip_cornerSize = 0x7f070334;
  
  public static final int mtrl_tooltip_minHeight = 0x7f070335;
  
  public static final int mtrl_tooltip_minWidth = 0x7f070336;
  
  public static final int mtrl_tooltip_padding = 0x7f070337;
  
  public static final int mtrl_transition_shared_axis_slide_distance = 0x7f070338;
  
  /**
   * Fifteen notification entries span 0x7f070339 to 0x7f070347. top_pad precedes
   * top_pad_large_text by the prefix rule.
   */
  public static final int notification_action_icon_size = 0x7f070339;
  
  public static final int notification_action_text_size = 0x7f07033a;
  
  public static final int notification_big_circle_margin = 0x7f07033b;
  
  public static final int notification_content_margin_start = 0x7f07033c;
  
  public static final int notification_large_icon_height = 0x7f07033d;
  
  public static final int notification_large_icon_width = 0x7f07033e;
  
  public static final int notification_main_column_padding_top = 0x7f07033f;
  
  public static final int notification_media_narrow_margin = 0x7f070340;
  
  public static final int notification_right_icon_size = 0x7f070341;
  
  public static final int notification_right_side_padding_top = 0x7f070342;
  
  public static final int notification_small_icon_background_padding = 0x7f070343;
  
  public static final int notification_small_icon_size_as_large = 0x7f070344;
  
  public static final int notification_subtext_size = 0x7f070345;
  
  public static final int notification_top_pad = 0x7f070346;
  
  public static final int notification_top_pad_large_text = 0x7f070347;
  
  /**
   * The twenty-two practice entries take 0x7f070348 to 0x7f07035d. The detail_ names come before
   * guide_ and result_ (d < g < r).
   */
  public static final int practice_detail_volume_item_height = 0x7f070348;
  
  public static final int practice_detail_volume_item_width = 0x7f070349;
  
  public static final int practice_detail_volume_seekbar_height = 0x7f07034a;
  
  public static final int practice_guide_new_eadg_margin_end = 0x7f07034b;
  
  public static final int practice_guide_new_eadg_padding_bottom = 0x7f07034c;
  
  public static final int practice_guide_new_eadg_padding_end = 0x7f07034d;
  
  public static final int practice_guide_new_eadg_padding_start = 0x7f07034e;
  
  public static final int practice_guide_new_eadg_padding_top = 0x7f07034f;
  
  public static final int practice_guide_new_eadg_size = 0x7f070350;
  
  public static final int practice_result_dialog_btn = 0x7f070351;
  
  public static final int practice_result_dialog_btn_font = 0x7f070352;
  
  /**
   * btn (0x7f070351) comes first, btn_font (0x7f070352) next, and btnh (0x7f070353) last. The bare
   * name is a prefix of both, and after "btn" '_' (0x5F) sorts before 'h' (0x68).
   */
  public static final int practice_result_dialog_btnh = 0x7f070353;
  
  public static final int practice_result_dialog_minw = 0x7f070354;
  
  public static final int practice_result_dialog_padv = 0x7f070355;
  
  /**
   * score1 and score2 (0x7f070356, 0x7f070357) precede score_detail and its variants because the
   * digits 0x31 and 0x32 sort before '_' (0x5F).
   */
  public static final int practice_result_dialog_score1 = 0x7f070356;
  
  public static final int practice_result_dialog_score2 = 0x7f070357;
  
  public static final int practice_result_dialog_score_detail = 0x7f070358;
  
  public static final int practice_result_dialog_score_detail_font = 0x7f070359;
  
  public static final int practice_result_dialog_score_detail_mt = 0x7f07035a;
  
  public static final int practice_result_dialog_shareb = 0x7f07035b;
  
  public static final int practice_result_dialog_sharet = 0x7f07035c;
  
  public static final int practice_result_dialog_title = 0x7f07035d;
  
  /**
   * Two record entries take 0x7f07035e and 0x7f07035f. Five share_ entries follow from 0x7f070360
   * to 0x7f070364.
   */
  public static final int record_fragment_item_space = 0x7f07035e;
  
  public static final int record_practice_empty_font = 0x7f07035f;
  
  public static final int share_avatar = 0x7f070360;
  
  public static final int share_name_desc_font = 0x7f070361;
  
  public static final int share_result_text_font = 0x7f070362;
  
  public static final int share_result_text_title_font = 0x7f070363;
  
  public static final int share_sheet_height = 0x7f070364;
  
  /**
   * splash_guide_font1 and font2 (0x7f070365, 0x7f070366) precede every splashscreen_ entry. After
   * "splash", '_' sorts before 's'.
   */
  public static final int splash_guide_font1 = 0x7f070365;
  
  public static final int splash_guide_font2 = 0x7f070366;
  
  /**
   * Seven splashscreen entries take 0x7f070367 to 0x7f07036d. icon_mask_ names come before
   * icon_size because 'm' sorts before 's', and no_background precedes with_background ('n' <
   * 'w').
   */
  public static final int splashscreen_icon_mask_size_no_background = 0x7f070367;
  
  public static final int splashscreen_icon_mask_size_with_background = 0x7f070368;
  
  public static final int splashscreen_icon_mask_stroke_no_background = 0x7f070369;
  
  public static final int splashscreen_icon_mask_stroke_with_background = 0x7f07036a;
  
  public static final int splashscreen_icon_size = 0x7f07036b;
  
  public static final int splashscreen_icon_size_no_background = 0x7f07036c;
  
  public static final int splashscreen_icon_size_with_background = 0x7f07036d;
  
  /**
   * Eight tooltip entries span 0x7f07036e to 0x7f070375. They are separate from the mtrl_tooltip_
   * constants at 0x7f070333 to 0x7f070337 despite the shared word.
   */
  public static final int tooltip_corner_radius = 0x7f07036e;
  
  public static final int tooltip_horizontal_padding = 0x7f07036f;
  
  public static final int tooltip_margin = 0x7f070370;
  
  public static final int tooltip_precise_anchor_extra_offset = 0x7f070371;
  
  public static final int tooltip_precise_anchor_threshold = 0x7f070372;
  
  public static final int tooltip_vertical_padding = 0x7f070373;
  
  public static final int tooltip_y_offset_non_touch = 0x7f070374;
  
  public static final int tooltip_y_offset_touch = 0x7f070375;
  
  /**
   * The last 22 fields run from 0x7f070376 to 0x7f07038b. The names are used exactly as spelled,
   * including stoke_width, since any other spelling names no field. default_ comes before height_,
   * margin_, padding_, progress_, size_, text_size_ and width_ in plain letter order.
   */
  public static final int ucrop_default_crop_frame_stoke_width = 0x7f070376;
  
  public static final int ucrop_default_crop_grid_stoke_width = 0x7f070377;
  
  public static final int ucrop_default_crop_logo_size = 0x7f070378;
  
  public static final int ucrop_default_crop_rect_corner_touch_area_line_length = 0x7f070379;
  
  public static final int ucrop_default_crop_rect_corner_touch_threshold = 0x7f07037a;
  
  public static final int ucrop_default_crop_rect_min_size = 0x7f07037b;
  
  public static final int ucrop_height_crop_aspect_ratio_text = 0x7f07037c;
  
  public static final int ucrop_height_divider_shadow = 0x7f07037d;
  
  public static final int ucrop_height_horizontal_wheel_progress_line = 0x7f07037e;
  
  public static final int ucrop_height_wrapper_controls = 0x7f07037f;
  
  public static final int ucrop_height_wrapper_states = 0x7f070380;
  
  public static final int ucrop_margin_horizontal_wheel_progress_line = 0x7f070381;
  
  public static final int ucrop_margin_top_controls_text = 0x7f070382;
  
  public static final int ucrop_margin_top_widget_text = 0x7f070383;
  
  public static final int ucrop_padding_crop_frame = 0x7f070384;
  
  public static final int ucrop_progress_size = 0x7f070385;
  
  public static final int ucrop_size_dot_scale_text_view = 0x7f070386;
  
  public static final int ucrop_size_wrapper_rotate_button = 0x7f070387;
  
  public static final int ucrop_text_size_controls_text = 0x7f070388;
  
  public static final int ucrop_text_size_widget_text = 0x7f070389;
  
  public static final int ucrop_width_horizontal_wheel_progress_line = 0x7f07038a;
  
  public static final int ucrop_width_middle_wheel_progress_line = 0x7f07038b;
  
  /**
   * The private constructor keeps any code outside this class from creating an instance. Together
   * with the final class and the all-static fields, this means no object of R$dimen is ever needed
   * to read a value.
   */
  private R$dimen() {}
}
