/*
 * Holds one named int constant per animation resource. Each is a compile-time constant, so Java
 * copies the literal value into every class that reads it, and a changed value reaches that class
 * only after it is recompiled. Nothing is computed at run time: the class only maps names to fixed
 * ids, and being final it cannot be subclassed to add or hide names. Names appear in ascending
 * ASCII order, where the underscore sorts before letters, which is why pic_fade_in comes before
 * the picture_ entries.
 */
package cn.seltador.ease;

/** Animation resources */
public final class R$anim {
  /**
   * Every value here shares the upper half 0x7f01. The lower half is a running index that starts
   * at 0x0000 with this first name and rises by one per field in the order listed; for example,
   * abc_fade_out two lines down is index 1.
   */
  public static final int abc_fade_in = 0x7f010000;

  public static final int abc_fade_out = 0x7f010001;

  public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

  public static final int abc_popup_enter = 0x7f010003;

  public static final int abc_popup_exit = 0x7f010004;

  public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

  public static final int abc_slide_in_bottom = 0x7f010006;

  public static final int abc_slide_in_top = 0x7f010007;

  public static final int abc_slide_out_bottom = 0x7f010008;

  public static final int abc_slide_out_top = 0x7f010009;

  /**
   * The index is hexadecimal, so 0x7f01000a, index 10, follows 0x7f010009 directly and is not a
   * jump.
   */
  public static final int abc_tooltip_enter = 0x7f01000a;

  public static final int abc_tooltip_exit = 0x7f01000b;

  /**
   * The group of names changes here, but the numbering does not restart: 0x0c is index 12, one
   * past abc_tooltip_exit at 11.
   */
  public static final int activity_bottom_fade_in = 0x7f01000c;

  public static final int activity_bottom_fade_in_dec = 0x7f01000d;

  public static final int activity_bottom_fade_out = 0x7f01000e;

  public static final int activity_bottom_in = 0x7f01000f;

  public static final int activity_bottom_out = 0x7f010010;

  public static final int activity_bottom_silence = 0x7f010011;

  public static final int aha_fragment_fade_enter = 0x7f010012;

  public static final int aha_fragment_fade_exit = 0x7f010013;

  public static final int auth_fade_in = 0x7f010014;

  public static final int auth_fade_out = 0x7f010015;

  /**
   * Since the indexes follow the alphabetical order without gaps, a name added between two
   * existing ones has no free value unless every later value is moved up by one.
   */
  public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010016;

  public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010017;

  public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f010018;

  public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f010019;

  public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001a;

  public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001b;

  public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001c;

  public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001d;

  public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f01001e;

  public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f01001f;

  public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010020;

  public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010021;

  public static final int ct_account_rotate_anim_iv = 0x7f010022;

  public static final int demo_player_fragment_fade_enter = 0x7f010023;

  public static final int design_bottom_sheet_slide_in = 0x7f010024;

  public static final int design_bottom_sheet_slide_out = 0x7f010025;

  public static final int design_snackbar_in = 0x7f010026;

  public static final int design_snackbar_out = 0x7f010027;

  public static final int flip_fade_in = 0x7f010028;

  public static final int flip_fade_out = 0x7f010029;

  public static final int fragment_close_enter = 0x7f01002a;

  public static final int fragment_close_exit = 0x7f01002b;

  public static final int fragment_fade_enter = 0x7f01002c;

  public static final int fragment_fade_exit = 0x7f01002d;

  public static final int fragment_fast_out_extra_slow_in = 0x7f01002e;

  public static final int fragment_open_enter = 0x7f01002f;

  public static final int fragment_open_exit = 0x7f010030;

  public static final int main_fade_in = 0x7f010031;

  public static final int main_fade_in_onboard = 0x7f010032;

  public static final int main_fade_out = 0x7f010033;

  public static final int mood_fade_in = 0x7f010034;

  public static final int mood_fade_out = 0x7f010035;

  public static final int mtrl_bottom_sheet_slide_in = 0x7f010036;

  public static final int mtrl_bottom_sheet_slide_out = 0x7f010037;

  /**
   * Names ending in _interpolator take indexes from the same 0x7f01 range as the other entries,
   * with no separate block; this one is 0x38, index 56.
   */
  public static final int mtrl_card_lowers_interpolator = 0x7f010038;

  public static final int nav_default_enter_anim = 0x7f010039;

  public static final int nav_default_exit_anim = 0x7f01003a;

  public static final int nav_default_pop_enter_anim = 0x7f01003b;

  public static final int nav_default_pop_exit_anim = 0x7f01003c;

  public static final int new_question_fade_in = 0x7f01003d;

  public static final int new_question_fade_out = 0x7f01003e;

  public static final int pic_fade_in = 0x7f01003f;

  public static final int picture_anim_album_dismiss = 0x7f010040;

  public static final int picture_anim_album_show = 0x7f010041;

  public static final int picture_anim_anticipate_interpolator = 0x7f010042;

  public static final int picture_anim_down_out = 0x7f010043;

  public static final int picture_anim_enter = 0x7f010044;

  public static final int picture_anim_exit = 0x7f010045;

  public static final int picture_anim_fade_in = 0x7f010046;

  public static final int picture_anim_fade_out = 0x7f010047;

  public static final int picture_anim_modal_in = 0x7f010048;

  public static final int picture_anim_modal_out = 0x7f010049;

  public static final int picture_anim_overshoot_interpolator = 0x7f01004a;

  public static final int picture_anim_up_in = 0x7f01004b;

  public static final int question_fade_in = 0x7f01004c;

  public static final int question_fade_out = 0x7f01004d;

  public static final int question_fragment_fade_enter = 0x7f01004e;

  public static final int question_fragment_fade_exit = 0x7f01004f;

  public static final int scenes_fade_in = 0x7f010050;

  public static final int scenes_fade_out = 0x7f010051;

  /**
   * slide_left at 0x52 (82) and slide_right at 0x53 (83) are adjacent entries, so they differ only
   * in the lowest hex digit.
   */
  public static final int slide_left = 0x7f010052;

  public static final int slide_right = 0x7f010053;

  public static final int ucrop_anim_fade_in = 0x7f010054;

  public static final int ucrop_close = 0x7f010055;

  public static final int ucrop_item_animation_fall_down = 0x7f010056;

  public static final int ucrop_layout_animation_fall_down = 0x7f010057;

  public static final int ucrop_loader_circle_path = 0x7f010058;

  public static final int ucrop_loader_circle_scale = 0x7f010059;

  public static final int umcsdk_anim_loading = 0x7f01005a;

  public static final int umcsdk_anim_shake = 0x7f01005b;

  public static final int umcsdk_anim_shake_interpolator = 0x7f01005c;

  /**
   * This is the last entry. Index 0x5d is 93, so the class defines 94 constants with indexes 0
   * through 93 and no gaps.
   */
  public static final int wait_anim = 0x7f01005d;
}
