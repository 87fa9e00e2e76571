/*
 * Maps drawable names to fixed int ids, held as public static final fields of a final class. Some
 * fields get their value in the declaration, which makes them compile-time constants that the Java
 * compiler copies into every class that reads them. The rest are blank finals filled in by the
 * static initializer at the end, so callers read them from this class at run time, which first
 * triggers its initialization. Changing a value of the first kind needs every user recompiled,
 * while a field of the second kind cannot serve as a switch case label.
 */
package app.res;

/**
 * Drawable resource ids.
 */
public final class Drawables {
  /**
   * Blank final: it has no initializer here, so Java requires exactly one assignment in the static
   * block below, and dropping that assignment or adding a second is a compile error. The block
   * gives it 0x7f080075, one below the next field.
   */
  public static final int abc_ab_share_pack_mtrl_alpha;

  /**
   * Initialized in place with a constant expression, so this is a compile-time constant, and code
   * that reads it embeds 0x7f080076 directly instead of loading this class.
   */
  public static final int abc_action_bar_item_background_material = 0x7f080076;

  /**
   * Like the other blank finals, this gets its value from the static block, which assigns
   * 0x7f080077, so the first seven fields run without gaps from 0x7f080075 to 0x7f08007b in
   * declaration order.
   */
  public static final int abc_btn_borderless_material;

  public static final int abc_btn_check_material;

  public static final int abc_btn_check_material_anim;

  /**
   * These two inline constants, 0x7f08007a and 0x7f08007b, sit between the blank finals at
   * 0x7f080079 and 0x7f08007c, so one run of consecutive ids mixes both styles of initialization.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08007a;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08007b;

  public static final int abc_btn_colored_material;

  public static final int abc_btn_default_mtrl_shape;

  public static final int abc_btn_radio_material;

  public static final int abc_btn_radio_material_anim;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080080;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080081;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080082;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080083;

  public static final int abc_cab_background_internal_bg;

  public static final int abc_cab_background_top_material;

  public static final int abc_cab_background_top_mtrl_alpha;

  public static final int abc_control_background_material = 0x7f080087;

  public static final int abc_dialog_material_background;

  public static final int abc_edit_text_material;

  public static final int abc_ic_ab_back_material;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08008b;

  public static final int abc_ic_clear_material = 0x7f08008c;

  public static final int abc_ic_commit_search_api_mtrl_alpha;

  public static final int abc_ic_go_search_api_material = 0x7f08008e;

  public static final int abc_ic_menu_copy_mtrl_am_alpha;

  public static final int abc_ic_menu_cut_mtrl_alpha;

  public static final int abc_ic_menu_overflow_material = 0x7f080091;

  public static final int abc_ic_menu_paste_mtrl_am_alpha;

  public static final int abc_ic_menu_selectall_mtrl_alpha;

  public static final int abc_ic_menu_share_mtrl_alpha;

  public static final int abc_ic_search_api_material = 0x7f080095;

  public static final int abc_ic_star_black_16dp = 0x7f080096;

  public static final int abc_ic_star_black_36dp = 0x7f080097;

  public static final int abc_ic_star_black_48dp = 0x7f080098;

  public static final int abc_ic_star_half_black_16dp = 0x7f080099;

  public static final int abc_ic_star_half_black_36dp = 0x7f08009a;

  public static final int abc_ic_star_half_black_48dp = 0x7f08009b;

  public static final int abc_ic_voice_search_api_material = 0x7f08009c;

  public static final int abc_item_background_holo_dark = 0x7f08009d;

  public static final int abc_item_background_holo_light = 0x7f08009e;

  public static final int abc_list_divider_material = 0x7f08009f;

  public static final int abc_list_divider_mtrl_alpha;

  public static final int abc_list_focused_holo = 0x7f0800a1;

  public static final int abc_list_longpressed_holo = 0x7f0800a2;

  public static final int abc_list_pressed_holo_dark = 0x7f0800a3;

  public static final int abc_list_pressed_holo_light = 0x7f0800a4;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f0800a5;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f0800a6;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f0800a7;

  public static final int abc_list_selector_disabled_holo_light = 0x7f0800a8;

  public static final int abc_list_selector_holo_dark = 0x7f0800a9;

  public static final int abc_list_selector_holo_light = 0x7f0800aa;

  public static final int abc_menu_hardkey_panel_mtrl_mult;

  public static final int abc_popup_background_mtrl_mult;

  public static final int abc_ratingbar_indicator_material;

  public static final int abc_ratingbar_material;

  public static final int abc_ratingbar_small_material;

  /**
   * The five ids from here through abc_scrubber_track_mtrl_alpha, 0x7f0800b0 to 0x7f0800b4, are
   * all inline. They fill the gap between abc_ratingbar_small_material (0x7f0800af) and
   * abc_seekbar_thumb_material (0x7f0800b5), which are both set in the static block.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f0800b0;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f0800b1;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f0800b2;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f0800b3;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f0800b4;

  public static final int abc_seekbar_thumb_material;

  public static final int abc_seekbar_tick_mark_material;

  public static final int abc_seekbar_track_material;

  public static final int abc_spinner_mtrl_am_alpha;

  public static final int abc_spinner_textfield_background_material;

  public static final int abc_switch_thumb_material;

  public static final int abc_switch_track_mtrl_alpha;

  public static final int abc_tab_indicator_material;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f0800bd;

  public static final int abc_text_cursor_material;

  public static final int abc_text_select_handle_left_mtrl_dark;

  public static final int abc_text_select_handle_left_mtrl_light;

  public static final int abc_text_select_handle_middle_mtrl_dark;

  public static final int abc_text_select_handle_middle_mtrl_light;

  public static final int abc_text_select_handle_right_mtrl_dark;

  public static final int abc_text_select_handle_right_mtrl_light;

  public static final int abc_textfield_activated_mtrl_alpha;

  public static final int abc_textfield_default_mtrl_alpha;

  public static final int abc_textfield_search_activated_mtrl_alpha;

  public static final int abc_textfield_search_default_mtrl_alpha;

  public static final int abc_textfield_search_material;

  /**
   * This is the highest id in the abc_ run at 0x7f0800ca. The next declared field jumps to
   * 0x7f0800d6, so no field here holds a value in between, and a lookup by number in that range
   * matches nothing in this class.
   */
  public static final int abc_vector_test = 0x7f0800ca;

  /**
   * The btn_ group uses only inline constants and runs in steps of one from 0x7f0800d6 to
   * 0x7f0800dd.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0800d6;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800d7;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0800d8;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800d9;

  public static final int btn_radio_off_mtrl = 0x7f0800da;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800db;

  public static final int btn_radio_on_mtrl = 0x7f0800dc;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800dd;

  /**
   * This group starts at 0x7f08016c and rises by one per field through
   * notify_panel_notification_icon_bg at 0x7f080177. All twelve are inline.
   */
  public static final int notification_action_background = 0x7f08016c;

  public static final int notification_bg = 0x7f08016d;

  public static final int notification_bg_low = 0x7f08016e;

  public static final int notification_bg_low_normal = 0x7f08016f;

  public static final int notification_bg_low_pressed = 0x7f080170;

  public static final int notification_bg_normal = 0x7f080171;

  public static final int notification_bg_normal_pressed = 0x7f080172;

  public static final int notification_icon_background = 0x7f080173;

  public static final int notification_template_icon_bg = 0x7f080174;

  public static final int notification_template_icon_low_bg = 0x7f080175;

  public static final int notification_tile_bg = 0x7f080176;

  public static final int notify_panel_notification_icon_bg = 0x7f080177;

  /**
   * The last two ids, 0x7f08019c and 0x7f08019d, are the highest values in the class. As inline
   * constants they are copied into the code that uses them.
   */
  public static final int tooltip_frame_dark = 0x7f08019c;

  public static final int tooltip_frame_light = 0x7f08019d;

  static {
    // Runs once, when the class is first initialized, for example by the first read of any blank
    // final above. It must assign each blank final exactly once, and the order of the assignments
    // does not matter because none of them reads another field.
    abc_ab_share_pack_mtrl_alpha = 0x7f080075;
    abc_btn_borderless_material = 0x7f080077;
    abc_btn_check_material = 0x7f080078;
    abc_btn_check_material_anim = 0x7f080079;
    abc_btn_colored_material = 0x7f08007c;
    abc_btn_default_mtrl_shape = 0x7f08007d;
    abc_btn_radio_material = 0x7f08007e;
    abc_btn_radio_material_anim = 0x7f08007f;
    abc_cab_background_internal_bg = 0x7f080084;
    abc_cab_background_top_material = 0x7f080085;
    abc_cab_background_top_mtrl_alpha = 0x7f080086;
    abc_dialog_material_background = 0x7f080088;
    abc_edit_text_material = 0x7f080089;
    abc_ic_ab_back_material = 0x7f08008a;
    abc_ic_commit_search_api_mtrl_alpha = 0x7f08008d;
    abc_ic_menu_copy_mtrl_am_alpha = 0x7f08008f;
    abc_ic_menu_cut_mtrl_alpha = 0x7f080090;
    abc_ic_menu_paste_mtrl_am_alpha = 0x7f080092;
    abc_ic_menu_selectall_mtrl_alpha = 0x7f080093;
    abc_ic_menu_share_mtrl_alpha = 0x7f080094;
    // Gives abc_list_divider_mtrl_alpha 0x7f0800a0, which falls between the inline
    // abc_list_divider_material (0x7f08009f) and abc_list_focused_holo (0x7f0800a1). A new blank
    // final needs its own line in this block to compile.
    abc_list_divider_mtrl_alpha = 0x7f0800a0;
    abc_menu_hardkey_panel_mtrl_mult = 0x7f0800ab;
    abc_popup_background_mtrl_mult = 0x7f0800ac;
    abc_ratingbar_indicator_material = 0x7f0800ad;
    abc_ratingbar_material = 0x7f0800ae;
    abc_ratingbar_small_material = 0x7f0800af;
    abc_seekbar_thumb_material = 0x7f0800b5;
    abc_seekbar_tick_mark_material = 0x7f0800b6;
    abc_seekbar_track_material = 0x7f0800b7;
    abc_spinner_mtrl_am_alpha = 0x7f0800b8;
    abc_spinner_textfield_background_material = 0x7f0800b9;
    abc_switch_thumb_material = 0x7f0800ba;
    abc_switch_track_mtrl_alpha = 0x7f0800bb;
    abc_tab_indicator_material = 0x7f0800bc;
    abc_text_cursor_material = 0x7f0800be;
    abc_text_select_handle_left_mtrl_dark = 0x7f0800bf;
    abc_text_select_handle_left_mtrl_light = 0x7f0800c0;
    abc_text_select_handle_middle_mtrl_dark = 0x7f0800c1;
    abc_text_select_handle_middle_mtrl_light = 0x7f0800c2;
    abc_text_select_handle_right_mtrl_dark = 0x7f0800c3;
    abc_text_select_handle_right_mtrl_light = 0x7f0800c4;
    abc_textfield_activated_mtrl_alpha = 0x7f0800c5;
    abc_textfield_default_mtrl_alpha = 0x7f0800c6;
    abc_textfield_search_activated_mtrl_alpha = 0x7f0800c7;
    abc_textfield_search_default_mtrl_alpha = 0x7f0800c8;
    // This is the last assignment. Its value, 0x7f0800c9, is directly below the inline
    // abc_vector_test at 0x7f0800ca, so the blank finals end one id short of the abc_ run's top.
    abc_textfield_search_material = 0x7f0800c9;
  }
}
